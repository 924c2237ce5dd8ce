/*
 * Carries six string fields describing the current event, all filled one by one through setters.
 * There are no getters; the values are meant to be read by whatever serializes the object for
 * plugins.
 */
package me.welretor.reactsdk.model;

/**
 * The current event as React plugins see it; serialized to JSON for them.
 */
public class ReactCurrentEvent {
    private String bundleId;
    /**
     * The event's own id; its key in the serialized form follows this field's name.
     */
    private String eventId;
    private String description;
    private String name;
    private String startDate;
    private String endDate;

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
