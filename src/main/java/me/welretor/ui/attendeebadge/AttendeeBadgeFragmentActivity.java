/*
 * A tabbed host screen started with a url under the "ARGS" extra; its pane is a new
 * AttendeeBadgeFragment, which adds nothing to the base fragment.
 */
package me.welretor.ui.attendeebadge;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * A plain screen: this feature is not part of the program.
 */
public class AttendeeBadgeFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, AttendeeBadgeFragmentActivity.class);
        intent.putExtra("ARGS", url);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        return new AttendeeBadgeFragment();
    }
}
