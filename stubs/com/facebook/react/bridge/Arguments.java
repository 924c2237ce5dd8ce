// Stand-in for React Native's Arguments: factory of the arrays handed to JS.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableArray createArray() {
        return new WritableNativeArray();
    }
}
