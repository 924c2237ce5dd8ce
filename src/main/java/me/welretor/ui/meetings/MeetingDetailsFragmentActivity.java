/*
 * Builds the intent that opens a meeting's details and supplies the pane shown by the tab activity
 * base.
 */
package me.welretor.ui.meetings;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * A plain screen: this feature is not part of the program.
 */
public class MeetingDetailsFragmentActivity extends TabFragmentActivity {

    /**
     * The meeting id travels under "ARGS" and fromRoute under "fromroute"; whatever reads them
     * back must use these exact keys.
     */
    public static Intent createIntent(Context context, String meetingId, boolean fromRoute) {
        Intent intent = new Intent(context, MeetingDetailsFragmentActivity.class);
        intent.putExtra("ARGS", meetingId);
        intent.putExtra("fromroute", fromRoute);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        return new Fragment();
    }
}
