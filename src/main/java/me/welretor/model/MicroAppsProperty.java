package me.welretor.model;

import android.net.Uri;

import java.util.HashMap;

import me.welretor.api.MicroApps;

/**
 * A grid's micro app: its type, and the id and query parameters of the grid's url.
 */
public class MicroAppsProperty {

    private final MicroApps mMicroApps;
    private final Uri mUri;

    public MicroAppsProperty(MicroApps microApps, String url) {
        mMicroApps = microApps;
        mUri = Uri.parse(url);
    }

    public MicroApps getMicroApps() {
        return mMicroApps;
    }

    /**
     * @return the url's last path segment ("12" for dd://topic/12)
     */
    public String getId() {
        return mUri.getLastPathSegment();
    }

    public HashMap<String, String> getQueryParamaters() {
        HashMap<String, String> parameters = new HashMap<>();
        if (mUri.isHierarchical()) {
            for (String name : mUri.getQueryParameterNames()) {
                parameters.put(name, mUri.getQueryParameter(name));
            }
        }
        return parameters;
    }
}
