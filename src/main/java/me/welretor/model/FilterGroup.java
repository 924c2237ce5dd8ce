package me.welretor.model;

import android.database.Cursor;

/**
 * A group of filters, read from a row of UtilCursor.IFilterGroupQuery.
 */
public class FilterGroup extends BaseModel {

    private String name;

    public FilterGroup(Cursor cursor) {
        setId(cursor.getString(0));
        name = cursor.getString(1);
    }

    public String getName() {
        return name;
    }
}
