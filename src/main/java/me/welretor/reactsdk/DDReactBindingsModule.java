/*
 * Exposes native SDK operations to JavaScript as a React Native module named "DDBindings". Each
 * @ReactMethod forwards to the ReactSDK given at construction, and results go back through
 * callbacks whose first argument is an error message (null on success) and whose second is the
 * value. Most calls run directly on the thread that invokes them. Token refresh and local queries
 * are wrapped in a Callable and run by CallableGuardedAsyncTask. Action bar requests go to an
 * optional ActionBarCallbacks, and getConstants gives JavaScript a snapshot of SDK state.
 */
package me.welretor.reactsdk;

import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.GuardedAsyncTask;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;

public class DDReactBindingsModule extends ReactContextBaseJavaModule {
    private static final String TAG = DDReactBindingsModule.class.getSimpleName();

    private ReactApplicationContext mContext;
    private ReactSDK mReactSDK;
    /**
     * May be null; setTitle and setNavigationBarHidden then do nothing.
     */
    private ActionBarCallbacks mActionBarCallBacks;

    DDReactBindingsModule(final ReactApplicationContext context, final ReactSDK reactSDK, final ActionBarCallbacks actionBarCallBacks) {
        super(context);
        this.mContext = context;
        this.mReactSDK = reactSDK;
        this.mActionBarCallBacks = actionBarCallBacks;
    }

    /**
     * Reads the token synchronously on the calling thread; any exception becomes (message, null)
     * instead of reaching the bridge.
     */
    @ReactMethod
    public void requestAccessToken(final Callback callback) {
        try {
            String accessToken = mReactSDK.requestAccessToken();
            callback.invoke(null, accessToken);
        } catch (Exception e) {
            callback.invoke(e.getMessage(), null);
        }
    }

    @ReactMethod
    public void logOut() {
        mReactSDK.logOut();
    }

