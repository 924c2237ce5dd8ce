/*
 * Builds the intent for a list of items with descriptions and supplies the pane shown by the tab
 * activity base.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.model.ListConfig;

/**
 * A plain screen: this feature is not part of the program.
 */
public class ItemsWithDescriptionFragmentActivity extends TabFragmentActivity {

    /**
     * The ListConfig object itself is put as an extra under ARGS, and the title under TITLE; both
     * may be null.
     */
    public static Intent createIntent(Context context, ListConfig listConfig, String title) {
        Intent intent = new Intent(context, ItemsWithDescriptionFragmentActivity.class);
        intent.putExtra("ARGS", listConfig);
        intent.putExtra("TITLE", title);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        return new Fragment();
    }
}
