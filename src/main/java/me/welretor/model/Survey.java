package me.welretor.model;

import android.database.Cursor;

/**
 * A survey of an item, read from a row of UtilCursor.ISurveysQuery.
 */
public class Survey extends BaseModel {

    private String name;
    private String itemId;

    public Survey(Cursor cursor) {
        setId(cursor.getString(0));
        name = cursor.getString(1);
    }

    public String getName() {
        return name;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
