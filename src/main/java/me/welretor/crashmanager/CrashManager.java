package me.welretor.crashmanager;

import me.welretor.util.DDLog;

/**
 * Reports handled exceptions; here they go to the app's log.
 */
public class CrashManager {
    private static final String TAG = "CrashManager";

    public static void logException(Exception exception) {
        DDLog.e(TAG, String.valueOf(exception.getMessage()), exception);
    }
}
