package me.welretor.ui.attendeebadge;

import me.welretor.ui.BaseFragment;

/**
 * A plain screen: this feature is not part of the program.
 */
public class AttendeeBadgeFragment extends BaseFragment {
}
