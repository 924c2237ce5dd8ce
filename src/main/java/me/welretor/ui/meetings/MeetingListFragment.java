package me.welretor.ui.meetings;

import me.welretor.ui.BaseFragment;

/**
 * A plain screen: this feature is not part of the program.
 */
public class MeetingListFragment extends BaseFragment {
}
