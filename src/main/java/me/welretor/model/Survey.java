package me.welretor.model;

import android.database.Cursor;

/**
 * A survey of an item, read from a row of UtilCursor.ISurveysQuery.
 */
public class Survey extends BaseModel {

    private String name;
    private boolean complete;
    private long started;
    private String itemId;

    public Survey(Cursor cursor) {
        setId(cursor.getString(0));
        name = cursor.getString(1);
        complete = cursor.getInt(2) != 0;
        started = cursor.getLong(3);
    }

    public String getName() {
        return name;
    }

    public boolean isComplete() {
        return complete;
    }

    public long getStarted() {
        return started;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
