/*
 * Builds the intent for one poll and supplies the pane that the tab activity base shows.
 */
package me.welretor.ui.poll;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * A plain screen: this feature is not part of the program.
 */
public class PollFragmentActivity extends TabFragmentActivity {

    /**
     * The poll id travels under ARGS, with no check for null or empty.
     */
    public static Intent createIntent(Context context, String pollId) {
        Intent intent = new Intent(context, PollFragmentActivity.class);
        intent.putExtra("ARGS", pollId);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        return new Fragment();
    }
}