    /**
     * Unlike the other callbacks, this one receives only an error argument: null when onFinished
     * fires, a fixed message on onError, or the exception's localized message if triggerDataSync
     * itself throws.
     */
    @ReactMethod
    public void triggerDataSync(final Callback callback) {
        try {
            mReactSDK.triggerDataSync(new ReactUtils.DataSyncCallback() {
                @Override
                public void onFinished() {
                    callback.invoke(null);
                }

                @Override
                public void onError() {
                    callback.invoke("Error while syncing data");
                }
            });
        } catch (Exception e) {
            callback.invoke(e.getLocalizedMessage());
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    @ReactMethod
    public void canOpenURL(final String url, final Callback callback) {
        try {
            callback.invoke(null, mReactSDK.canOpenURL(url));
        } catch (Exception e) {
            callback.invoke(e.getMessage(), null);
        }
    }

    /**
     * Takes no callback, so JavaScript never learns of a failure; exceptions are only logged.
     */
    @ReactMethod
    public void openURL(final String url) {
        try {
            mReactSDK.openURL(url);
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Runs the refresh through CallableGuardedAsyncTask instead of on the calling thread; the new
     * token or the exception message reaches the callback in the usual (error, value) order.
     */
    @ReactMethod
    public void refreshAccessToken(final Callback callback) {
        Callable<String> refreshToken = new Callable<String>() {
            @Override
            public String call() throws Exception {
                return mReactSDK.refreshAccessToken();
            }
        };

        new CallableGuardedAsyncTask<>(mContext, refreshToken, callback).execute();
    }

    @ReactMethod
    public void setTitle(final String title) {
        try {
            if (mActionBarCallBacks != null) {
                mActionBarCallBacks.onSetTitle(title);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Only the hidden flag is passed on to the action bar callbacks.
     */
    @ReactMethod
    public void setNavigationBarHidden(final boolean hidden, final boolean animate) {
        try {
            if (mActionBarCallBacks != null) {
                mActionBarCallBacks.onSetNavigationBarHidden(hidden);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Converts the SDK's JSON user into a WritableMap; only JSONException is turned into a
     * callback error, so other exceptions propagate.
     */
    @ReactMethod
    public void getCurrentUser(final Callback callback) {
        try {
            WritableMap user = ReactUtils.jsonToWritableMap(mReactSDK.getCurrentUser());
            callback.invoke(null, user);
        } catch (JSONException e) {
            callback.invoke(e.getMessage(), null);
        }
    }

    @ReactMethod
    public void getPrimaryColor(final Callback callback) {
        callback.invoke(null, mReactSDK.getPrimaryColor());
    }


    @ReactMethod
    public void dismissLandingPage(final boolean isPermanent) {
        mReactSDK.dismissLandingPage(isPermanent);
    }

    @ReactMethod
    public void getCurrentEvent(final Callback callback) {
        try {
            WritableMap event = ReactUtils.jsonToWritableMap(mReactSDK.getCurrentEvent());
            callback.invoke(null, event);
        } catch (JSONException e) {
            callback.invoke(e.getMessage(), null);
        }
    }

    /**
     * This and the other log methods pass the ReadableMap metadata to the SDK unchanged and return
     * nothing to JavaScript.
     */
    @ReactMethod
    public void logUserAction(final String identifier, final ReadableMap metadata) {
        mReactSDK.logUserAction(identifier, metadata);
    }

    @ReactMethod
    public void logCardView(final String identifier, final ReadableMap metadata) {
        mReactSDK.logCardView(identifier, metadata);
    }

    @ReactMethod
    public void logCheckpoint(final String identifier, final ReadableMap metadata) {
        mReactSDK.logCheckpoint(identifier, metadata);
    }

    @ReactMethod
    public void logPageView(final String identifier, final ReadableMap metadata) {
        mReactSDK.logPageView(identifier, metadata);
    }

    @ReactMethod
    public void logState(final String identifier, final ReadableMap metadata) {
        mReactSDK.logState(identifier, metadata);
    }

    /**
     * The array arguments are converted on the calling thread and captured as final copies before
     * the background task starts; a null array becomes an empty one. The rows come back as a JSON
     * array string, so JavaScript must parse it.
     */
    @ReactMethod
    public void queryLocal(final String tableName, final ReadableArray columnsToFetch, final String where, final ReadableArray whereArgs, final String sortOrder, final int offset, final int limit, final Callback callback) {
        final String[] columnsToFetchArray = readableArrayToArray(columnsToFetch);
        final String[] whereArgsArray = readableArrayToArray(whereArgs);
        Callable<String> queryLocal = new Callable<String>() {
            @Override
            public String call() throws Exception {
                JSONArray jsonArray = mReactSDK.queryLocal(tableName, columnsToFetchArray, where, whereArgsArray, sortOrder, offset, limit);
                return jsonArray.toString();
            }
        };
        new CallableGuardedAsyncTask<>(mContext, queryLocal, callback).execute();
    }

    /**
     * JavaScript reaches this module under this name.
     */
    @Override
    public String getName() {
        return "DDBindings";
    }

    /**
     * Entries are added in order, so if one throws, the earlier ones remain and the later ones are
     * missing, but the map is still returned. After the try block, apiRootURL is replaced with a
     * trailing-slash form: a root of "x/api" becomes "x/api/". That final call is outside the try,
     * so an exception there propagates.
     */
    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        try {
            constants.put("bundleURL", this.mContext.getFilesDir().toString());
            constants.put("apiRootURL", this.mReactSDK.getApiRootUrl());
            constants.put("primaryColor", this.mReactSDK.getPrimaryColor());
            constants.put("currentEvent", ReactUtils.jsonToWritableMap(this.mReactSDK.getCurrentEvent()));
            constants.put("configuration", this.mReactSDK.getConfigSetting());
            constants.put("currentUser", ReactUtils.jsonToWritableMap(this.mReactSDK.getCurrentUser()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        constants.put("apiRootURL", this.mReactSDK.getApiRootUrl() + "/");
        return constants;
    }

    /**
     * Copies each element with getString, so ["id", "name"] becomes {"id", "name"}; null input
     * yields an empty array, never null.
     */
    private String[] readableArrayToArray(ReadableArray readableArray) {
        String[] stringArray;
        if (readableArray == null) {
            stringArray = new String[0];
        } else {
            stringArray = new String[readableArray.size()];
            for (int i = 0; i < readableArray.size(); i++) {
                stringArray[i] = readableArray.getString(i);
            }
        }
        return stringArray;
    }

    /**
     * Adapts a Callable to GuardedAsyncTask so the work runs off the calling thread. Exceptions
     * from the Callable are caught and turned into (message, null) for the callback rather than
     * being thrown.
     */
    private static class CallableGuardedAsyncTask<T> extends GuardedAsyncTask<Void, Void> {
        private Callable<T> mCallable;
        private Callback mCallback;

        CallableGuardedAsyncTask(ReactContext reactContext, Callable<T> callable, Callback callback) {
            super(reactContext);
            mCallable = callable;
            mCallback = callback;
        }

        @Override
        protected void doInBackgroundGuarded(Void... params) {
            try {
                // The result is passed as is; both users supply a String, so JavaScript receives a
                // string.
                T result = mCallable.call();
                mCallback.invoke(null, result);
            } catch (Exception e) {
                mCallback.invoke(e.getMessage(), null);
            }
        }
    }
}
