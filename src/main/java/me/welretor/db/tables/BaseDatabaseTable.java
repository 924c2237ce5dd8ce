/*
 * Builds the provider's base content uri from the provider_authority string resource, read through
 * the application instance when the class loads. The table classes extend it and build their uris
 * from it.
 */
package me.welretor.db.tables;

import android.content.res.Resources;
import android.net.Uri;

import me.welretor.R;
import me.welretor.WelreTorApplication;

public class BaseDatabaseTable {

    protected static final Resources resources = WelreTorApplication.getInstance().getResources();

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + resources.getString(R.string.provider_authority));
}
