/*
 * Tests how MicroAppBuilder.createMicroApp turns a grid entry (title, micro-app name and Android
 * url), together with the event's Admin config, into a MicroApp. The test checks the class it
 * opens, whether that class is a fragment or an activity, and the argument bundle. Each case goes
 * through the same helper, which parses a Grid from JSON, builds the app and returns its arguments
 * for further checks. The tests also pin down how MicroApps.getMicroAppByName matches names. Grids
 * whose name is unknown, and extension routes that no configured extension matches, end on the
 * error fragment.
 */
package me.welretor.ui.util;

import static me.welretor.ui.MicroApp.TYPE.ACTIVITY;
import static me.welretor.ui.MicroApp.TYPE.FRAGMENT;
import static org.junit.Assert.*;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;

import java.util.HashMap;

import me.welretor.StateManager;
import me.welretor.api.MicroApps;
import me.welretor.db.tables.*;
import me.welretor.model.*;
import me.welretor.reactsdk.ReactPluginFragment;
import me.welretor.reactsdk.model.ReactExtension;
import me.welretor.ui.*;
import me.welretor.ui.agenda.*;
import me.welretor.ui.attendeebadge.AttendeeBadgeFragment;
import me.welretor.ui.user.profilev2.ProfileV2Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MicroAppBuilderTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final Gson mGson = new Gson();
    /**
     * One configured extension whose url carries a "#plugin" fragment. The extension tests resolve
     * routes against it, and createMicroApp receives it for every grid.
     */
    private final Admin mConfig = mGson.fromJson(
            "{extensions:[{Name:'Map',Version:'1',BaseVersions:['0.46.4'],Url:'https://ext.example/map#plugin'}]}", Admin.class);

    /**
     * The Grid JSON is built by concatenation, so title, name and url must not contain a single
     * quote. The url is the failure message for the class and type checks. Every app, including
     * the error fragment, must carry its title as "TITLE".
     */
    private Bundle app(String microApp, String title, String url, Class<?> microAppClass, MicroApp.TYPE type) {
        Grid grid = mGson.fromJson("{title:'" + title + "',microApp:'" + microApp + "',url:{android:'" + url + "'}}", Grid.class);
        MicroApp app = MicroAppBuilder.createMicroApp(mContext, grid, mConfig);
        assertEquals(url, microAppClass, app.getMicroAppClass());
        assertEquals(url, type, app.getType());
        assertEquals(title, app.getArguments().getString("TITLE"));
        return app.getArguments();
    }

    /**
     * Shorthand for fragment apps, whose title does not affect the result.
     */
    private Bundle fragment(String microApp, String url, Class<?> microAppClass) {
        return app(microApp, "T", url, microAppClass, FRAGMENT);
    }

    @Test
    public void microAppByName() {
        // Lookup ignores case, so "UniversalFEED" finds UNIVERSALFEED.
        assertEquals(MicroApps.UNIVERSALFEED, MicroApps.getMicroAppByName("UniversalFEED"));
        // The underscore in "more_menu" is significant: "moremenu" finds nothing and gives
        // UNKNOWN, as null does.
        assertEquals(MicroApps.MORE_MENU, MicroApps.getMicroAppByName("more_menu"));
        assertEquals(MicroApps.UNKNOWN, MicroApps.getMicroAppByName("moremenu"));
        assertEquals(MicroApps.UNKNOWN, MicroApps.getMicroAppByName(null));
    }

    @Test
    public void gridTypesGiveClassTypeAndArguments() {
        // Set first because the profile, friends and badges arguments are all built from the
        // current user's id, "u-1".
        StateManager.setUser(mContext, mGson.fromJson("{id:'u-1'}", User.class));
        // The last path segment of the url becomes "ARGS": "12" here, "3" for the topic.
        assertEquals("12", fragment("agenda", "dd://agenda/12", MainAgendaFragment.class).getString("ARGS"));
        // The same topic url opens different fragments depending on the grid title: "SCHEDULE"
        // gives the agenda view, while "My Agenda" goes through the list router.
        app("topic", "SCHEDULE", "dd://topic/3", AgendaViewFragment.class, FRAGMENT);
        assertEquals("3", app("topic", "My Agenda", "dd://topic/3", ListRouterFragment.class, FRAGMENT).getString("ARGS"));
        app("leads", "L", "dd://leads/4", LeadScannerActivity.class, ACTIVITY);
        app("settings", "S", "dd://settings", DDPreferencesFragmentActivity.class, ACTIVITY);
        Bundle item = fragment("item", "dd://item/9", ItemRouterFragment.class);
        // "ARGS2" comes back true alongside the item id.
        assertTrue(item.getBoolean("ARGS2"));
        assertEquals("9", item.getString("ARGS"));
        assertEquals(UserTable.buildGetByUserId("u-1").toString(),
                fragment("profile", "dd://profile", ProfileV2Fragment.class).getString("ARGS"));
        Bundle friends = fragment("friends", "dd://friends", ConnectionsTabFragment.class);
        // Read with a default of -1, so the 0 proves the index is set and not just missing.
        assertEquals(0, friends.getInt("index", -1));
        assertEquals("u-1", friends.getString("ARGS"));
        Bundle badges = fragment("badges", "dd://badges", BadgesFragment.class);
        // Read with a default of true, so false proves that locked badges are turned off
        // explicitly.
        assertFalse(badges.getBoolean("SHOW_LOCKED", true));
        assertEquals("u-1", badges.getString("USER_ID"));
        // Both feed names open the same fragment on the activity group table's URI.
        for (String feed : new String[]{"universalFeed", "activityfeed"}) {
            assertEquals(ActivityGroupTable.CONTENT_URI.toString(),
                    fragment(feed, "dd://feed", ActivityFeedFragment.class).getString("ARGS"));
        }
        // An unknown name still yields a fragment app, the error fragment, with its title.
        fragment("nosuchapp", "dd://x", MicroAppErrorFragment.class);
    }

    @Test
    public void webGridsAndExtensions() {
        String badge = "https://e.example/Templates/EventBadge.aspx#plugin", legacy = "https://e.example/app#plugin";
        assertEquals(badge, fragment("web", badge, AttendeeBadgeFragment.class).getString("ARGS"));
        assertEquals(ReactExtension.Companion.createLegacyReactExtension(mContext, legacy),
                fragment("web", legacy, ReactPluginFragment.class).getSerializable("REACT_EXTENSION"));
        assertEquals(ReactExtension.Companion.createLegacyReactExtension(mContext, legacy),
                fragment("web", "dd://web?url=" + Uri.encode(legacy), ReactPluginFragment.class).getSerializable("REACT_EXTENSION"));
        Bundle js = fragment("web", "dd://web?url=https%3A%2F%2Fe.example%2Fjs&jssdk=true", LegacyWebsiteFragment.class);
        assertEquals("https://e.example/js", js.getString("realurl"));
        assertEquals("https://e.example/js?jssdk=true", fragment("web", "https://e.example/js?jssdk=true", LegacyWebsiteFragment.class).getString("realurl"));
        // Other https urls open UrlFragment. A "url" query parameter replaces the page url, and "
        // TRUE " counts as true after trimming and ignoring case. "1" is stored as false, which
        // the true default of the read proves.
        Bundle url = fragment("web", "https://e.example/g?url=https%3A%2F%2Fe.example%2Fp&useNativeApp=%20TRUE%20&externalBrowser=1",
                UrlFragment.class);
        assertEquals("https://e.example/p", url.getString("url"));
        assertTrue(url.getBoolean("useNativeApp"));
        assertFalse(url.getBoolean("externalBrowser", true));
        assertEquals("https://e.example/g", fragment("web", "https://e.example/g", UrlFragment.class).getString("url"));

        // The route's query becomes the extension's props, zoom=2. The route has no "#plugin"
        // fragment, yet it still resolves to the configured extension at the same path.
        String extension = "https://ext.example/map?zoom=2";
        HashMap<String, String> props = new HashMap<>();
        props.put("zoom", "2");
        assertEquals(mConfig.resolveRouteToExtension(extension).toReactExtension(extension, props),
                fragment("extensions", extension, ReactPluginFragment.class).getSerializable("REACT_EXTENSION"));
        // A path that no configured extension has yields the error fragment.
        fragment("extensions", "https://ext.example/other", MicroAppErrorFragment.class);
    }
}
