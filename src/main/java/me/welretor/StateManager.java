package me.welretor;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Date;

import me.welretor.model.User;

/**
 * The signed-in user and the state of the current event, kept in the app's preferences.
 */
public class StateManager {
    private static final String PREFS_NAME = "state_manager";
    private static final String KEY_USER = "user";
    private static final String KEY_CURRENT_EVENT = "current_event";
    private static final String KEY_ASSETS_DOWNLOADED = "assets_downloaded";
    private static final String KEY_ASSETS_BUNDLE_ID = "assets_bundle_id";
    private static final String KEY_UPDATED_CONFIG_DATE = "updated_config_date";
    private static final String KEY_PUSH_REGISTRATION_ID = "push_registration_id";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The event this app is built for.
     */
    public static String getBundleId(Context context) {
        return context.getString(R.string.bundle_id);
    }

    public static void setUser(Context context, User user) {
        getPrefs(context).edit().putString(KEY_USER, user == null ? null : new Gson().toJson(user)).apply();
    }

    /**
     * @return the signed-in user, or null before login
     */
    public static User getUser(Context context) {
        String json = getPrefs(context).getString(KEY_USER, null);
        return json == null ? null : new Gson().fromJson(json, User.class);
    }

    /**
     * @return the signed-in user's id, or null before login
     */
    public static String getUserId(Context context) {
        User user = getUser(context);
        return user == null ? null : user.getId();
    }

    /**
     * @param eventId the id of the event in use, null when it is left
     */
    public static void setCurrentEvent(Context context, String eventId) {
        getPrefs(context).edit().putString(KEY_CURRENT_EVENT, eventId).apply();
    }

    public static String getCurrentEvent(Context context) {
        return getPrefs(context).getString(KEY_CURRENT_EVENT, null);
    }

    /**
     * @param bundleId the event whose config and data are (or are no longer) on the device
     */
    public static void setAssetsDownloaded(Context context, boolean downloaded, String bundleId) {
        getPrefs(context).edit()
                .putBoolean(KEY_ASSETS_DOWNLOADED, downloaded)
                .putString(KEY_ASSETS_BUNDLE_ID, bundleId)
                .apply();
    }

    /**
     * @return true once this app's event has been downloaded
     */
    public static boolean isAssetsDownloaded(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(KEY_ASSETS_DOWNLOADED, false)
                && getBundleId(context).equals(prefs.getString(KEY_ASSETS_BUNDLE_ID, null));
    }

    public static void setUpdatedConfigDate(Context context, Date date) {
        getPrefs(context).edit().putLong(KEY_UPDATED_CONFIG_DATE, date.getTime()).apply();
    }

    public static Date getUpdatedConfigDate(Context context) {
        return new Date(getPrefs(context).getLong(KEY_UPDATED_CONFIG_DATE, 0));
    }

    /**
     * The colour of the app's bars as "#RRGGBB".
     */
    public static String getPrimaryColor(Context context) {
        return String.format("#%06X", 0xFFFFFF & context.getResources().getColor(R.color.action_bar_background));
    }

    /**
     * The device's push registration id; empty while the device is not registered for push.
     */
    public static String getPushRegistrationId(Context context) {
        return getPrefs(context).getString(KEY_PUSH_REGISTRATION_ID, "");
    }
}
