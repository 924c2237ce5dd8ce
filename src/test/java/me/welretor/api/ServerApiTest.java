/*
 * Takes one account through its whole server lifecycle against the local event server. It logs in,
 * downloads the event config, refreshes the tokens, checks that the replaced tokens are refused,
 * then logs out and checks that an authorized call fails. Every step reads or writes the
 * credentials in SharedPrefIdentityCrendentialStore, so the order matters: each call uses the
 * tokens an earlier step saved.
 */
package me.welretor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.app.ProgressDialog;

import com.android.volley.VolleyError;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import me.welretor.R;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.network.auth.IdentityCredentials;
import me.welretor.api.network.auth.IdentityRequestProgressDialogCallback;
import me.welretor.api.network.auth.IdentityTokenRefresher;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.api.services.ResponseException;
import me.welretor.model.Admin;
import me.welretor.model.User;
import me.welretor.util.CloudConfigFileManager;

@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void loginDownloadsConfigRefreshesAndLogsOut() throws Exception {
        // Login stores the credentials that every later step reads.
        User user = (User) ApiTestUtil.login(ApiTestUtil.authCode());
        assertEquals("Alex Moreau", user.createUserViewName());
        SharedPrefIdentityCrendentialStore store = new SharedPrefIdentityCrendentialStore(mApp);
        // Kept to compare against after the refresh, and to put the old tokens back later.
        IdentityCredentials first = store.get();

        final AtomicReference<Object> config = new AtomicReference<>();
        CloudConfigFileManager.downloadEventConfig(mApp, new NetworkRequestProgressDialogCallback<Admin>(mApp, R.string.logging_out) {
            @Override
            public void onResult(ApiResponse<Admin> response) {
                config.set(response.getData());
            }

            @Override
            public void onError(ResponseException exception) {
                config.set(exception);
            }
        });
        // await yields either an Admin or a ResponseException; the cast throws when the download
        // failed, which fails the test.
        assertEquals("WelreTor Expo 2027", ((Admin) ApiTestUtil.await(config)).getName());
        // The downloaded config is stored too, so getEventConfig reads it back with its five
        // grids.
        assertEquals(5, CloudConfigFileManager.getEventConfig(mApp).getGrids().size());

        // refreshToken runs synchronously here and writes the new token pair into the store.
        new IdentityTokenRefresher(store, new ServiceInfo(mApp)).refreshToken();
        assertNotEquals(first.getAccessToken(), store.get().getAccessToken());
        assertNotEquals(first.getRefreshToken(), store.get().getRefreshToken());
        // The old tokens are gone: a second refresh with them is refused
        IdentityCredentials current = store.get();
        // Puts the pre-refresh tokens back, so the next refresh sends them and must be answered
        // with HTTP 400.
        store.save(first);
        try {
            new IdentityTokenRefresher(store, new ServiceInfo(mApp)).refreshToken();
            fail();
        } catch (ResponseException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("HTTP 400"));
        }
        // Restores the valid tokens so that logout runs with a live session.
        store.save(current);

        final AtomicReference<Object> logout = new AtomicReference<>();
        ServerApi.logoutIS(new IdentityRequestProgressDialogCallback<String>(mApp, R.string.logging_out) {
            @Override
            public void handleResult(String result) {
                logout.set(result);
            }

            @Override
            public void handleError(VolleyError volleyError) {
                logout.set(volleyError);
            }
        });
        // The callback shows a progress dialog when the request starts and must dismiss it once
        // the result arrives.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(ApiTestUtil.await(logout) instanceof String);
        assertFalse(dialog.isShowing());
        // After logout an authorized call throws, and its message ends with HTTP 401.
        try {
            ServerApi.getEventConfig();
            fail();
        } catch (ResponseException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("HTTP 401"));
        }
    }
}
