// Stand-in for React Native's ReactInstanceManager. No JS engine runs here: creating the context
// builds the native modules of every package; events meant for JS are recorded on the context.
package com.facebook.react;

import android.app.Activity;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final ReactInstanceManagerBuilder mSettings;
    private ReactApplicationContext mReactContext;
    private DefaultHardwareBackBtnHandler mBackBtnHandler;

    ReactInstanceManager(ReactInstanceManagerBuilder settings) {
        mSettings = settings;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    void createReactContext() {
        if (mReactContext == null) {
            ReactApplicationContext context = new ReactApplicationContext(mSettings.mApplication, mSettings.mExceptionHandler);
            List<NativeModule> modules = new ArrayList<>();
            for (ReactPackage reactPackage : mSettings.mPackages) {
                modules.addAll(reactPackage.createNativeModules(context));
            }
            context.initialize(modules);
            mReactContext = context;
        }
    }

    public ReactContext getCurrentReactContext() {
        return mReactContext;
    }

    /** JS has no back handler here, so the press goes back to the host's default handling. */
    public void onBackPressed() {
        if (mReactContext != null) {
            mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("hardwareBackPress", null);
        }
        if (mBackBtnHandler != null) {
            mBackBtnHandler.invokeDefaultOnBackPressed();
        }
    }

    /** The developer menu needs the JS dev server; there is none here. */
    public void showDevOptionsDialog() {
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler backBtnHandler) {
        mBackBtnHandler = backBtnHandler;
    }

    /** Paused JS timers and views would stop here; nothing runs. */
    public void onHostPause(Activity activity) {
    }

    public void onHostDestroy(Activity activity) {
        mBackBtnHandler = null;
    }

    /** Tears the instance down: its context and native modules are gone. */
    public void destroy() {
        mReactContext = null;
        mBackBtnHandler = null;
    }
}
