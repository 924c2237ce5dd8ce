package me.welretor.cloudconfig;

/**
 * The event config's settings, by their key in its "Settings".
 */
public enum CloudConfigSetting {
    REACT_LANDING_PAGES_URL("ReactLandingPagesUrls"),
    FAVORITES_ENABLED("FavoritesEnabled"),
    USE_AGENDA_FOR_MYAGENDA("UseAgendaForMyAgenda");

    private final String mKey;

    CloudConfigSetting(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }
}
