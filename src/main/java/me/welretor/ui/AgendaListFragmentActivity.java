/*
 * A tabbed host screen whose intent carries a list id under the "ARGS" extra; its pane is an empty
 * Fragment, so the id is not read by the code here.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * A plain screen: this feature is not part of the program.
 */
public class AgendaListFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, String listId) {
        Intent intent = new Intent(context, AgendaListFragmentActivity.class);
        intent.putExtra("ARGS", listId);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        return new Fragment();
    }
}
