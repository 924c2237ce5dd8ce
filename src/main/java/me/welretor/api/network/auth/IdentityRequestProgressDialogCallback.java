/*
 * Acts as both Volley listeners for an identity request. onStart shows a non-cancelable progress
 * dialog, and whichever of onResponse or onErrorResponse Volley calls dismisses the dialog before
 * passing on to handleResult or handleError.
 */
package me.welretor.api.network.auth;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Answer of an identity service request (Volley delivers it on the main thread); shows its
 * message while the request runs.
 */
public abstract class IdentityRequestProgressDialogCallback<T> implements Response.Listener<T>, Response.ErrorListener {

    private final ProgressDialog mProgressDialog;

    public IdentityRequestProgressDialogCallback(Context context, int messageId) {
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(context.getString(messageId));
        mProgressDialog.setCancelable(false);
    }

    public void onStart() {
        mProgressDialog.show();
    }

    @Override
    public void onResponse(T result) {
        mProgressDialog.dismiss();
        handleResult(result);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        mProgressDialog.dismiss();
        handleError(error);
    }

    public abstract void handleResult(T result);

    /**
     * Receives Volley's error unchanged, e.g. the ParseError that ServerApi.loginWithAuthCode
     * produces when the token answer cannot be read.
     */
    public abstract void handleError(VolleyError volleyError);
}
