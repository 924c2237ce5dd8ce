/*
 * Pairs a non-cancelable progress dialog with the outcome of a ServerApi.call: onStart shows the
 * dialog before the work starts, and deliver dismisses it and then calls onResult or onError.
 */
package me.welretor.api.network;

import android.app.ProgressDialog;
import android.content.Context;

import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.services.ResponseException;

/**
 * Answer of a v2 API call, given on the main thread; shows its message while the call runs.
 */
public abstract class NetworkRequestProgressDialogCallback<T> {

    private final ProgressDialog mProgressDialog;

    public NetworkRequestProgressDialogCallback(Context context, int messageId) {
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(context.getString(messageId));
        mProgressDialog.setCancelable(false);
    }

    public void onStart() {
        mProgressDialog.show();
    }

    public void deliver(ApiResponse<T> response, ResponseException exception) {
        mProgressDialog.dismiss();
        // ServerApi.call passes exactly one of the two as non-null, so exactly one handler runs.
        if (exception == null) {
            onResult(response);
        } else {
            onError(exception);
        }
    }

    public abstract void onResult(ApiResponse<T> response);

    public abstract void onError(ResponseException exception);
}
