/*
 * Builds the uri BASE_CONTENT_URI/activity_group once, when the class loads.
 */
package me.welretor.db.tables;

import android.net.Uri;

public class ActivityGroupTable extends BaseDatabaseTable {

    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("activity_group").build();
}
