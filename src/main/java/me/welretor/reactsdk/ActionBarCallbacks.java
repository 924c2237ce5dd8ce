package me.welretor.reactsdk;

/**
 * Lets JS change the action bar of the screen hosting a plugin.
 */
public interface ActionBarCallbacks {
    void onSetTitle(String title);
    void onSetNavigationBarHidden(boolean shouldHide);
}
