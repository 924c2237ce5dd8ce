/*
 * Tests the React bindings module by calling it directly, as JavaScript would, and capturing each
 * callback answer through a shared reference that answer() waits on and then clears, so every call
 * must be read back before the next one. The first test covers access tokens, data sync and paged
 * local queries, then logout. The second covers the user, event and constants handed to
 * JavaScript, URL routing, and metric logging under the "Metric" log tag. Activity starts are seen
 * by polling the shadow application in started().
 */
package me.welretor.external;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import me.welretor.StateManager;
import me.welretor.api.ApiTestUtil;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.model.User;
import me.welretor.reactsdk.DDReactBindingPackage;
import me.welretor.reactsdk.DDReactBindingsModule;
import me.welretor.reactsdk.ReactTestUtil;
import me.welretor.ui.onboarding.OnboardingFlowActivity;
import me.welretor.ui.phone.ReactPluginFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class DDReactBindingsModuleTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Holds the argument array of the most recent callback; it stays null until the module
     * answers.
     */
    private final AtomicReference<Object[]> mAnswer = new AtomicReference<>();
    // invoke(null) hands over no array
    private final Callback mCallback = args -> mAnswer.set(args == null ? new Object[1] : args);
    /**
     * The test takes the first module the package creates and casts it, so it depends on the
     * bindings module coming first in that list.
     */
    private final DDReactBindingsModule mBindings = (DDReactBindingsModule) new DDReactBindingPackage(new ReactSDKImpl(mApp), null)
            .createNativeModules(new ReactApplicationContext(mApp, null)).get(0);

    /**
     * Callbacks may put the value in the first or the second slot; a null first slot falls through
     * to the second. For example, (null, "x") gives "x", and invoke(null), stored as new
     * Object[1], gives null.
     */
    private Object answer() throws Exception {
        Object[] answer = ApiTestUtil.await(mAnswer);
        // Clearing the slot makes the next await wait for a fresh answer rather than return this
        // one again.
        mAnswer.set(null);
        return answer[0] != null ? answer[0] : answer.length > 1 ? answer[1] : null;
    }

    private String started() throws Exception {
        Intent started = null;
        for (int i = 0; i < 500 && started == null; i++, Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(mApp).getNextStartedActivity();
        }
        return started.getComponent().getClassName();
    }

    @Test
    public void tokensSyncAndLocalQueriesGoThroughTheApp() throws Exception {
        ApiTestUtil.login(ApiTestUtil.authCode());
        String first = new SharedPrefIdentityCrendentialStore(mApp).get().getAccessToken();
        mBindings.requestAccessToken(mCallback);
        // Before any refresh, the module answers with the token that login stored.
        assertEquals(first, answer());
        mBindings.refreshAccessToken(mCallback);
        Object refreshed = answer();
        // A refresh must give a different token and also write it back to the credential store.
        assertNotEquals(first, refreshed);
        assertEquals(new SharedPrefIdentityCrendentialStore(mApp).get().getAccessToken(), refreshed);

        mBindings.triggerDataSync(mCallback);
        // A sync that succeeds answers with nothing in either slot.
        assertNull(answer());
        WritableNativeArray columns = new WritableNativeArray();
        columns.addAll(Arrays.asList("name", "display_order", "average_rating", "current_user_rating"));
        WritableNativeArray args = new WritableNativeArray();
        args.pushString("1");
        // Rows with list_id 1, ordered by display_order, starting at offset 0 with at most 2 rows;
        // the expected JSON has no current_user_rating key.
        mBindings.queryLocal("items", columns, "list_id=?", args, "display_order", 0, 2, mCallback);
        assertEquals("[{\"name\":\"Acme Robotics\",\"display_order\":1,\"average_rating\":0},"
                + "{\"name\":\"Blue Harbor Coffee\",\"display_order\":2,\"average_rating\":0}]", answer());
        // A later page; a value beyond 32 bits, such as a time in milliseconds
        columns.set(1, "display_order * 10000000000 AS ms");
        // Offset 1 and limit 1 leave only the second row, and 2 * 10000000000 = 20000000000 is
        // above the int range, so it must come through as a long.
        mBindings.queryLocal("items", columns, "list_id=?", args, "display_order", 1, 1, mCallback);
        assertEquals("[{\"name\":\"Blue Harbor Coffee\",\"ms\":20000000000,\"average_rating\":0}]", answer());

        // Logging out at the identity service forgets the tokens
        mBindings.logOut();
        assertEquals(OnboardingFlowActivity.class.getName(), started());
        // After logout the store holds no credentials.
        assertNull(new SharedPrefIdentityCrendentialStore(mApp).get());
        mBindings.requestAccessToken(mCallback);
        // Even without credentials, the request still answers with a string.
        assertTrue(answer() instanceof String);
        // identity_service_authentication is true in this app's resources: the v2 branch directly
        ReflectionHelpers.callInstanceMethod(new ReactSDKImpl(mApp), "logoutV2", ReflectionHelpers.ClassParameter.from(String.class, ""));
        assertEquals(OnboardingFlowActivity.class.getName(), started());
    }

    @Test
    public void eventUserRoutesConstantsAndMetricsForJs() throws Exception {
        // The android URL of the fifth grid in the stub event configuration is used below as a
        // plugin route.
        String plugin = ReactTestUtil.useEvent(ReactTestUtil.serverConfig()).getGrids().get(4).getAndroidUrl();
        // No user signed in: the other constants are still there
        assertEquals("#3F51B5", mBindings.getConstants().get("primaryColor"));
        StateManager.setUser(mApp, (User) ApiTestUtil.login(ApiTestUtil.authCode()));

        mBindings.getCurrentUser(mCallback);
        assertEquals("Moreau", ((Map<?, ?>) answer()).get("lastName"));
        mBindings.getCurrentEvent(mCallback);
        Map<?, ?> event = (Map<?, ?>) answer();
        assertEquals("1001", event.get("eventId"));
        assertEquals("WelreTor Expo 2027", event.get("name"));
        mBindings.getPrimaryColor(mCallback);
        assertEquals("#3F51B5", answer());
        Map<String, Object> constants = mBindings.getConstants();
        // The constants carry the same event map that getCurrentEvent answers with.
        assertEquals(event, constants.get("currentEvent"));
        assertEquals(mApp.getFilesDir().toString(), constants.get("bundleURL"));
        // The API root is the v2 URL with a trailing slash added.
        assertEquals(new ServiceInfo(mApp).getApiV2Url() + "/", constants.get("apiRootURL"));
        assertTrue(constants.get("configuration").toString().contains("ReactLandingPagesUrls"));

        mBindings.canOpenURL("tt://item/1", mCallback);
        // This scheme has no route, so the module answers false.
        assertEquals(false, answer());
        mBindings.openURL(plugin);
        assertEquals(ReactPluginFragmentActivity.class.getName(), started());

        WritableNativeMap metadata = new WritableNativeMap();
        metadata.putString("grid", "4");
        mBindings.logUserAction("a", metadata);
        mBindings.logCheckpoint("b", metadata);
        mBindings.logState("c", metadata);
        mBindings.logPageView("d", metadata);
        mBindings.logCardView("e", metadata);
        String metrics = "";
        // Joins every message logged under the "Metric" tag with ';', in logging order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Metric")) {
            metrics += item.msg + ";";
        }
        // Each call logs a kind word (action, checkpoint, state, view, impression), then its name,
        // then the metadata map.
        assertEquals("action a {grid=4};checkpoint b {grid=4};state c {grid=4};view d {grid=4};impression e {grid=4};", metrics);
    }
}
