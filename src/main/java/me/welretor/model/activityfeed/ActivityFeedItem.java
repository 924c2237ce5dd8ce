package me.welretor.model.activityfeed;

/**
 * One activity of the feed: what a user did.
 */
public class ActivityFeedItem {

    private String activityId;
    private String userId;

    public String getActivityId() {
        return activityId;
    }

    public String getUserId() {
        return userId;
    }
}
