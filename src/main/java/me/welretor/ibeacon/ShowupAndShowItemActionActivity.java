/*
 * Starts through createIntent, which puts the item id under the "ARGS" extra, and shows an empty
 * Fragment as its only pane. Nothing here reads that extra back.
 */
package me.welretor.ibeacon;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * A plain screen: this feature is not part of the program.
 */
public class ShowupAndShowItemActionActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, String itemId) {
        Intent intent = new Intent(context, ShowupAndShowItemActionActivity.class);
        intent.putExtra("ARGS", itemId);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        // Each call returns a new empty fragment.
        return new Fragment();
    }
}
