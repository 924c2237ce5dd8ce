package me.welretor.ui.bookmarks;

import me.welretor.ui.BaseFragment;

/**
 * A plain screen: this feature is not part of the program.
 */
public class BookmarksListFragment extends BaseFragment {
}
