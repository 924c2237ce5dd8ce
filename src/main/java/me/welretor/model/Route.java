package me.welretor.model;

import android.net.Uri;

import java.util.HashMap;

/**
 * A parsed route: what it opens, the ids it names and its query parameters.
 */
public class Route {

    /**
     * The host of a dd:// route names its type; types without a host come from web routes or
     * errors only.
     */
    public enum RouteType {
        REACT(null),
        WEB(null),
        DIGITAL_ATTENDEE_BADGE(null),
        ERROR(null),
        DD_WEB("web"),
        SURVEY("survey"),
        POLL("poll"),
        AGENDA("agenda"),
        ITEM("item"),
        PROFILE("profile"),
        CHECKIN("checkin"),
        ACTIVITY_FEED("activityfeed"),
        ACTIVITY("activity"),
        TOPICINFO("topicinfo"),
        UPDATE("update"),
        SHOWUP("showup"),
        HASHTAG("hashtag"),
        ABOUT("about"),
        MAP("map"),
        LEADERBOARD("leaderboard"),
        FRIENDS("friends"),
        LEADS("leads"),
        QRCODESCANNER("qrcodescanner"),
        USERS("users"),
        TOPIC("topic"),
        PHOTOFEED("photofeed"),
        FAVORITES("favorites"),
        MESSAGES("messages"),
        CHANNELS("channels"),
        MEETINGS("meetings"),
        LEAVE_EVENT("leaveevent");

        private final String host;

        RouteType(String host) {
            this.host = host;
        }
    }

    private RouteType type;
    private String itemId;
    private String surveyId;
    private String roomId;
    private String meetingId;
    private final HashMap<String, String> queryParameters = new HashMap<>();

    public RouteType getType() {
        return type;
    }

    public void setType(RouteType type) {
        this.type = type;
    }

    /**
     * Sets the type whose host is the given one, ignoring case; an unknown host gives ERROR.
     */
    public void setType(String host) {
        type = RouteType.ERROR;
        for (RouteType routeType : RouteType.values()) {
            if (host.equalsIgnoreCase(routeType.host)) {
                type = routeType;
            }
        }
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public HashMap<String, String> getQueryParameters() {
        return queryParameters;
    }

    /**
     * Keeps the first value of each query parameter; opaque URIs (such as "mailto:") have none.
     */
    public void setQueryParameters(Uri uri) {
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                queryParameters.put(name, uri.getQueryParameter(name));
            }
        }
    }
}
