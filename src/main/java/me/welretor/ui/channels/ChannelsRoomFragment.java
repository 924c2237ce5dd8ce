package me.welretor.ui.channels;

import me.welretor.ui.BaseFragment;

/**
 * A plain screen: this feature is not part of the program.
 */
public class ChannelsRoomFragment extends BaseFragment {
}
