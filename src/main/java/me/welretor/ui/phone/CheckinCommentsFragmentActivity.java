/*
 * Builds the intent for a check-in's comments screen and supplies the pane that the tab activity
 * base shows.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * A plain screen: this feature is not part of the program.
 */
public class CheckinCommentsFragmentActivity extends TabFragmentActivity {

    /**
     * Four extras under lower-case keys: itemid, activityid, userid and showkeyboard. Readers must
     * use the same keys, and any id may be null, since none is checked.
     */
    public static Intent createIntent(Context context, String itemId, String activityId, String userId, boolean showKeyboard) {
        Intent intent = new Intent(context, CheckinCommentsFragmentActivity.class);
        intent.putExtra("itemid", itemId);
        intent.putExtra("activityid", activityId);
        intent.putExtra("userid", userId);
        intent.putExtra("showkeyboard", showKeyboard);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        return new Fragment();
    }
}
