package me.welretor.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.react.ReactRootView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import me.welretor.R;
import me.welretor.reactsdk.DDReactBindingsModule;
import me.welretor.reactsdk.ReactTestUtil;
import me.welretor.util.LandingPagesManager;

@RunWith(RobolectricTestRunner.class)
public class LandingPagesActivityTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    private String config() throws Exception {
        return new String(Files.readAllBytes(new File("stubs/eventserver/config.json").toPath()), "UTF-8");
    }

    private ReactRootView plugin(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        ReactTestUtil.runDownloads();
        return activity.findViewById(R.id.react_view);
    }

    private void dismiss(ReactRootView plugin, boolean permanently) {
        plugin.getReactInstanceManager().getCurrentReactContext().getNativeModule(DDReactBindingsModule.class).dismissLandingPage(permanently);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagesFollowOneAnotherAsEachIsDismissed() throws Exception {
        String schedule = ReactTestUtil.useServerEvent().getGrids().get(3).getAndroidUrl();
        String welcome = LandingPagesManager.INST.getReactExtensionsToPresent(mApp).get(0).getRouteUrl();
        ReactTestUtil.useEvent(config().replace("#plugin\\\"]", "#plugin\\\",\\\"" + schedule + "\\\"]"));

        ActivityController<LandingPagesActivity> controller = Robolectric.buildActivity(LandingPagesActivity.class).setup();
        ReactRootView page = plugin(controller.get());
        assertEquals("welcome", page.getJSModuleName());
        assertEquals("Welcome", page.getAppProperties().getString("greeting"));
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        dismiss(page, false);
        assertEquals("schedule", plugin(controller.get()).getJSModuleName());

        // Recreated, the activity goes on with the page still shown
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved).pause().stop().destroy();
        LandingPagesActivity activity = Robolectric.buildActivity(LandingPagesActivity.class).setup(saved).get();
        page = plugin(activity);
        assertEquals("schedule", page.getJSModuleName());
        dismiss(page, true);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(LandingPagesManager.INST.haveLandingPagesBeenPresentedToUser());
        SharedPreferences viewed = LandingPagesManager.INST.getSharedPrefs(mApp);
        assertFalse(viewed.getBoolean(welcome, true));
        assertTrue(viewed.getBoolean(schedule, false));
    }

    @Test
    public void aPluginErrorLeavesTheEvent() throws Exception {
        ReactTestUtil.useEvent(config().replace("welcome.bundle", "missing.bundle"));
        LandingPagesActivity activity = Robolectric.buildActivity(LandingPagesActivity.class).setup().get();
        plugin(activity);
        assertEquals(mApp.getString(R.string.Exiting_Event_ellipsis), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(OnboardingFlowActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
