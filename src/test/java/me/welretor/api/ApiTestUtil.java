package me.welretor.api;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.android.volley.VolleyError;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

import me.welretor.R;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.network.auth.IdentityRequestProgressDialogCallback;
import me.welretor.eventserver.EventServer;
import me.welretor.model.User;

/**
 * Signs in at the server stand-in as WebOAuthActivity's page would, and waits for answers on
 * the main looper.
 */
public class ApiTestUtil {

    public static String authCode() throws Exception {
        EventServer.ensureStarted();
        Context context = RuntimeEnvironment.getApplication();
        ServiceInfo info = new ServiceInfo(context);
        HttpURLConnection connection = (HttpURLConnection) new URL(info.getIdentityUrl()
                + context.getString(R.string.sso_url_IS, info.getIdentityIdentifier())
                + "redirect_uri=" + context.getString(R.string.sso_url_IS_redirect_uri)).openConnection();
        connection.setInstanceFollowRedirects(false);
        return Uri.parse(connection.getHeaderField("Location")).getQueryParameter("code");
    }

    /**
     * @return the user, or the error when the login failed
     */
    public static Object login(String code) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        ServerApi.loginWithAuthCode(code, new IdentityRequestProgressDialogCallback<User>(RuntimeEnvironment.getApplication(), R.string.logging_out) {
            @Override
            public void handleResult(User user) {
                result.set(user);
            }

            @Override
            public void handleError(VolleyError volleyError) {
                result.set(volleyError);
            }
        });
        return await(result);
    }

    public static <T> T await(AtomicReference<T> result) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }
}
