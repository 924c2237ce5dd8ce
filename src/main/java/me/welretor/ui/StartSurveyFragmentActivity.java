/*
 * A tabbed host screen started with a survey id under "ARGS" and an item id and an activity id
 * under their own extra keys; its pane is an empty Fragment that reads none of them.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * A plain screen: this feature is not part of the program.
 */
public class StartSurveyFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, String surveyId, String itemId, String activityId) {
        Intent intent = new Intent(context, StartSurveyFragmentActivity.class);
        intent.putExtra("ARGS", surveyId);
        intent.putExtra("itemid", itemId);
        intent.putExtra("activityid", activityId);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        return new Fragment();
    }
}
