package me.welretor.notifications;

import me.welretor.ui.BaseFragment;

/**
 * A plain screen: this feature is not part of the program.
 */
public class NotificationFragment extends BaseFragment {
}
