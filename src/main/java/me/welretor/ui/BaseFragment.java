package me.welretor.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import me.welretor.analytics.MetricBuilder;

/**
 * Base of the app's fragments: action bar helpers for the host activity, view tracking on resume
 * and the back press hook the hosts ask first.
 */
public class BaseFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        trackFragmentView();
    }

    /**
     * Name of this screen in view metrics; null tracks nothing.
     */
    public String getViewTrackerConstant() {
        return null;
    }

    protected void trackFragmentView() {
        if (getViewTrackerConstant() != null) {
            MetricBuilder.create().setMetricType("view").setIdentifier(getViewTrackerConstant()).track();
        }
    }

    /**
     * Returns true when the fragment consumed the key, so the host does not handle it.
     */
    public boolean onBackButtonPressed(int keyCode) {
        return false;
    }

    public boolean changesToolbar() {
        return false;
    }

    public Intent getIntent() {
        return getActivity() == null ? null : getActivity().getIntent();
    }

    /**
     * A null title leaves the host's title as it is.
     */
    public void setActionBarTitle(String title) {
        if (title != null && getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    public void setDisplayShowTitleEnabled(boolean enabled) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(enabled);
        }
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    private ActionBar getSupportActionBar() {
        return getActivity() instanceof AppCompatActivity ? ((AppCompatActivity) getActivity()).getSupportActionBar() : null;
    }
}
