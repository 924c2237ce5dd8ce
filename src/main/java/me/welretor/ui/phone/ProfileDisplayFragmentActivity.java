/*
 * Builds intents for a user's profile screen and supplies the pane for the tab activity base.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * A plain screen: this feature is not part of the program.
 */
public class ProfileDisplayFragmentActivity extends TabFragmentActivity {

    /**
     * Delegates with a null activity id, so the activityid extra is present in every intent,
     * though possibly null.
     */
    public static Intent createProfileActivityIntent(String userId, Context context) {
        return createProfileActivityIntent(userId, context, null);
    }

    /**
     * The user id goes under ARGS and the activity id under the lower-case key activityid.
     */
    public static Intent createProfileActivityIntent(String userId, Context context, String activityId) {
        Intent intent = new Intent(context, ProfileDisplayFragmentActivity.class);
        intent.putExtra("ARGS", userId);
        intent.putExtra("activityid", activityId);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        return new Fragment();
    }
}
