// Stand-in for React Native's DefaultHardwareBackBtnHandler: the host's back handling, used when
// JS does not handle a back press.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
