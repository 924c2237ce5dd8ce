package me.welretor.ui.photofeed;

import me.welretor.ui.BaseFragment;

/**
 * A plain screen: this feature is not part of the program.
 */
public class PhotoFeedFragment extends BaseFragment {
}
