/*
 * Opens this activity through an intent that carries a room id, and shows an empty fragment as its
 * pane.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * A plain screen: this feature is not part of the program.
 */
public class MessagingActivity extends TabFragmentActivity {

    public static Intent createIntentChannelRoom(Context context, String roomId) {
        Intent intent = new Intent(context, MessagingActivity.class);
        // The room id travels under the extra key "ARGS", the same key MapsActivity uses for its
        // map id.
        intent.putExtra("ARGS", roomId);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        return new Fragment();
    }
}
