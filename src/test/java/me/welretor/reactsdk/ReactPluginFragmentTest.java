package me.welretor.reactsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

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
        return saved == null ? controller.setup() : controller.setup(saved);
    }

    private ReactExtension welcome(String file, String baseVersion) throws Exception {
        String url = ReactTestUtil.gridExtension(ReactTestUtil.useServerEvent(), 3).getUrl().replace("schedule.manifest.bundle", file);
        return new ReactExtension("w", "1", new String[]{baseVersion}, url, url, new HashMap<String, String>());
    }

    @Test
    public void pluginStartsOnReactWithItsPropsAndDrivesTheActionBar() throws Exception {
        String route = ReactTestUtil.useServerEvent().getGrids().get(3).getAndroidUrl();
        ActivityController<ReactPluginFragmentActivity> controller = start(RouteHelper.getIntentFromRoute(route, mApp, null), null);
        ReactPluginFragmentActivity activity = controller.get();
        ActionBar actionBar = activity.getSupportActionBar();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        Object background = ReflectionHelpers.getField(activity.findViewById(R.id.action_bar_container), "mBackground");
        assertEquals(0xFF3F51B5, ((ColorDrawable) background).getColor());

        ReactTestUtil.runDownloads();
        ReactRootView root = activity.findViewById(R.id.react_view);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals("schedule", root.getJSModuleName());
        assertEquals("1", root.getAppProperties().getString("day"));

        ReactContext react = root.getReactInstanceManager().getCurrentReactContext();
        DDReactBindingsModule bindings = react.getNativeModule(DDReactBindingsModule.class);
        bindings.setTitle("Day 1");
        bindings.setNavigationBarHidden(true, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Day 1", actionBar.getTitle());
        assertFalse(actionBar.isShowing());

        controller.pause().resume();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(Arrays.asList("emit[viewDidDisappear, null]", "emit[viewDidAppear, null]", "emit[hardwareBackPress, null]"), react.getJSCalls());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadedStateIsRestoredAfterRecreation() throws Exception {
        Intent intent = ReactPluginFragmentActivity.createIntent(mApp, welcome("welcome.bundle", "0.46.4"));
        ActivityController<ReactPluginFragmentActivity> first = start(intent, null);
        ReactTestUtil.runDownloads();
        Bundle saved = new Bundle();
        first.saveInstanceState(saved).pause().stop().destroy();

        ReactPluginFragmentActivity activity = start(intent, saved).get();
        assertEquals(0, ReactTestUtil.runDownloads());
        ReactRootView root = activity.findViewById(R.id.react_view);
        assertEquals("welcome", root.getJSModuleName());
        activity.onBackPressed();
        assertEquals(Arrays.asList("emit[viewDidAppear, null]", "emit[hardwareBackPress, null]"), root.getReactInstanceManager().getCurrentReactContext().getJSCalls());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorsAreShownAndTheFailedDownloadReported() throws Exception {
        ReactPluginFragmentActivity activity = start(ReactPluginFragmentActivity.createIntent(mApp, welcome("welcome.bundle", "0.40.0")), null).get();
        assertEquals(mApp.getString(R.string.This_version_of_the_app_only_supports_extensions_targeting_version_X_Please_contact_customer_support, "0.46.4"),
                ((TextView) activity.findViewById(R.id.error_message)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.react_view).getVisibility());

        activity = start(ReactPluginFragmentActivity.createIntent(mApp, welcome("missing.bundle", "0.46.4")), null).get();
        ReactTestUtil.runDownloads();
        assertEquals(mApp.getString(R.string.Error_loading_plugin), ((TextView) activity.findViewById(R.id.error_message)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(1, shadowOf(mApp).getBroadcastIntents().size());
        assertEquals(ReactPluginFragment.getReactExtensionErrorIntent(mApp), shadowOf(mApp).getBroadcastIntents().get(0).getAction());
    }
}
