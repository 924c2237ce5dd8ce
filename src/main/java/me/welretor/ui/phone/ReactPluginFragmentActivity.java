/*
 * The plugin's ReactExtension travels in the intent. It is read once on a fresh start and turned
 * into a ReactPluginFragment placed in the activity's content view, and later lookups find that
 * fragment again by the content view's id.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import me.welretor.reactsdk.ReactPluginFragment;
import me.welretor.reactsdk.model.ReactExtension;

/**
 * Shows one React plugin full screen. Back presses and the menu key go to the plugin first;
 * React hands back presses it does not handle to invokeDefaultOnBackPressed.
 */
public class ReactPluginFragmentActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler {

    /**
     * The extension is stored as a Serializable extra under the fragment's REACT_EXTENSION key,
     * which onCreate reads back with getSerializableExtra.
     */
    public static Intent createIntent(Context context, ReactExtension extension) {
        Intent intent = new Intent(context, ReactPluginFragmentActivity.class);
        intent.putExtra(ReactPluginFragment.REACT_EXTENSION, extension);
        return intent;
    }

    /**
     * Wraps a bare URL in a ReactExtension through the companion factory, then takes the same path
     * as createIntent.
     */
    public static Intent createIntentForLegacyReactExtension(Context context, String url) {
        return createIntent(context, ReactExtension.Companion.createLegacyReactExtension(context, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme provides no action bar, hence the check.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            ReactExtension extension = (ReactExtension) getIntent().getSerializableExtra(ReactPluginFragment.REACT_EXTENSION);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, ReactPluginFragment.createInstance(extension))
                    .commit();
        }
    }

    /**
     * Returns null while no fragment sits in the content view; the cast assumes only the plugin
     * fragment is ever placed there.
     */
    private ReactPluginFragment getReactPluginFragment() {
        return (ReactPluginFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Override
    public void onBackPressed() {
        ReactPluginFragment fragment = getReactPluginFragment();
        // The default back action runs only when no fragment is found or the fragment reports that
        // it did not consume the press.
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        ReactPluginFragment fragment = getReactPluginFragment();
        // Short-circuit: the activity's own onKeyUp runs only if the fragment is absent or returns
        // false.
        return (fragment != null && fragment.onKeyUp(keyCode, event)) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Calls the superclass directly, because this class's onBackPressed would ask the fragment
        // again and could lead back into this method.
        super.onBackPressed();
    }
}
