/*
 * Copies an image from a content uri into a new file in the app's cache directory on a background
 * thread, with a progress dialog open meanwhile. onPreExecute shows the dialog, doInBackground
 * copies the image and returns the file's uri or null, and onPostExecute closes the dialog and
 * then either toasts or calls the callback. setImageDownloadedCallback must be called before
 * execute for the result to reach anyone.
 */
package me.welretor.image;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import me.welretor.R;
import me.welretor.util.DDLog;

import org.apache.commons.io.FileUtils;

/**
 * Copies an image that a provider serves from elsewhere into a local cache file, showing the
 * given message meanwhile, and hands the file's URI to the callback. A failure toasts instead.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Uri> {
    private final Context mContext;
    private final ProgressDialog mProgressDialog;
    /**
     * Optional: when it is null, a successful copy is dropped without notice.
     */
    private IImageDownloadedCallback mCallback;

    public DownloadImageTask(Context context, String message) {
        mContext = context;
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(message);
    }

    public void setImageDownloadedCallback(IImageDownloadedCallback callback) {
        mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground starts, so the dialog is visible for the
        // whole copy.
        mProgressDialog.show();
    }

    @Override
    protected Uri doInBackground(String... uris) {
        try {
            // createTempFile picks a unique name such as image12345.jpg in the cache directory, so
            // repeated downloads never overwrite each other.
            File file = File.createTempFile("image", ".jpg", mContext.getCacheDir());
            // Only the first argument is read. copyInputStreamToFile closes the input stream once
            // the copy ends.
            FileUtils.copyInputStreamToFile(mContext.getContentResolver().openInputStream(Uri.parse(uris[0])), file);
            return Uri.fromFile(file);
        } catch (IOException | RuntimeException e) {
            DDLog.e("Could not download image " + uris[0], e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Uri uri) {
        // The dialog is dismissed before the branches, so it closes on both failure and success.
        mProgressDialog.dismiss();
        if (uri == null) {
            Toast.makeText(mContext, R.string.could_not_retrieve_photo, Toast.LENGTH_SHORT).show();
        } else if (mCallback != null) {
            mCallback.imageDownloaded(uri);
        }
    }
}
