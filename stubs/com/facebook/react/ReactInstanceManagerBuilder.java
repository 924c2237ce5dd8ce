// Stand-in for React Native's ReactInstanceManagerBuilder: collects the settings of a React
// instance. Only the application, packages and exception handler matter here; the JS settings
// (bundle, main module, developer support, lifecycle) have no effect as no JS runs.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManagerBuilder {
    Application mApplication;
    final List<ReactPackage> mPackages = new ArrayList<>();
    NativeModuleCallExceptionHandler mExceptionHandler;

    public ReactInstanceManagerBuilder setApplication(Application application) {
        mApplication = application;
        return this;
    }

    public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) {
        mPackages.add(reactPackage);
        return this;
    }

    public ReactInstanceManagerBuilder setNativeModuleCallExceptionHandler(NativeModuleCallExceptionHandler handler) {
        mExceptionHandler = handler;
        return this;
    }

    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
        return this;
    }

    public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState state) {
        return this;
    }

    public ReactInstanceManagerBuilder setBundleAssetName(String assetName) {
        return this;
    }

    public ReactInstanceManagerBuilder setJSMainModuleName(String moduleName) {
        return this;
    }

    public ReactInstanceManagerBuilder setJSBundleFile(String path) {
        return this;
    }

    public ReactInstanceManager build() {
        return new ReactInstanceManager(this);
    }
}
