/*
 * A tabbed host screen started with a hashtag under the "ARGS" extra; the pane it shows is an
 * empty Fragment, so the hashtag is not read here.
 */
package me.welretor.ui.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * A plain screen: this feature is not part of the program.
 */
public class HashtagFeedFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, String hashtag) {
        Intent intent = new Intent(context, HashtagFeedFragmentActivity.class);
        intent.putExtra("ARGS", hashtag);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        return new Fragment();
    }
}
