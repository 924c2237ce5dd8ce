package me.welretor.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;

import java.util.HashMap;

import me.welretor.StateManager;
import me.welretor.api.MicroApps;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.UserTable;
import me.welretor.model.Admin;
import me.welretor.model.Grid;
import me.welretor.model.User;
import me.welretor.reactsdk.ReactPluginFragment;
import me.welretor.reactsdk.model.ReactExtension;
import me.welretor.ui.*;
import me.welretor.ui.agenda.AgendaViewFragment;
import me.welretor.ui.agenda.MainAgendaFragment;
import me.welretor.ui.attendeebadge.AttendeeBadgeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MicroAppBuilderTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final Gson mGson = new Gson();
    private final Admin mConfig = mGson.fromJson(
            "{extensions:[{Name:'Map',Version:'1',BaseVersions:['0.46.4'],Url:'https://ext.example/map#plugin'}]}", Admin.class);

    private Bundle assertApp(String microApp, String title, String url, Class<?> microAppClass, MicroApp.TYPE type) {
        Grid grid = mGson.fromJson("{title:'" + title + "',microApp:'" + microApp + "',url:{android:'" + url + "'}}", Grid.class);
        MicroApp app = MicroAppBuilder.createMicroApp(mContext, grid, mConfig);
        assertEquals(url, microAppClass, app.getMicroAppClass());
        assertEquals(url, type, app.getType());
        assertEquals(title, app.getArguments().getString("TITLE"));
        return app.getArguments();
    }

    private Bundle assertFragment(String microApp, String url, Class<?> microAppClass) {
        return assertApp(microApp, "T", url, microAppClass, MicroApp.TYPE.FRAGMENT);
    }

    @Test
    public void microAppByName() {
        assertEquals(MicroApps.UNIVERSALFEED, MicroApps.getMicroAppByName("universalFeed"));
        assertEquals(MicroApps.UNIVERSALFEED, MicroApps.getMicroAppByName("UNIVERSALFEED"));
        assertEquals(MicroApps.MORE_MENU, MicroApps.getMicroAppByName("more_menu"));
        assertEquals(MicroApps.UNKNOWN, MicroApps.getMicroAppByName("moremenu"));
        assertEquals(MicroApps.UNKNOWN, MicroApps.getMicroAppByName(null));
    }

    @Test
    public void gridTypesGiveClassTypeAndArguments() {
        StateManager.setUser(mContext, mGson.fromJson("{id:'u-1'}", User.class));
        assertEquals("12", assertFragment("agenda", "dd://agenda/12", MainAgendaFragment.class).getString("ARGS"));
        assertApp("topic", "SCHEDULE", "dd://topic/3", AgendaViewFragment.class, MicroApp.TYPE.FRAGMENT);
        assertEquals("3", assertApp("topic", "My Agenda", "dd://topic/3", ListRouterFragment.class,
                MicroApp.TYPE.FRAGMENT).getString("ARGS"));
        assertEquals("4", assertApp("leads", "L", "dd://leads/4", LeadScannerActivity.class, MicroApp.TYPE.ACTIVITY).getString("ARGS"));
        assertApp("settings", "S", "dd://settings", DDPreferencesFragmentActivity.class, MicroApp.TYPE.ACTIVITY);
        assertApp("qrcodescanner", "Q", "dd://qr", QRCodeActivity.class, MicroApp.TYPE.ACTIVITY);
        Bundle item = assertFragment("item", "dd://item/9", ItemRouterFragment.class);
        assertTrue(item.getBoolean("ARGS2"));
        assertEquals("9", item.getString("ARGS"));
        assertEquals(UserTable.buildGetByUserId("u-1").toString(),
                assertFragment("profile", "dd://profile", me.welretor.ui.user.profilev2.ProfileV2Fragment.class).getString("ARGS"));
        Bundle friends = assertFragment("friends", "dd://friends", ConnectionsTabFragment.class);
        assertEquals(0, friends.getInt("index", -1));
        assertEquals("u-1", friends.getString("ARGS"));
        Bundle badges = assertFragment("badges", "dd://badges", BadgesFragment.class);
        assertFalse(badges.getBoolean("SHOW_LOCKED", true));
        assertEquals("u-1", badges.getString("USER_ID"));
        for (String feed : new String[]{"universalFeed", "activityfeed"}) {
            assertEquals(ActivityGroupTable.CONTENT_URI.toString(),
                    assertFragment(feed, "dd://feed", ActivityFeedFragment.class).getString("ARGS"));
        }
        assertFragment("nosuchapp", "dd://x", MicroAppErrorFragment.class);
    }

    @Test
    public void webGridsAndExtensions() {
        String badge = "https://e.example/Templates/EventBadge.aspx#plugin";
        assertEquals(badge, assertFragment("web", badge, AttendeeBadgeFragment.class).getString("ARGS"));
        String legacy = "https://e.example/app#plugin";
        assertEquals(ReactExtension.Companion.createLegacyReactExtension(mContext, legacy),
                assertFragment("web", legacy, ReactPluginFragment.class).getSerializable("REACT_EXTENSION"));
        Bundle js = assertFragment("web", "dd://web?url=https%3A%2F%2Fe.example%2Fjs&jssdk=true", LegacyWebsiteFragment.class);
        assertEquals("https://e.example/js", js.getString("ARGS"));
        assertEquals("https://e.example/js", js.getString("realurl"));
        Bundle param = assertFragment("web", "https://e.example/grid?url=https%3A%2F%2Fe.example%2Fp&useNativeApp=%20TRUE%20&externalBrowser=1",
                UrlFragment.class);
        assertEquals("https://e.example/p", param.getString("url"));
        assertTrue(param.getBoolean("useNativeApp"));
        assertFalse(param.getBoolean("externalBrowser", true));
        assertEquals("https://e.example/page", assertFragment("web", "https://e.example/page", UrlFragment.class).getString("url"));

        String extension = "https://ext.example/map?zoom=2";
        HashMap<String, String> props = new HashMap<>();
        props.put("zoom", "2");
        assertEquals(mConfig.resolveRouteToExtension(extension).toReactExtension(extension, props),
                assertFragment("extensions", extension, ReactPluginFragment.class).getSerializable("REACT_EXTENSION"));
        assertFragment("extensions", "https://ext.example/other", MicroAppErrorFragment.class);
    }
}
