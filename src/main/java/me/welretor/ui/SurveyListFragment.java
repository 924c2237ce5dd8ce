package me.welretor.ui;

/**
 * A plain screen: this feature is not part of the program.
 */
public class SurveyListFragment extends BaseFragment {
}
