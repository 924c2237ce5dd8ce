package me.welretor;

import android.content.Context;

import me.welretor.model.Admin;
import me.welretor.util.CloudConfigFileManager;

/**
 * The current event's config, as CloudConfigFileManager keeps it.
 */
public class EventConfigManager {

    private static EventConfigManager sInstance;

    private final Context mContext;

    private EventConfigManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized EventConfigManager getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new EventConfigManager(context);
        }
        return sInstance;
    }

    public Admin getEventConfig() {
        return CloudConfigFileManager.getEventConfig(mContext);
    }

    /**
     * @return the event's id, or null before its config is downloaded
     */
    public String getEventId() {
        Admin config = getEventConfig();
        return config == null ? null : config.getId();
    }
}
