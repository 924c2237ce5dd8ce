/*
 * Checks RouteHelper's two jobs. First, a route string is parsed into a Route model with a type
 * and an item id. Second, a route is turned into the Intent for its screen. Expected intents come
 * from the screens' own factory methods and are compared by component, data and extras. The intent
 * test first saves a user and an event config with one extension, because the friends route and
 * the plugin routes read them.
 */
package me.welretor.api.impl.util;

import static org.junit.Assert.*;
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
import me.welretor.model.*;
import me.welretor.model.Route.RouteType;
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

    /**
     * Uses the route itself as the assertion message, so a failing case names its input; returns
     * the model for further checks.
     */
    private static Route route(String route, RouteType type, String itemId) {
        Route model = RouteHelper.getRouteModelFromRoute(route);
        assertEquals(route, type, model.getType());
        assertEquals(route, itemId, model.getItemId());
        return model;
    }

    @Test
    public void routeModelFromRoute() {
        String web = "https://e.example/page?a=1";
        // A web URL keeps the whole URL as its item id and exposes its query parameters, here a=1.
        assertEquals("1", route(web, RouteType.WEB, web).getQueryParameters().get("a"));
        // The type segment is matched without regard to case: "Profile" still gives PROFILE.
        route("dd://Profile/u-7", RouteType.PROFILE, "u-7");
        route("dd://survey/5/0", RouteType.SURVEY, null);
        assertEquals("m", route("dd://meeting/m", RouteType.MEETINGS, null).getMeetingId());
        assertEquals("http://x.example/a", route("dd://web?url=http%3A%2F%2Fx.example%2Fa&jssdk=true",
                RouteType.DD_WEB, null).getQueryParameters().get("url"));
        // An unknown type is an error but still keeps the id that follows it.
        route("dd://nosuchtype/1", RouteType.ERROR, "1");
        // A zero, blank or non-numeric survey id, another scheme, plain text, the empty string and
        // null all give ERROR with no id.
        for (String error : new String[]{"dd://survey/0/4", "dd://survey/%20/4", "dd://survey/v2/4", "tt://item/1", "not a route", "", null}) {
            route(error, RouteType.ERROR, null);
        }
    }

    /**
     * Expected extras that are absent count as an empty bundle, so an intent built without extras
     * matches an actual one that has none. Each expected key must then carry an equal value.
     */
    private static void assertOpens(Intent expected, Intent actual) {
        assertEquals(expected.getComponent(), actual.getComponent());
        assertEquals(expected.getData(), actual.getData());
        Bundle extras = expected.getExtras() == null ? new Bundle() : expected.getExtras();
        assertEquals(extras.keySet(), actual.getExtras() == null ? extras.keySet() : actual.getExtras().keySet());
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
        String page = "https://e.example/page", badge = "https://e.example/templates/EventBadge.aspx";
        // Route and expected intent in pairs, read two at a time below. The plugin URL resolves
        // through the saved Map extension with its zoom property. A #plugin URL that matches no
        // extension opens the micro app error screen, and externalBrowser=true hands the page to a
        // plain VIEW intent. "a" stands where the factories take the third argument of
        // getIntentFromRoute.
        Object[] cases = {
                plugin, ReactPluginFragmentActivity.createIntent(c, CloudConfigFileManager.getEventConfig(c)
                        .resolveRouteToExtension(plugin).toReactExtension(plugin, props)),
                "https://ext.example/x#plugin", MicroAppErrorFragmentActivity.createIntent(c, "https://ext.example/x#plugin"),
                badge, AttendeeBadgeFragmentActivity.createIntent(c, badge),
                page, UrlFragmentActivity.createIntent(c, page),
                page + "?externalBrowser=true", new Intent(Intent.ACTION_VIEW, Uri.parse(page + "?externalBrowser=true")),
                "dd://web?url=https%3A%2F%2Fe.example%2Fw", UrlFragmentActivity.createIntent(c, "https://e.example/w"),
                "dd://survey/5/4", StartSurveyFragmentActivity.createIntent(c, "5", "4", "a"),
                "dd://survey/0/4", MicroAppErrorFragmentActivity.createIntent(c, "dd://survey/0/4"),
                "dd://item/9", ItemDetailsFragmentActivity.createItemDetailsIntent("9", c, "a"),
                "dd://checkin/k", CheckinCommentsFragmentActivity.createIntent(c, null, "k", null, false),
                "dd://friends", ConnectionsFragmentActivity.createConnectionsActivityIntent("u-1", c),
                "dd://channels/r", MessagingActivity.createIntentChannelRoom(c, "r"),
                "dd://meetings/m", MeetingDetailsFragmentActivity.createIntent(c, "m", true)};
        for (int i = 0; i < cases.length; i += 2) {
            assertOpens((Intent) cases[i + 1], RouteHelper.getIntentFromRoute((String) cases[i], c, "a"));
        }
        // The rest open their screen with the route's id, if any, as ARGS.
        Object[] screens = {"poll/i", PollFragmentActivity.class, "agenda/i", AgendaListFragmentActivity.class,
                "profile/i", ProfileDisplayFragmentActivity.class, "topicinfo/i", FileLinksListFragmentActivity.class,
                "update/i", UpdateFragmentActivity.class, "showup/i", ShowupAndShowItemActionActivity.class,
                "hashtag/i", HashtagFeedFragmentActivity.class, "map/i", MapsActivity.class, "about",
                AboutConfirmationFragmentActivity.class, "leads", LeadListFragmentActivity.class, "channels",
                TopicListActivity.class, "meetings", MeetingTabActivity.class, "topic/i", ItemsWithDescriptionFragmentActivity.class};
        for (int i = 0; i < screens.length; i += 2) {
            Intent intent = RouteHelper.getIntentFromRoute("dd://" + screens[i], c, "a");
            assertEquals(((Class<?>) screens[i + 1]).getName(), intent.getComponent().getClassName());
            Object id = intent.getExtras() == null ? null : intent.getExtras().get("ARGS");
            // ARGS may arrive as a ListConfig, in which case its id is compared instead of the
            // object.
            assertEquals(((String) screens[i]).endsWith("/i") ? "i" : null, id instanceof ListConfig ? ((ListConfig) id).getId() : id);
        }

        // ReactSDKImpl refuses a foreign scheme. openURL starts the same intent getIntentFromRoute
        // builds, from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
        ReactSDKImpl sdk = new ReactSDKImpl(c);
        assertFalse(sdk.canOpenURL("tt://item/1"));
        sdk.openURL("dd://poll/p");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertOpens(PollFragmentActivity.createIntent(c, "p"), started);
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
