package me.welretor.model;

import java.io.Serializable;

import me.welretor.api.MicroApps;

/**
 * An entry of the event's main menu: its title, micro app and url per platform.
 */
public class Grid implements Serializable {

    private String title;
    private String microApp;
    private Url url;

    public String getTitle() {
        return title;
    }

    public Url getUrl() {
        return url;
    }

    public String getAndroidUrl() {
        return url.getAndroid();
    }

    public MicroAppsProperty getMicroAppsProperty() {
        return new MicroAppsProperty(MicroApps.getMicroAppByName(microApp), getAndroidUrl());
    }

    public static class Url implements Serializable {

        private String android;

        public String getAndroid() {
            return android;
        }
    }
}
