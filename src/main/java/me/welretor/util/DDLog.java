/*
 * Thin static wrappers over android.util.Log: debug and error messages go out under a caller-given
 * tag or the shared default tag, and one error form passes a throwable along for its stack trace.
 */
package me.welretor.util;

import android.util.Log;

/**
 * The app's log, written to the Android log.
 */
public class DDLog {
    public static final String DEFAULT_TAG = "DD";

    public static void d(String message) {
        d(DEFAULT_TAG, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String message) {
        Log.e(DEFAULT_TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        e(DEFAULT_TAG, message, throwable);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
