/*
 * Copies seven profile fields of a User into final fields at construction, so later changes to
 * that User do not show in the copy.
 */
package me.welretor.external;

import me.welretor.model.User;

/**
 * The user as React plugins see it: no credentials.
 */
public class WebUser {

    private final String id;
    private final String firstName;
    private final String lastName;
    private final String email;
    private final String company;
    private final String title;
    private final String imageUrl;

    /**
     * The user must be non-null; passing null throws NullPointerException at the first getter.
     */
    public WebUser(User user) {
        id = user.getId();
        firstName = user.getFirstName();
        lastName = user.getLastName();
        email = user.getEmail();
        company = user.getCompany();
        title = user.getTitle();
        imageUrl = user.getImageUrl();
    }
}
