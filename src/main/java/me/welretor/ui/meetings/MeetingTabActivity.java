package me.welretor.ui.meetings;

import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * A plain screen: this feature is not part of the program.
 */
public class MeetingTabActivity extends TabFragmentActivity {

    @Override
    protected Fragment onCreatePane() {
        return new Fragment();
    }
}
