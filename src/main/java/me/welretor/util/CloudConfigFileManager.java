package me.welretor.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Callable;

import me.welretor.api.ServerApi;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.model.Admin;

/**
 * Keeps the downloaded event config (JSON) in its own preferences file and reads it.
 */
public class CloudConfigFileManager {

    private static final String CONFIG_PREFS_NAME = "cloud_config";
    private static final String KEY_EVENT_CONFIG = "event_config";

    private static SharedPreferences getConfigPrefs(Context context) {
        return context.getSharedPreferences(CONFIG_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Downloads the event config, keeps it and hands it on parsed.
     */
    public static void downloadEventConfig(final Context context, NetworkRequestProgressDialogCallback<Admin> callback) {
        ServerApi.call(new Callable<Admin>() {
            @Override
            public Admin call() {
                saveEventConfig(context, ServerApi.getEventConfig());
                return getEventConfig(context);
            }
        }, callback);
    }

    public static void saveEventConfig(Context context, String json) {
        getConfigPrefs(context).edit().putString(KEY_EVENT_CONFIG, json).commit();
    }

    /**
     * @return the kept event config, or null before it is downloaded
     */
    public static Admin getEventConfig(Context context) {
        return ServerApi.GSON.fromJson(getConfigPrefs(context).getString(KEY_EVENT_CONFIG, null), Admin.class);
    }

    /**
     * @return the setting's value, or null when there is no config or it does not set it
     */
    public static String getSetting(Context context, CloudConfigSetting setting) {
        Admin config = getEventConfig(context);
        return config == null ? null : config.getConfiguration().getSetting(setting);
    }

    /**
     * A setting the event does not set counts as enabled.
     */
    public static boolean isSettingEnabled(Context context, CloudConfigSetting setting) {
        return isSettingEnabled(context, setting, true);
    }

    public static boolean isSettingEnabled(Context context, CloudConfigSetting setting, boolean defaultValue) {
        String value = getSetting(context, setting);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public static void deleteConfigPrefs(Context context) {
        SharedPreferenceUtils.deleteSharedPreference(context, CONFIG_PREFS_NAME);
    }
}
