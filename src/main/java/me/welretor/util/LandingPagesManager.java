package me.welretor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import me.welretor.EventConfigManager;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.Utils;
import me.welretor.model.Admin;
import me.welretor.model.Extension;
import me.welretor.model.Route;
import me.welretor.reactsdk.model.ReactExtension;

/**
 * Enum singleton. The presented-to-user flag lives only in memory, so it resets when the process
 * restarts. Viewed pages are stored in preferences and survive restarts.
 */
public enum LandingPagesManager {
    INST;

    private static final String LANDING_PAGES_FILE_NAME = "landing_pages_%s";

    private boolean mLandingPagesHaveBeenPresentedToUser;

    public SharedPreferences getSharedPrefs(Context context) {
        String eventId = EventConfigManager.getInstance(context).getEventId();
        // There is one preferences file per event, e.g. event id "42" gives "landing_pages_42".
        // Inside it, each viewed flag is keyed by the page URL.
        String prefName = String.format(LANDING_PAGES_FILE_NAME, eventId);
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getSharedPrefEditor(Context context) {
       return getSharedPrefs(context).edit();
    }

    /**
     * Set the page as viewed, that way it won't show the user again.
     * @param context
     * @param page
     */
    public void setPageAsViewed(Context context, String page, boolean isViewed) {
        SharedPreferences.Editor editor = getSharedPrefEditor(context);
        editor.putBoolean(page, isViewed);
        editor.apply();
    }

    /**
     * Gets a list of pages not viewed
     * @param context
     * @return
     */
    private ArrayList<String> getLandingPageUrlsToPresent(Context context) {
        ArrayList<String> urlsToPresent = new ArrayList<>();

        Gson v2GsonParser = Utils.createV2GsonParser();

        String rawLandingPages = CloudConfigFileManager.getSetting(context, CloudConfigSetting.REACT_LANDING_PAGES_URL);
        String[] landingPagesUrls = null;
        try {
            // A malformed setting is logged and treated like an empty list. A null result is
            // handled the same way by the check below.
            landingPagesUrls = v2GsonParser.fromJson(rawLandingPages, String[].class);
        } catch (JsonSyntaxException e) {
            DDLog.e("Error deserializing react landing pages urls");
        }

        if (landingPagesUrls != null) {
            SharedPreferences viewedLandingPagesPrefs = getSharedPrefs(context);
            for (String page: landingPagesUrls) {
                // Null entries are skipped. A URL with no stored flag counts as not yet viewed.
                if (page != null && !viewedLandingPagesPrefs.getBoolean(page, false)) {
                    urlsToPresent.add(page);
                }
            }
        }

        return urlsToPresent;
    }

    /**
     * Returns the mLandingPagesHaveBeenPresentedToUser boolean
     */
    public boolean haveLandingPagesBeenPresentedToUser() {
        return mLandingPagesHaveBeenPresentedToUser;
    }

    /**
     * Sets mLandingPagesHaveBeenPresentedToUser
     */
    public void setHaveLandingPagesBeenPresentedToUser(final boolean landingPagesBeenPresentedToUser) {
        mLandingPagesHaveBeenPresentedToUser = landingPagesBeenPresentedToUser;
    }

    public boolean shouldShowLandingPages(Context context) {
        ArrayList<ReactExtension> extensionsToPresent = getReactExtensionsToPresent(context);

        // True only if at least one unviewed URL resolves to an extension and the pages have not
        // yet been presented in this process.
        return extensionsToPresent.size() > 0 && !mLandingPagesHaveBeenPresentedToUser;
    }

    /**
     * Gets a react extension that is safe to display on the landing pages
     * @param context
     * @param url
     * @return null if the url does not resolve to an extension
     */
    private ReactExtension convertLandingPageUrlToReactExtension(Context context, String url) {
        Route routeModel = RouteHelper.getRouteModelFromRoute(url);

        Admin config = CloudConfigFileManager.getEventConfig(context);

        // Returns null when the URL maps to no extension, and callers drop those URLs.
        Extension extension = config.resolveRouteToExtension(url);
        return extension == null ? null : extension.toReactExtension(url, routeModel.getQueryParameters());
    }

    /**
     * Converts uris to react extensions on the safe to display on the landing page list
     * @param context
     * @param urlsToPresent
     * @return
     */
    public ArrayList<ReactExtension> convertLandingPageUrlsToReactExtensions(Context context, ArrayList<String> urlsToPresent) {
        // Keeps the input order and silently drops URLs that resolve to nothing.
        ArrayList<ReactExtension> extensionsToPresent = new ArrayList<>();

        for (String url: urlsToPresent) {
            ReactExtension reactExtension = convertLandingPageUrlToReactExtension(context, url);
            if (reactExtension != null) {
                extensionsToPresent.add(reactExtension);
            }
        }

        return extensionsToPresent;
    }

    /**
     * Get a list of react extensions safe to display on the landing page list
     * @param context
     * @return
     */
    public ArrayList<ReactExtension> getReactExtensionsToPresent(Context context) {
        ArrayList<String> urlsToPresent = getLandingPageUrlsToPresent(context);
        ArrayList<ReactExtension> extensionsToPresent = new ArrayList<>();

        for (String url: urlsToPresent) {
            ReactExtension reactExtension = convertLandingPageUrlToReactExtension(context, url);
            if (reactExtension != null) {
                extensionsToPresent.add(reactExtension);
            }
        }

        return extensionsToPresent;
    }
}
