/*
 * Hands React one native module per React instance, built with the SDK and the action bar
 * callbacks given at construction. React calls createNativeModules when it builds that instance.
 * The package records the context from that call so other code can reach it later through
 * getReactContext.
 */
package me.welretor.reactsdk;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides DDReactBindingsModule to a React instance and keeps the context it was created for.
 */
public class DDReactBindingPackage implements ReactPackage {
    private final ReactSDK mReactSDK;
    private final ActionBarCallbacks mActionBarCallbacks;
    /**
     * Null until React has called createNativeModules; each later call replaces it with the newest
     * context.
     */
    private ReactContext mReactContext;

    public DDReactBindingPackage(ReactSDK reactSDK, ActionBarCallbacks actionBarCallbacks) {
        mReactSDK = reactSDK;
        mActionBarCallbacks = actionBarCallbacks;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Stored before the module is built, so the context is available as soon as the module
        // exists.
        mReactContext = reactContext;
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new DDReactBindingsModule(reactContext, mReactSDK, mActionBarCallbacks));
        return modules;
    }

    public ReactContext getReactContext() {
        return mReactContext;
    }
}
