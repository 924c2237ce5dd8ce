/*
 * Hosts a React Native plugin bundle, either local or downloaded, inside a support Fragment.
 * onCreate injects dependencies through the application, reads the serialized extension from the
 * arguments and observes the view model's download-state LiveData. Both the observer and
 * onCreateView pass that state to setupViewsWithState, which shows an error or builds a
 * ReactInstanceManager at most once per created view. Later lifecycle callbacks forward resume,
 * pause, destroy and back presses to that manager and emit viewDidAppear and viewDidDisappear to
 * JavaScript. The hosting activity must be an AppCompatActivity that implements
 * DefaultHardwareBackBtnHandler, because both casts are made unconditionally.
 */
package me.welretor.reactsdk;

import android.annotation.TargetApi;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.RNFetchBlob.RNFetchBlobPackage;
import com.brentvatne.react.ReactVideoPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.react.shell.MainReactPackage;
import com.inprogress.reactnativeyoutube.ReactNativeYouTube;
import com.lwansbrough.RCTCamera.RCTCameraPackage;

import java.io.File;

import javax.inject.Inject;

import me.welretor.reactsdk.model.ReactExtension;

import org.apache.commons.lang3.StringUtils;

public class ReactPluginFragment extends Fragment implements PermissionAwareActivity, ActionBarCallbacks {
    public static final String TAG = ReactPluginFragment.class.getSimpleName();
    /**
     * Results for this code re-run checkPerms when no stored PermissionListener consumes them.
     */
    public static final int PERMISSION_REQ_CODE = 1234;
    /**
     * Results for this code arrive in onActivityResult, which calls checkPerms again, so the
     * overlay settings screen keeps reopening until the permission is granted.
     */
    public static final int OVERLAY_PERMISSION_REQ_CODE = 1235;
    /**
     * Bundle key for the ordinal of the last download state, written in onSaveInstanceState and
     * read back in restoreSavedInstanceState.
     */
    private static final String REACT_MODULE_DOWNLOADED = "ReactModuleDownloaded";
    public static final String REACT_EXTENSION = "REACT_EXTENSION";
    private ReactRootView mReactRootView;
    private PermissionListener mPermissionListener;
    /**
     * Limits the error toast to the first native module exception for this fragment instance,
     * while every exception is still logged.
     */
    private boolean mHasShownError = false;
    private TextView mErrorMessageView;
    private ProgressBar mProgressBar;
    private ReactPluginViewModel mReactPluginViewModel;
    private LiveData<ReactPluginViewModel.ReactPluginState> mReactPluginState;
    /**
     * Cleared on every onCreateView and set once a state other than null or DOWNLOADING has been
     * handled. It blocks repeat setup and tells the observer to detach.
     */
    private boolean mHasViewBeenSetup;
    private ReactExtension mExtension;
    private DDReactBindingPackage mDDReactBindingPackage;
    private String mReactPluginUrl;
    /**
     * Stays null until initReactView builds it, so every lifecycle forward checks for null first.
     */
    private ReactInstanceManager mReactInstanceManager;

    // region ReactPlugin Bootstrapping

    public static ReactPluginFragment createInstance(@NonNull ReactExtension extension) {
        // The extension travels as a Serializable argument so it survives fragment recreation;
        // getReactExtension reads it back in onCreate.
        ReactPluginFragment fragment = new ReactPluginFragment();

        Bundle args = new Bundle();
        args.putSerializable(REACT_EXTENSION, extension);
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Returns true whenever a manager exists, leaving the decision to React, which falls back to
     * the handler activity passed in onHostResume. It returns false before the bundle is loaded so
     * the caller can handle the press itself.
     */
    public boolean onBackPressed() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
            return true;
        }

