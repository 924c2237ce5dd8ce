/*
 * A chain of steps driven by proceed(). Each step calls proceed() again when it finishes, and
 * proceed() re-checks stored state to start the first step still due. Login and landing pages run
 * as activities for result. onActivityResult sends a login result to signIn, which stores the user
 * and re-enters proceed(), and sends any other success straight to proceed(). The download has two
 * stages, the event config and then the data dump, and only the dump's success marks the assets as
 * downloaded.
 */
package me.welretor.ui.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.Date;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WebOAuthActivity;
import me.welretor.activity.MainTabActivity;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.services.DataDumpFetcher;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.network.auth.IdentityRequestProgressDialogCallback;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.api.services.ResponseException;
import me.welretor.model.Admin;
import me.welretor.model.User;
import me.welretor.ui.SyncStatusUpdaterFragment;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.LandingPagesManager;

/**
 * The launcher. Takes the user through each step still to do: login, the event's download, the
 * landing pages when due, then the main screen.
 */
public class OnboardingFlowActivity extends AppCompatActivity {
    /**
     * The two request codes tell the result-returning steps apart; onActivityResult compares only
     * REQUEST_LOGIN, so every other OK result goes on to proceed().
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_LANDING_PAGES = 2;
    /**
     * Shows failure messages and the download status; it is cleared once the download succeeds.
     */
    private TextView mStatusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_flow);
        mStatusView = (TextView) findViewById(R.id.onboarding_status);
        // Only on a fresh start: after recreation, a launched login or landing screen still
        // returns its result to onActivityResult, so running proceed() again would start a
        // duplicate step.
        if (savedInstanceState == null) {
            proceed();
        }
    }

    /**
     * The checks run in a fixed order, each one guarding the next. No stored credentials means
     * login. Credentials without downloaded assets means download. Then the landing pages run if
     * they are due; otherwise the main screen opens.
     */
    private void proceed() {
        if (new SharedPrefIdentityCrendentialStore(this).get() == null) {
            startActivityForResult(WebOAuthActivity.createIntent(this, WebOAuthActivity.MODE_SSO_IS), REQUEST_LOGIN);
        } else if (!StateManager.isAssetsDownloaded(this)) {
            downloadEvent();
        } else if (LandingPagesManager.INST.shouldShowLandingPages(this)) {
            startActivityForResult(new Intent(this, LandingPagesActivity.class), REQUEST_LANDING_PAGES);
        } else {
            startActivity(new Intent(this, MainTabActivity.class));
            // Finishing takes the launcher off the back stack, so back from the main screen does
            // not return here.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result from either request ends the flow; this check comes first, so data is
        // only read after a success.
        if (resultCode != RESULT_OK) {
            // The user left the login or the landing pages
            finish();
        } else if (requestCode == REQUEST_LOGIN) {
            // The auth code is read from the returned intent; signIn is asynchronous and resumes
            // the flow from its callback.
            signIn(data.getStringExtra(WebOAuthActivity.INTENT_RESULT_IS_AUTH_CODE));
        } else {
            // After the landing pages, proceed() asks shouldShowLandingPages again, so the flow
            // moves on only if that now returns false.
            proceed();
        }
    }

    /**
     * Exchanges the identity service's auth code; the credentials are stored, the user kept.
     */
    private void signIn(String authCode) {
        ServerApi.loginWithAuthCode(authCode, new IdentityRequestProgressDialogCallback<User>(this, R.string.Signing_in_ellipsis) {
            @Override
            public void handleResult(User user) {
                // The user is stored before proceed(), which itself checks only the credential
                // store.
                StateManager.setUser(OnboardingFlowActivity.this, user);
                proceed();
            }

            @Override
            public void handleError(VolleyError volleyError) {
                // On failure the flow stops on this screen with the message, and nothing calls
                // proceed() again.
                onFailure(R.string.Could_not_sign_in, volleyError);
            }
        });
    }

    /**
     * The config response is held by the inner callback until the dump finishes, so a failed dump
     * writes none of the event state.
     */
    private void downloadEvent() {
        CloudConfigFileManager.downloadEventConfig(this, new NetworkRequestProgressDialogCallback<Admin>(this, R.string.Downloading_event_ellipsis) {
            @Override
            public void onResult(final ApiResponse<Admin> response) {
                mStatusView.setText(R.string.Downloading_event_ellipsis);
                DataDumpFetcher.fetchDump(new SyncStatusUpdaterFragment.OnFinishedCallback() {
                    @Override
                    public void onSuccess(Bundle resultData) {
                        // Event id, config date and the downloaded flag are written only after
                        // both stages succeed, so an interrupted download leaves
                        // isAssetsDownloaded false and the next proceed() downloads again.
                        Admin eventConfig = response.getData();
                        StateManager.setCurrentEvent(OnboardingFlowActivity.this, eventConfig.getId());
                        StateManager.setUpdatedConfigDate(OnboardingFlowActivity.this, new Date());
                        // The downloaded flag is saved together with the current bundle id.
                        StateManager.setAssetsDownloaded(OnboardingFlowActivity.this, true, StateManager.getBundleId(OnboardingFlowActivity.this));
                        mStatusView.setText(null);
                        // With the assets now marked, proceed() moves on to the landing pages or
                        // the main screen.
                        proceed();
                    }

                    @Override
                    public void onError(Bundle resultData) {
                        // The dump's error carries no exception, so only the message is logged.
                        onFailure(R.string.Could_not_download_the_event, null);
                    }

                    @Override
                    public void onRunning() {
                    }
                });
            }

            @Override
            public void onError(ResponseException exception) {
                onFailure(R.string.Could_not_download_the_event, exception);
            }
        });
    }

    /**
     * Logs the message text with the exception, which may be null, and shows the same message in
     * the status view.
     */
    private void onFailure(int messageId, Exception exception) {
        DDLog.e(getString(messageId), exception);
        mStatusView.setText(messageId);
    }
}
