package me.welretor.model.activityfeed;

/**
 * What an activity was done to: an item or a user, by its data type.
 */
public class ActivityTarget {

    private String id;
    private String name;
    private String dataType;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDataType() {
        return dataType;
    }
}
