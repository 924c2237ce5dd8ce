package me.welretor.db.tables;

import android.net.Uri;

public class FilterTable extends BaseDatabaseTable {

    public static final String PATH_FILTER = "filter";

    /**
     * The filter groups of a list, one row per group.
     */
    public static Uri buildFilterByListID(String listId) {
        return BASE_CONTENT_URI.buildUpon().appendPath(PATH_FILTER).appendPath("list").appendPath(listId).build();
    }
}
