/*
 * Robolectric test of CloudConfigFileManager. It keeps an event config given as JSON text, and its
 * settings reads come from that config. Saving a config also sets the event id that
 * EventConfigManager reports, and deleteConfigPrefs clears both the config and the id. The second
 * test keeps a config with two extensions and checks which routes Admin.resolveRouteToExtension
 * matches to them.
 */
package me.welretor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.welretor.EventConfigManager;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.model.Admin;

@RunWith(RobolectricTestRunner.class)
public class CloudConfigFileManagerTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void settingsReadFromTheKeptConfig() {
        // With no config kept yet, getSetting is null and isSettingEnabled returns the caller's
        // default.
        assertNull(CloudConfigFileManager.getSetting(mApp, CloudConfigSetting.FAVORITES_ENABLED));
        assertFalse(CloudConfigFileManager.isSettingEnabled(mApp, CloudConfigSetting.FAVORITES_ENABLED, false));

        // The padded upper-case ' TRUE ' still reads as enabled, and 'no' reads as disabled even
        // with the one-argument overload.
        CloudConfigFileManager.saveEventConfig(mApp, "{Id:'7',Configuration:{Settings:{FavoritesEnabled:' TRUE ',UseAgendaForMyAgenda:'no'}}}");
        // Saving the config also changes what EventConfigManager reports for the event id.
        assertEquals("7", EventConfigManager.getInstance(mApp).getEventId());
        assertTrue(CloudConfigFileManager.isSettingEnabled(mApp, CloudConfigSetting.FAVORITES_ENABLED, false));
        assertFalse(CloudConfigFileManager.isSettingEnabled(mApp, CloudConfigSetting.USE_AGENDA_FOR_MYAGENDA));
        // A setting the event leaves out: enabled unless the caller's default says otherwise
        assertTrue(CloudConfigFileManager.isSettingEnabled(mApp, CloudConfigSetting.REACT_LANDING_PAGES_URL));
        assertFalse(CloudConfigFileManager.isSettingEnabled(mApp, CloudConfigSetting.REACT_LANDING_PAGES_URL, false));

        // Deleting the config prefs clears the kept config and the event id together.
        CloudConfigFileManager.deleteConfigPrefs(mApp);
        assertNull(CloudConfigFileManager.getEventConfig(mApp));
        assertNull(EventConfigManager.getInstance(mApp).getEventId());
    }

    @Test
    public void routeResolvesToTheExtensionAtTheSamePlace() {
        // Both bundles sit on the same host, port and folder, and the second url has its own
        // "#main" fragment.
        CloudConfigFileManager.saveEventConfig(mApp, "{Extensions:["
                + "{Name:'a',Url:'http://h:81/p/a.bundle'},{Name:'b',Url:'http://h:81/p/b.bundle#main'}]}");
        Admin admin = CloudConfigFileManager.getEventConfig(mApp);

        // Scheme and host match without regard to case, and the query and fragment of the route
        // are ignored.
        assertEquals("a", admin.resolveRouteToExtension("HTTP://H:81/p/a.bundle?x=1#plugin").getName());
        // Fragments may differ: a "#plugin" route still finds the extension kept with "#main".
        assertEquals("b", admin.resolveRouteToExtension("http://h:81/p/b.bundle#plugin").getName());
        // Leaving out the port is a different place, so no match.
        assertNull(admin.resolveRouteToExtension("http://h/p/a.bundle#plugin"));
        // The path is compared with case, so "A.bundle" matches nothing.
        assertNull(admin.resolveRouteToExtension("http://h:81/p/A.bundle#plugin"));
        // Scheme, host and a non-http route must also agree for a match; https, another host or a
        // dd route each give null.
        assertNull(admin.resolveRouteToExtension("https://h:81/p/a.bundle#plugin"));
        assertNull(admin.resolveRouteToExtension("http://g:81/p/a.bundle#plugin"));
        assertNull(admin.resolveRouteToExtension("dd://topic/1"));
    }
}
