// Stand-in for React Native's ReactContext: holds the native modules of a React instance. No JS
// runs, so every call made on a JS module is recorded in getJSCalls().
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReactContext extends ContextWrapper {
    private final NativeModuleCallExceptionHandler mExceptionHandler;
    private final List<String> mJSCalls = new ArrayList<>();
    private List<NativeModule> mNativeModules;

    public ReactContext(Context base, NativeModuleCallExceptionHandler exceptionHandler) {
        super(base);
        mExceptionHandler = exceptionHandler;
    }

    public void initialize(List<NativeModule> nativeModules) {
        mNativeModules = nativeModules;
    }

    public boolean hasActiveCatalystInstance() {
        return mNativeModules != null;
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule module : mNativeModules) {
            if (moduleClass.isInstance(module)) {
                return moduleClass.cast(module);
            }
        }
        return null;
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class[]{jsInterface},
                (proxy, method, args) -> {
                    synchronized (mJSCalls) {
                        // Arrays.toString turns the arguments into the recorded text, so
                        // emit("ready", 5) is kept as emit[ready, 5], and a method with no
                        // arguments is kept as its name followed by null.
                        mJSCalls.add(method.getName() + Arrays.toString(args));
                    }
                    return null;
                }));
    }

    public List<String> getJSCalls() {
        synchronized (mJSCalls) {
            return new ArrayList<>(mJSCalls);
        }
    }

    public void handleException(Exception e) {
        if (mExceptionHandler == null) {
            throw new RuntimeException(e);
        }
        mExceptionHandler.handleException(e);
    }
}
