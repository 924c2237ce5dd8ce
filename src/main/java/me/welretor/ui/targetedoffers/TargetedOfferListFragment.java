package me.welretor.ui.targetedoffers;

import me.welretor.ui.BaseFragment;

/**
 * A plain screen: this feature is not part of the program.
 */
public class TargetedOfferListFragment extends BaseFragment {
}
