/*
 * Builds the event's main screen from the event config: onCreate turns each grid into a MicroApp
 * and a bottom-bar entry whose click calls openMicroApp with the entry's index, so mMicroApps and
 * the children of mEntries line up by position. openMicroApp starts activity micro apps, and swaps
 * fragment ones into the content area and records them in mSelected. setSelected mirrors mSelected
 * onto the entries and resetToolbar uses it for the title. Back presses go to the shown fragment
 * before the activity.
 */
package me.welretor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;

import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.model.Admin;
import me.welretor.model.Grid;
import me.welretor.reactsdk.ReactPluginFragment;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.MicroApp;
import me.welretor.ui.util.MicroAppBuilder;

/**
 * The event's main screen: one bottom-bar entry per grid of the event config. A fragment micro
 * app is shown above the bar, an activity one is started.
 */
public class MainTabActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler {
    private static final String STATE_SELECTED = "STATE_SELECTED";
    private final List<MicroApp> mMicroApps = new ArrayList<>();
    private View mBottomBar;
    private ViewGroup mEntries;
    /**
     * -1 means no fragment micro app has been shown: no entry is marked selected and resetToolbar
     * leaves the title alone.
     */
    private int mSelected = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        mBottomBar = findViewById(R.id.main_tab_bottom_bar);
        mEntries = findViewById(R.id.main_tab_entries);

        // The loop below calls getGrids on this result directly, so this screen needs the event
        // config to be on the device already.
        Admin eventConfig = EventConfigManager.getInstance(this).getEventConfig();
        int first = -1;
        for (Grid grid : eventConfig.getGrids()) {
            // Read before the add, so index is this micro app's position in mMicroApps and its
            // entry's position in mEntries; e.g. the third grid gets 2.
            final int index = mMicroApps.size();
            MicroApp microApp = MicroAppBuilder.createMicroApp(this, grid, eventConfig);
            mMicroApps.add(microApp);
            // Only a fragment micro app can open at start; e.g. grids of type [activity, fragment,
            // fragment] give first = 1, and with no fragment ones first stays -1 and nothing
            // opens.
            if (first < 0 && microApp.getType() == MicroApp.TYPE.FRAGMENT) {
                first = index;
            }
            TextView entry = (TextView) getLayoutInflater().inflate(R.layout.main_tab_entry, mEntries, false);
            entry.setText(microApp.getTitle());
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMicroApp(index);
                }
            });
            mEntries.addView(entry);
        }

        if (savedInstanceState != null) {
            // The fragment manager brings the shown micro app back itself.
            setSelected(savedInstanceState.getInt(STATE_SELECTED, -1));
        } else if (first >= 0) {
            openMicroApp(first);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED, mSelected);
    }

    private void openMicroApp(int index) {
        MicroApp microApp = mMicroApps.get(index);
        // Returns before setSelected, so the bar keeps marking the fragment that is still shown.
        if (microApp.getType() == MicroApp.TYPE.ACTIVITY) {
            startActivity(new Intent(this, microApp.getMicroAppClass()).putExtras(microApp.getArguments()));
            return;
        }
        Fragment fragment = Fragment.instantiate(this, microApp.getMicroAppClass().getName(), microApp.getArguments());
        getSupportFragmentManager().beginTransaction().replace(R.id.main_tab_content, fragment).commit();
        setSelected(index);
        // Runs after setSelected so the title comes from the newly chosen micro app.
        resetToolbar();
    }

    private void setSelected(int index) {
        mSelected = index;
        for (int i = 0; i < mEntries.getChildCount(); i++) {
            mEntries.getChildAt(i).setSelected(i == index);
        }
    }

    /**
     * Shows or hides the bottom bar, e.g. while a list is searched.
     */
    public void changeBottomBarVisibility(boolean visible) {
        mBottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Puts the action bar back in its top-level state: the shown micro app's title, no up button.
     */
    public void resetToolbar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        if (mSelected >= 0) {
            actionBar.setTitle(mMicroApps.get(mSelected).getTitle());
        }
    }

    @Override
    public void onBackPressed() {
        // The shown micro app gets the back press first (a React plugin, or a list closing its
        // search).
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_tab_content);
        if (fragment instanceof ReactPluginFragment && ((ReactPluginFragment) fragment).onBackPressed()) {
            return;
        }
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackButtonPressed(KeyEvent.KEYCODE_BACK)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Bypasses this class's onBackPressed, whose fragment checks would hand the press back to
        // the React plugin.
        super.onBackPressed();
    }
}
