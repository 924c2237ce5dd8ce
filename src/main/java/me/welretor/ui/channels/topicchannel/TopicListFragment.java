package me.welretor.ui.channels.topicchannel;

import me.welretor.ui.BaseFragment;

/**
 * A plain screen: this feature is not part of the program.
 */
public class TopicListFragment extends BaseFragment {
}
