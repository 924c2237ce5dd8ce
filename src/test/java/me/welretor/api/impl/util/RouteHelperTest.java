package me.welretor.api.impl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;

import java.util.HashMap;

import me.welretor.StateManager;
import me.welretor.external.ReactSDKImpl;
import me.welretor.ibeacon.ShowupAndShowItemActionActivity;
import me.welretor.model.Route;
import me.welretor.model.Route.RouteType;
import me.welretor.model.User;
import me.welretor.ui.*;
import me.welretor.ui.activityfeed.HashtagFeedFragmentActivity;
import me.welretor.ui.attendeebadge.AttendeeBadgeFragmentActivity;
import me.welretor.ui.channels.*;
import me.welretor.ui.meetings.*;
import me.welretor.ui.phone.*;
import me.welretor.ui.poll.PollFragmentActivity;
import me.welretor.util.CloudConfigFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouteHelperTest {

    private static Route assertRoute(String route, RouteType type, String itemId) {
        Route model = RouteHelper.getRouteModelFromRoute(route);
        assertEquals(route, type, model.getType());
        assertEquals(route, itemId, model.getItemId());
        return model;
    }

    @Test
    public void routeModelFromRoute() {
        String web = "https://example.com/page?a=1";
        assertEquals("1", assertRoute(web, RouteType.WEB, web).getQueryParameters().get("a"));
        String plugin = "https://plugins.example.com/app#plugin";
        assertRoute(plugin, RouteType.REACT, plugin);
        String badge = "https://example.com/Templates/EventBadge.aspx?id=3";
        assertRoute(badge, RouteType.DIGITAL_ATTENDEE_BADGE, badge);

        assertRoute("dd://item/42", RouteType.ITEM, "42");
        assertRoute("dd://Profile/u-7", RouteType.PROFILE, "u-7");
        assertRoute("dd://activityfeed", RouteType.ACTIVITY_FEED, null);
        assertEquals("5", assertRoute("dd://survey/5/42", RouteType.SURVEY, "42").getSurveyId());
        assertRoute("dd://survey/5/0", RouteType.SURVEY, null);
        for (String malformed : new String[]{"dd://survey/0/42", "dd://survey/%20/42", "dd://survey/v2/42"}) {
            assertRoute(malformed, RouteType.ERROR, null);
        }
        assertEquals("room-1", assertRoute("dd://channels/room-1", RouteType.CHANNELS, null).getRoomId());
        assertEquals("m-1", assertRoute("dd://meetings/m-1", RouteType.MEETINGS, null).getMeetingId());
        assertEquals("m-2", assertRoute("dd://meeting/m-2", RouteType.MEETINGS, null).getMeetingId());
        HashMap<String, String> query = assertRoute("dd://web?url=http%3A%2F%2Fx.example%2Fa&jssdk=true",
                RouteType.DD_WEB, null).getQueryParameters();
        assertEquals("http://x.example/a", query.get("url"));
        assertEquals("true", query.get("jssdk"));

        assertRoute("dd://nosuchtype/1", RouteType.ERROR, "1");
        for (String error : new String[]{"tt://item/1", "not a route", "", null}) {
            assertRoute(error, RouteType.ERROR, null);
        }
    }

    private static void assertOpens(Intent expected, Intent actual) {
        assertEquals(expected.getComponent(), actual.getComponent());
        assertEquals(expected.getData(), actual.getData());
        Bundle extras = expected.getExtras() == null ? new Bundle() : expected.getExtras();
        assertEquals(extras.keySet(), actual.getExtras() == null ? new Bundle().keySet() : actual.getExtras().keySet());
        for (String key : extras.keySet()) {
            assertEquals(key, extras.get(key), actual.getExtras().get(key));
        }
    }

    @Test
    public void intentFromRouteOpensItsScreen() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        StateManager.setUser(c, new Gson().fromJson("{id:'u-1'}", User.class));
        CloudConfigFileManager.saveEventConfig(c,
                "{Extensions:[{Name:'Map',Version:'1',BaseVersions:['0.46.4'],Url:'https://ext.example/map#plugin'}]}");
        String plugin = "https://ext.example/map?zoom=2#plugin";
        HashMap<String, String> props = new HashMap<>();
        props.put("zoom", "2");
        String page = "https://e.example/page";
        String badge = "https://e.example/templates/EventBadge.aspx";
        Object[] cases = {
                plugin, ReactPluginFragmentActivity.createIntent(c, CloudConfigFileManager.getEventConfig(c)
                        .resolveRouteToExtension(plugin).toReactExtension(plugin, props)),
                "https://ext.example/other#plugin", MicroAppErrorFragmentActivity.createIntent(c, "https://ext.example/other#plugin"),
                badge, AttendeeBadgeFragmentActivity.createIntent(c, badge),
                page, UrlFragmentActivity.createIntent(c, page),
                page + "?externalBrowser=true", new Intent(Intent.ACTION_VIEW, Uri.parse(page + "?externalBrowser=true")),
                "dd://web?url=https%3A%2F%2Fe.example%2Fw", UrlFragmentActivity.createIntent(c, "https://e.example/w"),
                "dd://survey/5/42", StartSurveyFragmentActivity.createIntent(c, "5", "42", "a-1"),
                "dd://survey/0/42", MicroAppErrorFragmentActivity.createIntent(c, "dd://survey/0/42"),
                "dd://poll/p", PollFragmentActivity.createIntent(c, "p"),
                "dd://agenda/l", AgendaListFragmentActivity.createIntent(c, "l"),
                "dd://item/9", ItemDetailsFragmentActivity.createItemDetailsIntent("9", c, "a-1"),
                "dd://profile/u-2", ProfileDisplayFragmentActivity.createProfileActivityIntent("u-2", c),
                "dd://checkin/k", CheckinCommentsFragmentActivity.createIntent(c, null, "k", null, false),
                "dd://activity/k", CheckinCommentsFragmentActivity.createIntent(c, null, "k", null, false),
                "dd://activityfeed", ActivityFeedFragmentActivity.createIntent(c),
                "dd://topicinfo/t", FileLinksListFragmentActivity.createIntent(c, "t"),
                "dd://update/u", UpdateFragmentActivity.createIntent(c, "u"),
                "dd://showup/s", ShowupAndShowItemActionActivity.createIntent(c, "s"),
                "dd://hashtag/h", HashtagFeedFragmentActivity.createIntent(c, "h"),
                "dd://about", AboutConfirmationFragmentActivity.createIntent(c),
                "dd://map/m", MapsActivity.createIntent(c, "m"),
                "dd://leaderboard", LeaderboardActivity.createIntent(c),
                "dd://friends", ConnectionsFragmentActivity.createConnectionsActivityIntent("u-1", c),
                "dd://leads", new Intent(c, LeadListFragmentActivity.class),
                "dd://qrcodescanner", new Intent(c, QRCodeActivity.class),
                "dd://users", UsersFragmentActivity.createUserListIntent(c),
                "dd://photofeed", new Intent(c, PhotoFeedFragmentActivity.class),
                "dd://favorites", BookmarksFragmentActivity.createIntent(c),
                "dd://messages", ChannelsRoomListActivity.createIntent(c),
                "dd://channels/r", MessagingActivity.createIntentChannelRoom(c, "r"),
                "dd://channels", TopicListActivity.createIntent(c),
                "dd://meetings/m", MeetingDetailsFragmentActivity.createIntent(c, "m", true),
                "dd://meetings", new Intent(c, MeetingTabActivity.class)};
        for (int i = 0; i < cases.length; i += 2) {
            assertOpens((Intent) cases[i + 1], RouteHelper.getIntentFromRoute((String) cases[i], c, "a-1"));
        }
        Intent topic = RouteHelper.getIntentFromRoute("dd://topic/7", c, null);
        assertEquals(ItemsWithDescriptionFragmentActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("7", ((me.welretor.model.ListConfig) topic.getSerializableExtra("ARGS")).getId());

        ReactSDKImpl sdk = new ReactSDKImpl(c);
        assertFalse(sdk.canOpenURL("tt://item/1"));
        assertTrue(sdk.canOpenURL("dd://poll/p"));
        sdk.openURL("dd://poll/p");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertOpens(PollFragmentActivity.createIntent(c, "p"), started);
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
