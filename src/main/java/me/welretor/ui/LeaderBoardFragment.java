package me.welretor.ui;

/**
 * A plain screen: this feature is not part of the program.
 */
public class LeaderBoardFragment extends BaseFragment {
}
