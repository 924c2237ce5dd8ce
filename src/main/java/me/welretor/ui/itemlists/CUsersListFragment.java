package me.welretor.ui.itemlists;

import me.welretor.ui.BaseFragment;

/**
 * A plain screen: this feature is not part of the program.
 */
public class CUsersListFragment extends BaseFragment {
}
