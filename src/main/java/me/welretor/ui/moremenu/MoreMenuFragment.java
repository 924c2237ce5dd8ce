package me.welretor.ui.moremenu;

import me.welretor.ui.BaseFragment;

/**
 * A plain screen: this feature is not part of the program.
 */
public class MoreMenuFragment extends BaseFragment {
}
