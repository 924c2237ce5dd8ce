package me.welretor.ui.agenda;

import me.welretor.ui.BaseFragment;

/**
 * A plain screen: this feature is not part of the program.
 */
public class AgendaViewFragment extends BaseFragment {
}
