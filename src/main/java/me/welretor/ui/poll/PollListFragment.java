package me.welretor.ui.poll;

import me.welretor.ui.BaseFragment;

/**
 * A plain screen: this feature is not part of the program.
 */
public class PollListFragment extends BaseFragment {
}
