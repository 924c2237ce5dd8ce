// Stand-in for React Native's NativeModuleCallExceptionHandler: gets exceptions thrown by native modules.
package com.facebook.react.bridge;

public interface NativeModuleCallExceptionHandler {
    void handleException(Exception e);
}
