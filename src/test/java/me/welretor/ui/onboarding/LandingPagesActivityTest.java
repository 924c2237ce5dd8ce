/*
 * Runs LandingPagesActivity over the event configuration. It checks that landing pages show one
 * after another as each is dismissed, that the sequence survives recreation, and that a page that
 * cannot load leaves the event. page idles the main looper and runs the pending download jobs
 * before reading the React view. dismiss calls the bindings module's dismissLandingPage through
 * the page's live React context.
 */
package me.welretor.ui.onboarding;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.react.ReactRootView;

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

    private ReactRootView page(Activity activity) throws Exception {
        // Idling first lets the activity queue its download job before runDownloads drains the
        // scheduler.
        shadowOf(Looper.getMainLooper()).idle();
        ReactTestUtil.runDownloads();
        return activity.findViewById(R.id.react_view);
    }

    private void dismiss(ReactRootView page, boolean permanently) {
        // Needs the page's React context to be loaded. The idle delivers whatever the dismissal
        // posts to the main looper.
        page.getReactInstanceManager().getCurrentReactContext().getNativeModule(DDReactBindingsModule.class).dismissLandingPage(permanently);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagesFollowOneAnotherAsEachIsDismissed() throws Exception {
        // Grid 3's route is appended after the configuration's #plugin entry, giving the event a
        // second landing page. The backslashes keep the quotes escaped inside the JSON text.
        String schedule = ReactTestUtil.gridExtension(3).getRouteUrl();
        ReactTestUtil.useEvent(ReactTestUtil.serverConfig().replace("#plugin\\\"]", "#plugin\\\",\\\"" + schedule + "\\\"]"));
        // The first extension to present is the welcome page, and its route is later read as a
        // preferences key.
        String welcome = LandingPagesManager.INST.getReactExtensionsToPresent(RuntimeEnvironment.getApplication()).get(0).getRouteUrl();

        ActivityController<LandingPagesActivity> controller = Robolectric.buildActivity(LandingPagesActivity.class).setup();
        ReactRootView page = page(controller.get());
        assertEquals("welcome", page.getJSModuleName());
        // Back does not finish the activity while a page is shown; only a dismissal moves on.
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        // false is a dismissal that is not permanent; the next page, schedule, then loads.
        dismiss(page, false);
        assertEquals("schedule", page(controller.get()).getJSModuleName());

        // Recreated, it goes on with the page still shown
        Bundle saved = new Bundle();
        // State saved while schedule shows makes the new activity resume on schedule rather than
        // on welcome.
        controller.saveInstanceState(saved).pause().stop().destroy();
        LandingPagesActivity activity = Robolectric.buildActivity(LandingPagesActivity.class).setup(saved).get();
        page = page(activity);
        assertEquals("schedule", page.getJSModuleName());
        dismiss(page, true);
        // Dismissing the last page finishes the activity with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        SharedPreferences viewed = LandingPagesManager.INST.getSharedPrefs(activity);
        // Each default is the opposite of the expected value, so a missing key fails. welcome,
        // dismissed not permanently, reads false and schedule reads true.
        assertFalse(viewed.getBoolean(welcome, true));
        assertTrue(viewed.getBoolean(schedule, false));
    }

    @Test
    public void aPluginErrorLeavesTheEvent() throws Exception {
        // Replacing the bundle name in the configuration gives a first page that cannot load.
        ReactTestUtil.useEvent(ReactTestUtil.serverConfig().replace("welcome.bundle", "missing.bundle"));
        LandingPagesActivity activity = Robolectric.buildActivity(LandingPagesActivity.class).setup().get();
        page(activity);
        assertEquals(activity.getString(R.string.Exiting_Event_ellipsis), ShadowToast.getTextOfLatestToast());
        // Three seconds of looper time pass after the toast before OnboardingFlowActivity is
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(OnboardingFlowActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
