/*
 * Static helpers for hosting React plugins. They turn a plugin url into the url actually loaded,
 * the module name to run, a local-or-remote decision and a download file. They also parse colour
 * settings with a fallback resource, and copy org.json trees into React bridge maps and arrays.
 * The two conversion methods recurse into each other for nested objects and arrays.
 */
package me.welretor.reactsdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.io.File;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReactUtils {

    /** Placeholder in a plugin url for the base bundle version this app supports. */
    private static final String BASE_VERSION_PLACEHOLDER = "{baseVersion}";

    public interface DataSyncCallback {
        void onFinished();
        void onError();
    }

    public static String configurePluginUrl(Resources res, String url) {
        return StringUtils.replace(url, BASE_VERSION_PLACEHOLDER, res.getString(R.string.react_plugin_base_bundle_version));
    }

    /**
     * The module a plugin registers is named by its url's file name up to the first dot, so
     * ".../Agenda.android.bundle" runs "Agenda".
     */
    public static String getModuleName(String url) {
        // A file name without a dot is returned whole ("Agenda" gives "Agenda"); a url ending in
        // "/" has no last segment, and substringBefore then returns null.
        return StringUtils.substringBefore(Uri.parse(url).getLastPathSegment(), ".");
    }

    /** A plugin served by the React Native packager on this machine runs from the bundled asset. */
    public static boolean isLocal(String url) {
        return "localhost".equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /** The file a plugin's bundle is downloaded into: one per url, in the app's files dir. */
    public static File getReactFile(String url, Context context) {
        return new File(context.getFilesDir(), Uri.encode(url));
    }

    /** Parses a color such as "#FF8800" or "FF8800"; anything else gives the default color. */
    public static int getCustomColor(String color, @ColorRes int defaultColor, Context context) {
        if (StringUtils.isNotBlank(color)) {
            try {
                // A missing "#" is added first, so "FF8800" becomes "#FF8800". A value parseColor
                // rejects falls through to the default.
                return Color.parseColor(color.startsWith("#") ? color : "#" + color);
            } catch (IllegalArgumentException ignored) {
            }
        }
        // Reached for a blank value as well as an unparseable one.
        return ContextCompat.getColor(context, defaultColor);
    }

    /**
     * Copies each key of the object into a new native map, recursing through toList and itself for
     * nested arrays and objects.
     */
    public static WritableMap jsonToWritableMap(JSONObject object) throws JSONException {
        WritableMap map = new WritableNativeMap();

        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            // get throws JSONException for a missing key, which cannot happen here because the key
            // comes from the object's own iterator.
            Object value = object.get(key);

            if (value == null) {
                map.putNull(key);
            } else if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
                map.putArray(key, (WritableArray) value);
            } else if (value instanceof JSONObject) {
                value = jsonToWritableMap((JSONObject) value);
                map.putMap(key, (WritableMap) value);
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else if (value instanceof Double) {
                map.putDouble(key, (Double) value);
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            }
        }

        return map;
    }

    /**
     * Mirrors jsonToWritableMap element by element, keeping the array's order.
     */
    private static WritableArray toList(JSONArray array) throws JSONException {
        WritableArray writableArray = Arguments.createArray();

        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
                writableArray.pushArray((WritableArray) value);
            } else if (value instanceof JSONObject) {
                value = jsonToWritableMap((JSONObject) value);
                writableArray.pushMap((WritableMap) value);
            } else if (value instanceof String) {
                writableArray.pushString((String) value);
            } else if (value instanceof Double) {
                writableArray.pushDouble((Double) value);
            } else if (value instanceof Boolean) {
                writableArray.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                writableArray.pushInt((Integer) value);
            }
        }
        return writableArray;
    }
}
