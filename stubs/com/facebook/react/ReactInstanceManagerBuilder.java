// Stand-in for React Native's ReactInstanceManagerBuilder: collects the settings of a React instance.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManagerBuilder {
    Application mApplication;
    final List<ReactPackage> mPackages = new ArrayList<>();
    boolean mUseDeveloperSupport;
    NativeModuleCallExceptionHandler mExceptionHandler;
    LifecycleState mLifecycleState = LifecycleState.BEFORE_CREATE;
    String mBundleAssetName;
    String mJSMainModuleName;
    String mJSBundleFile;

    public ReactInstanceManagerBuilder setApplication(Application application) {
        mApplication = application;
        return this;
    }

    public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) {
        mPackages.add(reactPackage);
        return this;
    }

    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
        mUseDeveloperSupport = useDeveloperSupport;
        return this;
    }

    public ReactInstanceManagerBuilder setNativeModuleCallExceptionHandler(NativeModuleCallExceptionHandler handler) {
        mExceptionHandler = handler;
        return this;
    }

    public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState state) {
        mLifecycleState = state;
        return this;
    }

    public ReactInstanceManagerBuilder setBundleAssetName(String assetName) {
        mBundleAssetName = assetName;
        return this;
    }

    public ReactInstanceManagerBuilder setJSMainModuleName(String moduleName) {
        mJSMainModuleName = moduleName;
        return this;
    }

    public ReactInstanceManagerBuilder setJSBundleFile(String path) {
        mJSBundleFile = path;
        return this;
    }

    public ReactInstanceManager build() {
        return new ReactInstanceManager(this);
    }
}
