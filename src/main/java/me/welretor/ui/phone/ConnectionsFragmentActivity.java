/*
 * Builds the intent that opens a user's connections and gives the tab activity base its pane.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * A plain screen: this feature is not part of the program.
 */
public class ConnectionsFragmentActivity extends TabFragmentActivity {

    /**
     * Note the argument order: user id first, then context. The id is stored under ARGS with no
     * check for null.
     */
    public static Intent createConnectionsActivityIntent(String userId, Context context) {
        Intent intent = new Intent(context, ConnectionsFragmentActivity.class);
        intent.putExtra("ARGS", userId);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        return new Fragment();
    }
}
