package me.welretor.model;

import java.io.Serializable;

/**
 * The list a screen shows, passed to it in its intent.
 */
public class ListConfig implements Serializable {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
