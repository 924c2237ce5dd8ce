/*
 * Stores the favourite item ids as one string set in the private user_context preferences file,
 * behind a single shared instance. Each read goes back to the preferences through getFavorites.
 * setFavorite copies the stored set, changes the copy and writes the copy back.
 */
package me.welretor.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.welretor.WelreTorApplication;

/**
 * Keeps the favourites in the application's preferences, read on every call.
 */
public class UserContextCacheImpl implements UserContextCache {

    private static final String PREFS_NAME = "user_context";
    private static final String FAVORITES = "favorites";
    private static final UserContextCacheImpl INSTANCE = new UserContextCacheImpl();

    public static UserContextCacheImpl getInstance() {
        return INSTANCE;
    }

    private SharedPreferences getPrefs() {
        return WelreTorApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private Set<String> getFavorites() {
        // The empty default gives a user with no stored favourites an empty set instead of null.
        return getPrefs().getStringSet(FAVORITES, Collections.<String>emptySet());
    }

    @Override
    public List<String> getFavoriteItemIds() {
        // Copying means that editing the returned list leaves the stored set alone. The list's
        // order follows the set's iteration, not the order the ids were added in.
        return new ArrayList<>(getFavorites());
    }

    @Override
    public boolean isFavorite(String itemId) {
        return getFavorites().contains(itemId);
    }

    /**
     * synchronized makes concurrent setFavorite calls run their read, copy and write one after
     * another. Without it, one call could overwrite the other's change with a set it read earlier.
     */
    @Override
    public synchronized void setFavorite(String itemId, boolean favorite) {
        // The stored set must not be changed in place, so the change goes to a copy.
        Set<String> favorites = new HashSet<>(getFavorites());
        if (favorite) {
            favorites.add(itemId);
        } else {
            favorites.remove(itemId);
        }
        // apply updates the in-memory preferences at once and writes to disk later. Adding an id
        // that is already present, or removing one that is absent, writes an unchanged set.
        getPrefs().edit().putStringSet(FAVORITES, favorites).apply();
    }
}
