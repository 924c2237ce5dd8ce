package me.welretor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import me.welretor.ui.BaseFragment;

/**
 * Shows the one fragment that onCreatePane builds as its whole content.
 */
public abstract class TabFragmentActivity extends BaseLiteActivity {

    protected abstract Fragment onCreatePane();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restore the fragment manager brings the pane back itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, onCreatePane()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment pane = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (pane instanceof BaseFragment && ((BaseFragment) pane).onBackButtonPressed(KeyEvent.KEYCODE_BACK)) {
            return;
        }
        super.onBackPressed();
    }
}
