package me.welretor.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.ArrayList;
import java.util.List;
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

/**
 * What a plugin's JS asks of the app, through DDReactBindingsModule and ReactSDKImpl.
 */
@RunWith(RobolectricTestRunner.class)
public class DDReactBindingsModuleTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final AtomicReference<Object[]> mAnswer = new AtomicReference<>();
    private final Callback mCallback = new Callback() {
        @Override
        public void invoke(Object... args) {
            // invoke(null) passes no array
            mAnswer.set(args == null ? new Object[1] : args);
        }
    };
    private final DDReactBindingsModule mBindings = (DDReactBindingsModule) new DDReactBindingPackage(new ReactSDKImpl(mApp), null)
            .createNativeModules(new ReactApplicationContext(mApp, null)).get(0);

    private Object[] answer() throws Exception {
        Object[] answer = ApiTestUtil.await(mAnswer);
        mAnswer.set(null);
        return answer;
    }

    private String token() {
        return new SharedPrefIdentityCrendentialStore(mApp).get().getAccessToken();
    }

    private void assertOnboardingStarted() throws Exception {
        AtomicReference<Intent> started = new AtomicReference<>();
        for (int i = 0; i < 500 && started.get() == null; i++) {
            started.set(shadowOf(mApp).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(OnboardingFlowActivity.class.getName(), started.get().getComponent().getClassName());
    }

    @Test
    public void tokensSyncAndLocalQueriesGoThroughTheApp() throws Exception {
        ApiTestUtil.login(ApiTestUtil.authCode());
        String first = token();
        mBindings.requestAccessToken(mCallback);
        assertEquals(first, answer()[1]);
        mBindings.refreshAccessToken(mCallback);
        Object[] refreshed = answer();
        assertNull(refreshed[0]);
        assertNotEquals(first, refreshed[1]);
        assertEquals(token(), refreshed[1]);

        mBindings.triggerDataSync(mCallback);
        assertNull(answer()[0]);
        WritableNativeArray columns = new WritableNativeArray();
        for (String column : new String[]{"name", "display_order", "average_rating", "current_user_rating"}) {
            columns.pushString(column);
        }
        WritableNativeArray args = new WritableNativeArray();
        args.pushString("1");
        mBindings.queryLocal("items", columns, "list_id=?", args, "display_order", 0, 2, mCallback);
        assertEquals("[{\"name\":\"Acme Robotics\",\"display_order\":1,\"average_rating\":0},"
                + "{\"name\":\"Blue Harbor Coffee\",\"display_order\":2,\"average_rating\":0}]", answer()[1]);

        // Logging out at the identity service forgets the tokens
        mBindings.logOut();
        assertOnboardingStarted();
        assertNull(new SharedPrefIdentityCrendentialStore(mApp).get());
        mBindings.requestAccessToken(mCallback);
        Object[] refused = answer();
        assertNotNull(refused[0]);
        assertNull(refused[1]);
    }

    @Test
    public void v2LogOutStartsOnboarding() throws Exception {
        // identity_service_authentication is true in this app's resources: the v2 branch directly
        ReflectionHelpers.callInstanceMethod(new ReactSDKImpl(mApp), "logoutV2", ReflectionHelpers.ClassParameter.from(String.class, ""));
        assertOnboardingStarted();
    }

    @Test
    public void eventUserRoutesConstantsAndMetricsForJs() throws Exception {
        ReactTestUtil.useServerEvent();
        StateManager.setUser(mApp, (User) ApiTestUtil.login(ApiTestUtil.authCode()));

        mBindings.getCurrentUser(mCallback);
        assertEquals("Moreau", ((Map<?, ?>) answer()[1]).get("lastName"));
        mBindings.getCurrentEvent(mCallback);
        Map<?, ?> event = (Map<?, ?>) answer()[1];
        assertEquals("1001", event.get("eventId"));
        assertEquals("WelreTor Expo 2027", event.get("name"));
        mBindings.getPrimaryColor(mCallback);
        assertEquals("#3F51B5", answer()[1]);
        Map<String, Object> constants = mBindings.getConstants();
        assertEquals(event, constants.get("currentEvent"));
        assertEquals(mApp.getFilesDir().toString(), constants.get("bundleURL"));
        assertEquals(new ServiceInfo(mApp).getApiV2Url() + "/", constants.get("apiRootURL"));
        assertTrue((String) constants.get("configuration"), ((String) constants.get("configuration")).contains("ReactLandingPagesUrls"));

        mBindings.canOpenURL("dd://poll/p", mCallback);
        assertEquals(true, answer()[1]);
        mBindings.canOpenURL("tt://item/1", mCallback);
        assertEquals(false, answer()[1]);
        String plugin = ReactTestUtil.useServerEvent().getGrids().get(4).getAndroidUrl();
        mBindings.openURL(plugin);
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(ReactPluginFragmentActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        WritableNativeMap metadata = new WritableNativeMap();
        metadata.putString("grid", "4");
        mBindings.logUserAction("open", metadata);
        mBindings.logCheckpoint("paid", metadata);
        mBindings.logState("idle", metadata);
        mBindings.logPageView("home", metadata);
        mBindings.logCardView("card", metadata);
        List<String> metrics = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Metric")) {
            metrics.add(item.msg);
        }
        assertEquals(List.of("action open {grid=4}", "checkpoint paid {grid=4}", "state idle {grid=4}",
                "view home {grid=4}", "impression card {grid=4}"), metrics);
    }
}
