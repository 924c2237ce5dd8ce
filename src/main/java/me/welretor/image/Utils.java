package me.welretor.image;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.google.gson.Gson;

import java.io.File;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.ui.phone.UrlFragmentActivity;
import me.welretor.ui.util.WebMicroAppHelper;

import org.apache.commons.lang3.StringUtils;

public class Utils {

    public static Gson createGsonParser() {
        return new Gson();
    }

    /**
     * The parser for the v2 API's JSON, which names fields in upper camel case.
     */
    public static Gson createV2GsonParser() {
        return ServerApi.GSON;
    }

    /**
     * The intent for a web link, read through its WebProperty (jssdk, useNativeApp,
     * externalBrowser, ddusebrowser=true).
     */
    public static Intent getIntentTypeForUrl(Context context, String url) {
        return getIntentTypeForWebProperty(context, new WebMicroAppHelper.WebProperty(url));
    }

    /**
     * A link meant for the browser or a native app goes to whatever app views it; any other
     * opens in the app's web screen.
     */
    public static Intent getIntentTypeForWebProperty(Context context, WebMicroAppHelper.WebProperty webProperty) {
        if (webProperty.useExternalBrowser || webProperty.openWithNativeApp) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(webProperty.url));
        }
        return UrlFragmentActivity.createIntent(context, webProperty.url);
    }

    public static void browseWebsite(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static Uri getFileProviderUriWithFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), file);
    }

    /**
     * The file URI of a media content URI; the content URI itself when the provider gives no
     * file path.
     */
    public static Uri getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    return Uri.fromFile(new File(cursor.getString(0)));
                }
            } finally {
                cursor.close();
            }
        }
        return contentUri;
    }

    /**
     * A Twitter handle ("@name" or "name") as its profile URL; a URL stays as it is.
     */
    public static String createTwitterProfileUrl(String twitter) {
        return twitter.startsWith("http") ? twitter : "https://twitter.com/" + StringUtils.removeStart(twitter, "@");
    }
}
