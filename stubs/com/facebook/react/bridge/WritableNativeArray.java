// Stand-in for React Native's WritableNativeArray: here a plain ArrayList.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray extends ArrayList<Object> implements WritableArray {
    @Override public String getString(int index) {
        return (String) get(index);
    }

    @Override public void pushBoolean(boolean value) {
        add(value);
    }

    @Override public void pushDouble(double value) {
        add(value);
    }

    @Override public void pushInt(int value) {
        add(value);
    }

    @Override public void pushString(String value) {
        add(value);
    }

    /**
     * Any WritableArray is kept by reference; React Native accepts only its native arrays.
     */
    @Override public void pushArray(WritableArray array) {
        add(array);
    }

    @Override public void pushMap(WritableMap map) {
        add(map);
    }
}
