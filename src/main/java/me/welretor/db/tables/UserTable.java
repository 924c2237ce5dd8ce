/*
 * Builds user uris: BASE_CONTENT_URI/user for all users, with the user id appended for one, for
 * example user/abc.
 */
package me.welretor.db.tables;

import android.net.Uri;

public class UserTable extends BaseDatabaseTable {

    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("user").build();

    public static Uri buildGetByUserId(String userId) {
        return CONTENT_URI.buildUpon().appendPath(userId).build();
    }
}
