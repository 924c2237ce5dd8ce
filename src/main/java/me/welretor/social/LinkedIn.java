/*
 * Turns the redirect url of LinkedIn's OAuth flow into a result intent for the caller. The
 * redirect's code becomes the token extra, together with the mode and whether to save the user. An
 * error parameter, or a state that does not match WebOAuthActivity.STATE_CODE, yields a null
 * result instead.
 */
package me.welretor.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import me.welretor.WebOAuthActivity;

/**
 * Reads LinkedIn's OAuth callback; the event server exchanges the code it carries.
 */
public class LinkedIn {

    private final LoginCallback mCallback;
    /**
     * False unless setSaveUser is called; it is read only inside processResult, so it must be set
     * before the redirect is processed.
     */
    private boolean mSaveUser;

    public interface LoginCallback {
        /**
         * @param linkedInIntent the result, or null when the login failed
         */
        void onResult(Intent linkedInIntent);
    }

    public LinkedIn(Activity activity, LoginCallback callback) {
        mCallback = callback;
    }

    public void setSaveUser(boolean saveUser) {
        mSaveUser = saveUser;
    }

    public void processResult(String url) {
        Uri uri = Uri.parse(url);
        String code = uri.getQueryParameter("code");
        String state = uri.getQueryParameter("state");
        String error = uri.getQueryParameter("error");
        // A missing state counts as a mismatch. For "...?code=abc&state=S" with S equal to
        // STATE_CODE and no error, an intent carrying "abc" is returned.
        if (error != null || !WebOAuthActivity.STATE_CODE.equals(state)) {
            mCallback.onResult(null);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(WebOAuthActivity.INTENT_ARG_MODE, WebOAuthActivity.MODE_LINKEDIN);
        // With no error and the right state, a redirect without a code still yields an intent,
        // whose token extra is null.
        intent.putExtra(WebOAuthActivity.INTENT_RESULT_TOKEN, code);
        intent.putExtra(WebOAuthActivity.INTENT_ARG_LINKEDIN_SAVE_USER, mSaveUser);
        mCallback.onResult(intent);
    }
}
