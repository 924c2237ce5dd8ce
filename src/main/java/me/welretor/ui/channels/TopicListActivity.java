package me.welretor.ui.channels;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * A plain screen: this feature is not part of the program.
 */
public class TopicListActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, TopicListActivity.class);
    }

    @Override
    protected Fragment onCreatePane() {
        return new Fragment();
    }
}
