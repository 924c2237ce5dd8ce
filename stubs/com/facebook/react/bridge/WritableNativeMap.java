// Stand-in for React Native's WritableNativeMap: here a plain HashMap.
package com.facebook.react.bridge;

import java.util.HashMap;

public class WritableNativeMap extends HashMap<String, Object> implements WritableMap {
    /**
     * Copies only the top level; React Native also converts nested maps and arrays.
     */
    @Override public HashMap<String, Object> toHashMap() {
        return new HashMap<>(this);
    }

    @Override public void putNull(String key) {
        put(key, null);
    }

    @Override public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    @Override public void putDouble(String key, double value) {
        put(key, value);
    }

    @Override public void putInt(String key, int value) {
        put(key, value);
    }

    @Override public void putString(String key, String value) {
        put(key, value);
    }

    @Override public void putArray(String key, WritableArray value) {
        put(key, value);
    }

    @Override public void putMap(String key, WritableMap value) {
        put(key, value);
    }
}
