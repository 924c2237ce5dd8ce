package me.welretor.model;

import org.apache.commons.lang3.StringUtils;

/**
 * The signed-in attendee, as the event platform describes them.
 */
public class User {

    private String id;
    private String firstName;
    private String lastName;
    private String email;
    private String company;
    private String title;
    private String imageUrl;
    /**
     * OAuth 1 token and secret of the v2 API (when the identity service is not used).
     */
    private String token;
    private String tokenSecret;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getCompany() {
        return company;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    /**
     * "First Last", or the part that is set.
     */
    public String createUserViewName() {
        return StringUtils.trimToEmpty(StringUtils.defaultString(firstName) + " " + StringUtils.defaultString(lastName));
    }
}
