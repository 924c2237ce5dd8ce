package me.welretor.db.tables;

import android.net.Uri;

public class SurveyTable extends BaseDatabaseTable {

    public static final String PATH_SURVEYS = "surveys";

    /**
     * The surveys referenced by an item, joined with their survey_reference row.
     */
    public static Uri buildSurveysForItemIdUri(String itemId) {
        return BASE_CONTENT_URI.buildUpon().appendPath(PATH_SURVEYS).appendPath("item").appendPath(itemId).build();
    }
}
