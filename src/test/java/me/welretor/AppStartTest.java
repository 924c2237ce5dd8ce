/*
 * Robolectric tests of the app's start flow, driving OnboardingFlowActivity and each activity it
 * starts for a result inside one process. start loops: it waits for the launcher's next started
 * activity, builds it, performs that screen's host-side step, and feeds its result code and intent
 * back to the launcher, until an intent with a negative request code marks the final screen. await
 * polls a condition while idling the main looper, show records each screen's class name in
 * mScreens and prints its texts, and texts collects visible text recursively. Both tests call
 * EventServer.ensureStarted before starting anything.
 */
package me.welretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.activity.MainTabActivity;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.eventserver.EventServer;
import me.welretor.external.ReactSDKImpl;
import me.welretor.reactsdk.ReactTestUtil;
import me.welretor.ui.onboarding.LandingPagesActivity;
import me.welretor.ui.onboarding.OnboardingFlowActivity;
import me.welretor.util.LandingPagesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app as a user would, with the server stand-in, and prints each screen reached. The
 * test does only the host's part: it follows the identity page's redirect, which Robolectric's
 * WebView cannot load, runs the scheduled plugin download, passes each screen's result back, and
 * does what the landing page's script would do.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Simple class names of the screens passed to show, in order; the first test compares its
     * toString with an expected list and clears it between starts.
     */
    private final List<String> mScreens = new ArrayList<>();

    @Test
    public void startLogsInDownloadsShowsLandingPagesThenTheMainScreen() throws Exception {
        EventServer.ensureStarted();
        // A fresh process: the pages have not been presented yet (other tests share this flag)
        LandingPagesManager.INST.setHaveLandingPagesBeenPresentedToUser(false);
        ReactTestUtil.forgetEarlierTests();
        Activity main = start();
        // show runs for the launcher, for each WebOAuthActivity and LandingPagesActivity step, and
        // for the final activity, which gives this order.
        assertEquals("[OnboardingFlowActivity, WebOAuthActivity, LandingPagesActivity, MainTabActivity]", mScreens.toString());
        // texts walks the view tree depth-first, so this list follows the order of the tab entries
        // in the layout.
        assertEquals("[Exhibitors, Speakers, Venue, Schedule, Sponsors]", texts(main.findViewById(R.id.main_tab_entries)).toString());
        assertNotNull(new SharedPrefIdentityCrendentialStore(main).get());
        assertEquals("u-100", StateManager.getUserId(main));
        assertEquals("1001", StateManager.getCurrentEvent(main));

        // A later start has credentials and data, and the landing page was dismissed for good
        mScreens.clear();
        // On the second run the launcher starts the final screen directly, so the loop returns on
        // its first started activity.
        start();
        assertEquals("[OnboardingFlowActivity, MainTabActivity]", mScreens.toString());
    }

    @Test
    public void aCancelledLoginEndsTheStartAndARefusedCodeIsShown() throws Exception {
        EventServer.ensureStarted();
        Activity launcher = Robolectric.buildActivity(OnboardingFlowActivity.class).setup().get();
        // The login screen is never built here; the launcher just receives a cancelled result for
        // the intent it started, and it must then finish.
        shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(launcher.isFinishing());

        final Activity again = Robolectric.buildActivity(OnboardingFlowActivity.class).setup().get();
        Intent refused = new Intent().putExtra(WebOAuthActivity.INTENT_RESULT_IS_AUTH_CODE, "no-such-code");
        // An auth code the server refuses: the launcher must stay open, show an error text and
        // start nothing further.
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_OK, refused);
        // await keeps idling the looper until the status text contains the error or 20 seconds
        // pass.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(again.findViewById(R.id.onboarding_status)).contains("Could not sign in");
            }
        });
        assertNull(shadowOf(again).getNextStartedActivityForResult());
        assertNull(new SharedPrefIdentityCrendentialStore(again).get());
        assertFalse(again.isFinishing());
    }

    /**
     * Launches the launcher and follows the activities it starts until the main screen.
     */
    private Activity start() throws Exception {
        // setup has run the launcher's lifecycle, so it has already started its first activity
        // before the loop asks for it.
        final Activity launcher = show(Robolectric.buildActivity(OnboardingFlowActivity.class).setup().get());
        while (true) {
            // await treats null as not yet, so this waits until the launcher has started another
            // activity.
            IntentForResult started = await(new Callable<IntentForResult>() {
                @Override
                public IntentForResult call() {
                    return shadowOf(launcher).getNextStartedActivityForResult();
                }
            });
            Intent intent = started.intent;
            // The next activity is built from the class named in the intent's component and given
            // that intent, as the system would.
            final Activity next = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // A negative request code means the launcher started this one without asking for a
            // result; it is the final screen, and the launcher must be finishing by then.
            if (started.requestCode < 0) {
                assertTrue(launcher.isFinishing());
                return show(next);
            }
            // Only these two screens need the host to act; any other started activity must finish
            // by itself during setup, or the assertion below fails.
            if (next instanceof WebOAuthActivity) {
                show(next);
                followIdentityRedirect(next);
            } else if (next instanceof LandingPagesActivity) {
                // The system runs the plugin's download job
                ReactTestUtil.runDownloads();
                // The landing page shows its progress bar until the downloaded content is ready,
                // so the loop waits for it to leave before showing the page.
                await(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return next.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE;
                    }
                });
                show(next);
                System.out.println("Host: the landing page's script dismisses it");
                // The same SDK call the landing page's script would make; it ends the page so it
                // can finish with a result.
                new ReactSDKImpl(next).dismissLandingPage(true);
            }
            assertTrue(next.isFinishing());
            // Hands the finished screen's result back together with the original intent; the
            // launcher picks the next step from it.
            shadowOf(launcher).receiveResult(intent, shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
        }
    }

    /**
     * The identity page answers with a redirect; the WebView hands it to the activity's client.
     */
    private static void followIdentityRedirect(Activity activity) throws Exception {
        // Robolectric's WebView only records the URL it was asked to load, so the test opens that
        // URL itself with redirects turned off.
        WebView webView = activity.findViewById(R.id.webOAuthView);
        ShadowWebView shadowWebView = shadowOf(webView);
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowWebView.getLastLoadedUrl()).openConnection();
        connection.setInstanceFollowRedirects(false);
        // The identity page must answer with a 302; its Location header holds the callback URL.
        assertEquals(302, connection.getResponseCode());
        String redirect = connection.getHeaderField("Location");
        System.out.println("Host: the identity page redirects to " + redirect);
        // Handing the redirect to the activity's client, as a real WebView would when following
        // it, lets the activity read the callback and finish.
        shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
    }

    /**
     * Polls for up to 20000 ms, idling the main looper before each check and sleeping 20 ms
     * between checks. null and Boolean.FALSE mean not yet; any other value is returned. Timing out
     * throws AssertionError.
     */
    private static <T> T await(Callable<T> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("Nothing happened on the screen");
    }

    /**
     * Idles the main looper first so posted work has run before the title and texts are read; the
     * cast needs every screen shown here to be an AppCompatActivity.
     */
    private Activity show(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        String name = activity.getClass().getSimpleName();
        mScreens.add(name);
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        CharSequence title = actionBar != null ? actionBar.getTitle() : activity.getTitle();
        System.out.println("Screen: " + name + " | title: " + title + " | texts: " + texts(activity.getWindow().getDecorView()));
        return activity;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only shown, non-empty TextViews count, which includes subclasses such as buttons and
        // edit fields; hidden or empty ones add nothing.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
