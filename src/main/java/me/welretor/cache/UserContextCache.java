package me.welretor.cache;

import java.util.List;

/**
 * What the app keeps about the signed-in user between runs.
 */
public interface UserContextCache {

    /**
     * A new list on each call; changing it changes nothing stored.
     */
    List<String> getFavoriteItemIds();

    boolean isFavorite(String itemId);

    void setFavorite(String itemId, boolean favorite);
}
