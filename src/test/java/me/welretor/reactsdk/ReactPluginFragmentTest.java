/*
 * Tests ReactPluginFragmentActivity hosting a React plugin. start() builds the activity through a
 * Robolectric controller and restores saved state when given. The first test follows the route
 * from download to a running root view: props, action bar color, bindings that change the title
 * and bar, lifecycle events sent to JavaScript, and release of the React instance when the view or
 * activity is torn down. The second test checks the message shown for an unsupported extension
 * version and for a missing legacy bundle, and the error broadcast.
 */
package me.welretor.reactsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import me.welretor.api.impl.util.RouteHelper;
import me.welretor.reactsdk.model.ReactExtension;
import me.welretor.ui.phone.ReactPluginFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class ReactPluginFragmentTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    private ActivityController<ReactPluginFragmentActivity> start(Intent intent, Bundle saved) {
        ActivityController<ReactPluginFragmentActivity> controller = Robolectric.buildActivity(ReactPluginFragmentActivity.class, intent);
        // With a bundle, setup restores instance state while it moves the activity to resumed.
        return saved == null ? controller.setup() : controller.setup(saved);
    }

    private String text(ReactPluginFragmentActivity activity) {
        return ((TextView) activity.findViewById(R.id.error_message)).getText().toString();
    }

    @Test
    public void pluginStartsOnReactWithItsPropsAndDrivesTheActionBar() throws Exception {
        String route = ReactTestUtil.useEvent(ReactTestUtil.serverConfig()).getGrids().get(3).getAndroidUrl();
        Intent intent = RouteHelper.getIntentFromRoute(route, mApp, null);
        ActivityController<ReactPluginFragmentActivity> controller = start(intent, null);
        // The progress bar shows until the queued plugin download has run.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.progressBar).getVisibility());
        ReactTestUtil.runDownloads();
        assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.progressBar).getVisibility());

        // Recreated after the download, the plugin starts at once
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved).pause().stop().destroy();
        controller = start(intent, saved);
        // A recreated activity finds the downloaded file and queues no new download, so
        // runDownloads is expected to report 0.
        assertEquals(0, ReactTestUtil.runDownloads());
        ReactPluginFragmentActivity activity = controller.get();
        ReactRootView root = activity.findViewById(R.id.react_view);
        assertEquals("schedule", root.getJSModuleName());
        // The "day" property comes from the route parameters.
        assertEquals("1", root.getAppProperties().getString("day"));
        ActionBar actionBar = activity.getSupportActionBar();
        // The action bar background is read from a private field; 0xFF3F51B5 is #3F51B5 at full
        // opacity, the same primary color the bindings report.
        Object background = ReflectionHelpers.getField(activity.findViewById(R.id.action_bar_container), "mBackground");
        assertEquals(0xFF3F51B5, ((ColorDrawable) background).getColor());

        ReactContext react = root.getReactInstanceManager().getCurrentReactContext();
        DDReactBindingsModule bindings = react.getNativeModule(DDReactBindingsModule.class);
        bindings.setTitle("Day 1");
        bindings.setNavigationBarHidden(true, true);
        // Title and bar visibility change only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Day 1", actionBar.getTitle());
        assertFalse(actionBar.isShowing());

        controller.pause().resume();
        activity.onBackPressed();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // The first appear comes from the start, then disappear and appear from the pause and
        // resume, then one hardwareBackPress each from the back press and the home item.
        assertEquals(Arrays.asList("emit[viewDidAppear, null]", "emit[viewDidDisappear, null]", "emit[viewDidAppear, null]",
                "emit[hardwareBackPress, null]", "emit[hardwareBackPress, null]"), react.getJSCalls());
        assertTrue(activity.isFinishing());

        // A recreated view starts a new instance and releases the old one, as destroying the fragment does
        ReactInstanceManager manager = root.getReactInstanceManager();
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment fragment = fragments.findFragmentById(android.R.id.content);
        // Detaching and reattaching rebuilds the fragment's view, which creates a new React root
        // view.
        fragments.beginTransaction().detach(fragment).commitNow();
        fragments.beginTransaction().attach(fragment).commitNow();
        // The old root view drops its instance manager, and the old manager's context is torn
        // down.
        assertNull(root.getReactInstanceManager());
        assertNull(manager.getCurrentReactContext());
        manager = ((ReactRootView) activity.findViewById(R.id.react_view)).getReactInstanceManager();
        assertNotNull(manager.getCurrentReactContext());
        // Destroying the activity tears down the new instance as well.
        controller.pause().stop().destroy();
        assertNull(manager.getCurrentReactContext());
    }

    @Test
    public void errorsAreShownAndTheFailedDownloadReported() throws Exception {
        String url = ReactTestUtil.gridExtension(3).getUrl();
        // This extension targets only 0.40.0; the message names 0.46.4, and the React view is
        // hidden.
        ReactPluginFragmentActivity activity = start(ReactPluginFragmentActivity.createIntent(mApp,
                new ReactExtension("w", "1", new String[]{"0.40.0"}, url, url, new HashMap<String, String>())), null).get();
        assertEquals(mApp.getString(R.string.This_version_of_the_app_only_supports_extensions_targeting_version_X_Please_contact_customer_support, "0.46.4"), text(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.react_view).getVisibility());

        // A legacy plugin takes the app's base version; its bundle is missing
        activity = start(ReactPluginFragmentActivity.createIntentForLegacyReactExtension(mApp, url + ".missing#plugin"), null).get();
        ReactTestUtil.runDownloads();
        assertEquals(mApp.getString(R.string.Error_loading_plugin), text(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        // The failed download sends a broadcast with the error action, read here as the first
        // broadcast the application sent.
        assertEquals(ReactPluginFragment.getReactExtensionErrorIntent(mApp), shadowOf(mApp).getBroadcastIntents().get(0).getAction());
    }
}
