// Stand-in for React Native's LifecycleState: where the host of a React instance is in its lifecycle.
package com.facebook.react.common;

public enum LifecycleState {
    RESUMED
}
