package me.welretor.ui.user.profilev2;

import me.welretor.ui.BaseFragment;

/**
 * A plain screen: this feature is not part of the program.
 */
public class ProfileV2Fragment extends BaseFragment {
}
