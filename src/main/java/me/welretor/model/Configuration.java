package me.welretor.model;

import java.util.HashMap;
import java.util.Map;

import me.welretor.cloudconfig.CloudConfigSetting;

/**
 * The event config's settings, each a string by its key.
 */
public class Configuration {

    private Map<String, String> settings = new HashMap<>();

    /**
     * @return the setting's value, or null when the event does not set it
     */
    public String getSetting(CloudConfigSetting setting) {
        return settings.get(setting.getKey());
    }
}