        return false;
    }

    public void checkPerms() {
        // Settings.canDrawOverlays only exists from API 23, so the check runs only above
        // LOLLIPOP_MR1 (22).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!Settings.canDrawOverlays(getContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            }
        }
    }

    /**
     * Only the menu key is consumed, to open the React developer options; other keys return false
     * so the caller handles them.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return false;
    }

    /**
     * Requests are dropped unless the fragment is resumed. runOnUiThread ensures the action bar is
     * changed on the UI thread whichever thread calls this.
     */
    @Override public void onSetTitle(final String title) {
        if (isResumed()) {
            final AppCompatActivity activity = (AppCompatActivity)getActivity();

            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        ActionBar actionbar = activity.getSupportActionBar();

                        if (actionbar != null) {
                            actionbar.setTitle(title);
                        }
                    }
                });
            }
        }
    }

    /**
     * Follows the same resumed and finishing guards as onSetTitle, showing or hiding the support
     * action bar on the UI thread.
     */
    @Override public void onSetNavigationBarHidden(final boolean shouldHide) {
        if (isResumed()) {
            final AppCompatActivity activity = (AppCompatActivity)getActivity();

            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        ActionBar actionbar = activity.getSupportActionBar();

                        if (actionbar != null) {
                            if (shouldHide) {
                                actionbar.hide();
                            } else {
                                actionbar.show();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public int checkPermission(String permission, int pid, int uid) {
        // Delegates to the activity, so it requires the fragment to be attached.
        return getActivity().checkPermission(permission, pid, uid);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public int checkSelfPermission(String permission) {
        return getActivity().checkSelfPermission(permission);

    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        // Only the most recent listener is kept, so a second request before the first result
        // overwrites it. Fragment.requestPermissions routes the result back to
        // onRequestPermissionsResult here.
        mPermissionListener = listener;
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case OVERLAY_PERMISSION_REQ_CODE:
                checkPerms();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // When the stored listener returns true it has consumed the result and is cleared.
        // Otherwise only PERMISSION_REQ_CODE is acted on.
        if ((mPermissionListener != null &&
                mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults))) {
            mPermissionListener = null;
        } else {
            switch (requestCode) {
                case PERMISSION_REQ_CODE:
                    checkPerms();
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public boolean shouldShowRequestPermissionRationale(String permission) {
        return super.shouldShowRequestPermissionRationale(permission);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context applicationContext = getActivity().getApplicationContext();

        // The application must implement GraphInjector, which fills the injected reactSDK field.
        // onCreateView and initReactView dereference that field, so any other application fails
        // here.
        if (applicationContext instanceof GraphInjector) {
            ((GraphInjector) applicationContext).inject(this);
        } else {
            throw new RuntimeException("DDReact SDK can be used only with DD App");
        }

        mExtension = getReactExtension();

        // A missing extension or empty URL finishes the activity and returns before the view model
        // and mReactPluginState are set, which is why onCreateView checks mReactPluginState for
        // null.
        if (mExtension == null || StringUtils.isEmpty(mExtension.getConfiguredUrl(getResources()))) {
            Toast.makeText(getContext(), R.string.Error_loading_plugin, Toast.LENGTH_LONG).show();
            getActivity().finish();
            return;
        }
        // Scoping the view model to this fragment keeps the download state across configuration
        // changes.
        mReactPluginViewModel = ViewModelProviders.of(this).get(ReactPluginViewModel.class);

        mReactPluginUrl = mExtension.getConfiguredUrl(getResources());

        // The saved state is handed to the view model before downloadReactPlugin is asked for the
        // LiveData, and it needs mReactPluginUrl, which is set on the line above.
        restoreSavedInstanceState(savedInstanceState);
        mReactPluginState = mReactPluginViewModel.downloadReactPlugin(mExtension);
        mReactPluginState.observe(this, mReactPluginStateObserver);

    }

    @Override
    @Nullable
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // Each new view needs its own setup, so the flag is reset, and any React app still mounted
        // in the previous root view is unmounted first.
        mHasViewBeenSetup = false;
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
        }

        View root = inflater.inflate(R.layout.dd_react, container, false);
        mReactRootView = (ReactRootView) root.findViewById(R.id.react_view);
        mProgressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        mErrorMessageView = (TextView) root.findViewById(R.id.error_message);


        final AppCompatActivity activity = (AppCompatActivity)getActivity();

        ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(null);
            // Uses the injected reactSDK, so it depends on injection having run in onCreate.
            actionBar.setBackgroundDrawable(new ColorDrawable(ReactUtils.getCustomColor(reactSDK.getPrimaryColor(),R.color.action_bar_background ,getContext())));
            setHasOptionsMenu(true);
        }

        // no plugin state when onCreate bailed out and finished the activity
        if (mReactPluginState != null) {
            // The value may still be null or DOWNLOADING; setupViewsWithState then does nothing
            // and the observer finishes setup later.
            ReactPluginViewModel.ReactPluginState state = mReactPluginState.getValue();
            setupViewsWithState(state);
        }
        return root;
    }

    // endregion

    // region React Module setup

    private void setupViewsWithState(ReactPluginViewModel.ReactPluginState state) {
        // Both error states count as set up, so a failed download is shown once and never retried
        // from here.
        if (state != null &&
                state != ReactPluginViewModel.ReactPluginState.DOWNLOADING &&
                !mHasViewBeenSetup) {
            switch (state) {
                case ERROR_EXTENSION_BASE_VERSION_NOT_SUPPORTED:
                    String message = getString(R.string.This_version_of_the_app_only_supports_extensions_targeting_version_X_Please_contact_customer_support, getString(R.string.react_plugin_base_bundle_version));
                    showError(message);
                    break;
                case ERROR_DOWNLOAD_FAILED:
                    showError(getString(R.string.Error_loading_plugin));
                    break;
                // A stale module is still started from the file already on disk.
                case MODULE_READY_BUT_STALE:
                case MODULE_READY:
                    initReactView(mReactPluginUrl);
                    break;
            }
            mHasViewBeenSetup = true;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mReactInstanceManager != null) {
            // The activity is cast to the back-button handler that React calls when JavaScript
            // does not handle a back press.
            mReactInstanceManager.onHostResume(getActivity(), (DefaultHardwareBackBtnHandler) getActivity());
            // emit event if coming back from a pushed viewcontroller

            if (isReactCatalystReady()) {
                // Emitting before the bridge is active would fail, so the event is skipped until
                // isReactCatalystReady holds.
                mDDReactBindingPackage.getReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("viewDidAppear", null);
            }
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the ordinal is stored, so the enum order must stay the same between saving and
        // restoring. For example, ordinal 2 maps back through values()[2].
        if (mReactPluginState != null && mReactPluginState.getValue() != null) {
            outState.putInt(REACT_MODULE_DOWNLOADED, mReactPluginState.getValue().ordinal());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mReactInstanceManager != null) {
            // viewDidDisappear is emitted before onHostPause is forwarded to the manager.
            if (isReactCatalystReady()) {
                // emit event if react is push onto another view controller
                mDDReactBindingPackage.getReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("viewDidDisappear", null);
            }

            mReactInstanceManager.onHostPause(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The root view is unmounted before the manager is destroyed. The manager reference is not
        // cleared afterwards.
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(getActivity());
            mReactInstanceManager.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only android.R.id.home is handled; it returns false when no manager exists.
        switch (item.getItemId()) {
            // allow the action back button in action bar to trigger the same event as the hardware back button on the device
            case android.R.id.home: {
                return onBackPressed();
            }
        }

        return false;
    }

    // endregion

    // region Internal helpers

    private void restoreSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A value of -1 means nothing was saved, for example when the state was still null at
            // save time.
            int moduleDownloaded = savedInstanceState.getInt(REACT_MODULE_DOWNLOADED, -1);
            if (moduleDownloaded != -1) {
                ReactPluginViewModel.ReactPluginState state = ReactPluginViewModel.ReactPluginState.values()[moduleDownloaded];
                mReactPluginViewModel.restoreState(mReactPluginUrl, state);
            }
        }
    }

    private void showError(String errorMessage) {
        // Hides the React and progress views; the error text view's visibility is left to the
        // layout.
        mReactRootView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mErrorMessageView.setText(errorMessage);
    }

    private boolean isReactCatalystReady() {
        // All three checks are needed, because the current context is null until the bundle
        // finishes loading.
        return mReactInstanceManager != null && mReactInstanceManager.getCurrentReactContext() != null
                && mReactInstanceManager.getCurrentReactContext().hasActiveCatalystInstance();
    }

    private void initReactView(String url) {
        // ReactUtils derives the module name and the local or remote choice from the configured
        // URL.
        String moduleName = ReactUtils.getModuleName(url);
        boolean local = ReactUtils.isLocal(url);
        mProgressBar.setVisibility(View.INVISIBLE);

        // This package's React context is what onResume and onPause use to emit lifecycle events.
        mDDReactBindingPackage = new DDReactBindingPackage(reactSDK, this);

        ReactInstanceManagerBuilder reactBuilder = ReactInstanceManager.builder()
                .setApplication(getActivity().getApplication())
                .addPackage(new MainReactPackage())
                .addPackage(new RNFetchBlobPackage())
                .addPackage(new RCTCameraPackage())
                .addPackage(new ReactNativeYouTube())
                .addPackage(new ReactVideoPackage())
                .addPackage(mDDReactBindingPackage)
                .setUseDeveloperSupport(local)
                .setNativeModuleCallExceptionHandler(new NativeModuleCallExceptionHandler() {
                    @Override
                    public void handleException(Exception e) {
                        // Every native module exception is logged, but the toast appears only for
                        // the first one and only while the activity is alive.
                        Log.e(TAG, e.getMessage(), e);
                        if (!mHasShownError) {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                mHasShownError = true;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                })
                .setInitialLifecycleState(LifecycleState.RESUMED);

        // Destroys any previous instance before a new one is assigned.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.destroy();
        }
        // A local URL loads the bundled index.android.bundle asset with developer support on and
        // requests the overlay permission first. A remote URL loads the downloaded file.
        if (local) {
            checkPerms();
            mReactInstanceManager = reactBuilder
                    .setBundleAssetName("index.android.bundle")
                    .setJSMainModuleName("index.android")
                    .build();
            mReactRootView.startReactApplication(mReactInstanceManager, moduleName, mExtension.getInitPropsAsBundle());
        } else {
            // When no downloaded file exists, the user gets a toast and the activity is finished
            // instead of starting React.
            File file = ReactUtils.getReactFile(url, getContext());
            if (file != null && file.exists()) {
                reactBuilder
                        .setJSMainModuleName(StringUtils.lowerCase(moduleName + ".android"))
                        .setJSBundleFile(file.getPath());

                mReactInstanceManager = reactBuilder.build();

                mReactRootView.startReactApplication(mReactInstanceManager, moduleName, mExtension.getInitPropsAsBundle());
            } else {
                Toast.makeText(getContext(), "File not found", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }

        // The manager is built with LifecycleState.RESUMED and may be built after onResume has
        // already run, so host resume is forwarded right away.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(getActivity(), (DefaultHardwareBackBtnHandler) getActivity());
        }
    }

    /**
     * Handles delivered values until one sets the view up, then detaches. Either error state is
     * also sent out as a broadcast.
     */
    private Observer<ReactPluginViewModel.ReactPluginState> mReactPluginStateObserver = new Observer<ReactPluginViewModel.ReactPluginState>() {
        @Override
        public void onChanged(@Nullable ReactPluginViewModel.ReactPluginState reactPluginState) {
            setupViewsWithState(reactPluginState);
            if (mHasViewBeenSetup) {
                // Detaching after setup stops later values from re-running setup.
                mReactPluginState.removeObserver(mReactPluginStateObserver);
            }
            // The error broadcast goes out on each delivery of an error state, independent of
            // whether setup ran.
            if (reactPluginState == ReactPluginViewModel.ReactPluginState.ERROR_EXTENSION_BASE_VERSION_NOT_SUPPORTED ||
                    reactPluginState == ReactPluginViewModel.ReactPluginState.ERROR_DOWNLOAD_FAILED) {
                sendReactExtensionErrorBroadcast();
            }
        }
    };

    @Nullable
    private ReactExtension getReactExtension() {
        Bundle args = getArguments();

        // Returns null when no arguments were set, which onCreate treats like an empty URL.
        return args == null ? null : (ReactExtension) args.getSerializable(REACT_EXTENSION);
    }

    private void sendReactExtensionErrorBroadcast() {
        Context context = getContext();
        // Receivers match on the action string from getReactExtensionErrorIntent.
        Intent intent = new Intent(getReactExtensionErrorIntent(context));
        context.sendBroadcast(intent);
    }

    public static String getReactExtensionErrorIntent(@NonNull Context context) {
        // The action is scoped to the app's package, for example "com.example" gives
        // "com.example.REACT_EXTENSION_ERROR".
        return context.getPackageName() + ".REACT_EXTENSION_ERROR";
    }

    /**
     * Filled by GraphInjector in onCreate and null before that call.
     */
    @Inject ReactSDK reactSDK;

    // endregion
}
