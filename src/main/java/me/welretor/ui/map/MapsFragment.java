package me.welretor.ui.map;

import me.welretor.ui.BaseFragment;

/**
 * A plain screen: this feature is not part of the program.
 */
public class MapsFragment extends BaseFragment {
}
