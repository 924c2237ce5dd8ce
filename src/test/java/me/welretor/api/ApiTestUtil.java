/*
 * Blocking helpers for the API tests. authCode asks the identity server for a sign-in code, login
 * trades that code for a user, and sync runs the data dump. Each asynchronous call is made
 * blocking by await, which pumps the main looper until a result appears. Tests that need an
 * authorized dump call authCode and login before sync, because sync uses the credentials that
 * login stores.
 */
package me.welretor.api;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.android.volley.VolleyError;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

import me.welretor.R;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.model.v2.services.DataDumpFetcher;
import me.welretor.api.network.auth.IdentityRequestProgressDialogCallback;
import me.welretor.eventserver.EventServer;
import me.welretor.model.User;
import me.welretor.ui.SyncStatusUpdaterFragment;

/**
 * Signs in at the server stand-in as WebOAuthActivity's page would, syncs the event's data as the
 * launcher does, and waits for answers on the main looper.
 */
public class ApiTestUtil {

    /**
     * Starts the local EventServer and builds the sign-in URL from ServiceInfo and string
     * resources. It then reads the code query parameter from the Location header of the server's
     * redirect.
     */
    public static String authCode() throws Exception {
        EventServer.ensureStarted();
        Context context = RuntimeEnvironment.getApplication();
        ServiceInfo info = new ServiceInfo(context);
        HttpURLConnection connection = (HttpURLConnection) new URL(info.getIdentityUrl()
                + context.getString(R.string.sso_url_IS, info.getIdentityIdentifier())
                + "redirect_uri=" + context.getString(R.string.sso_url_IS_redirect_uri)).openConnection();
        // Without this the connection would follow the redirect, and the Location header of the
        // first answer would no longer be readable.
        connection.setInstanceFollowRedirects(false);
        return Uri.parse(connection.getHeaderField("Location")).getQueryParameter("code");
    }

    /**
     * @return the user, or the error when the login failed
     */
    public static Object login(String code) throws Exception {
        // Holds either the User or the VolleyError; await stops at the first non-null value, so
        // both outcomes end the wait.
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

    /**
     * @return the sync's callbacks in order: "running", then "success" or "error: " and the error
     */
    public static List<String> sync() throws Exception {
        // Filled in callback order. The outcome is appended only after await returns, so it is
        // always the last entry, and it is null if the deadline passed.
        final List<String> calls = new ArrayList<>();
        final AtomicReference<String> done = new AtomicReference<>();
        DataDumpFetcher.fetchDump(new SyncStatusUpdaterFragment.OnFinishedCallback() {
            @Override
            public void onSuccess(Bundle resultData) {
                done.set("success");
            }

            @Override
            public void onError(Bundle resultData) {
                done.set("error: " + resultData.getString(DataDumpFetcher.RESULT_ERROR));
            }

            @Override
            public void onRunning() {
                calls.add("running");
            }
        });
        calls.add(await(done));
        return calls;
    }

    /**
     * Polls every 10 ms for up to 15000 ms, idling the main looper each round so callbacks posted
     * there can run. It returns null when nothing arrives before the deadline. For example, a
     * reply taking 200 ms ends the loop after about 20 rounds.
     */
    public static <T> T await(AtomicReference<T> result) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }
}
