package me.welretor.ui.phone;

import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.photofeed.PhotoFeedFragment;

/**
 * A plain screen: this feature is not part of the program.
 */
public class PhotoFeedFragmentActivity extends TabFragmentActivity {

    @Override
    protected Fragment onCreatePane() {
        return new PhotoFeedFragment();
    }
}
