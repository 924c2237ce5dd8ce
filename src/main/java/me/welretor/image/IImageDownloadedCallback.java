/*
 * Callback with a single method that is handed the Uri of a downloaded image.
 */
package me.welretor.image;

import android.net.Uri;

public interface IImageDownloadedCallback {
    void imageDownloaded(Uri uri);
}
