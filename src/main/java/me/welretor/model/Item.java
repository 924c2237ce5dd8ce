/*
 * Holds one list item as Gson reads it from JSON whose keys are the items table's column names,
 * and turns it back into a row for that table through getContentValues. Because each field's
 * serialized name is the column constant it is later stored under, a value goes from JSON to the
 * database column of the same name. The id comes from BaseModel. The list id can also be set after
 * parsing, before the row is built.
 */
package me.welretor.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import me.welretor.db.tables.ItemTable.ItemColumns;

/**
 * An item of a list (exhibitor, speaker, session, ...), named in the data dump by its items
 * columns.
 */
public class Item extends BaseModel {

    @SerializedName(ItemColumns.NAME)
    private String name;
    @SerializedName(ItemColumns.DESCRIPTION)
    private String description;
    @SerializedName(ItemColumns.IMAGE_URL)
    private String imageUrl;
    @SerializedName(ItemColumns.LIST_ID)
    private String listId;
    /**
     * Written to the row unchanged; BookMarkerJob sets this same column to 1 or 0 when the
     * favourite is toggled.
     */
    @SerializedName(ItemColumns.USER_FAV)
    private int userFav;
    @SerializedName(ItemColumns.LOCATION)
    private String location;
    @SerializedName(ItemColumns.BOOTH_IDENTIFIER)
    private String boothIdentifier;
    /**
     * Primitive longs: a date missing from the JSON stays 0 and is stored as 0.
     */
    @SerializedName(ItemColumns.START_DATE)
    private long startDate;
    @SerializedName(ItemColumns.END_DATE)
    private long endDate;
    /**
     * An Integer rather than int, so a missing order stays null and reaches the column as null
     * instead of 0.
     */
    @SerializedName(ItemColumns.DISPLAY_ORDER)
    private Integer displayOrder;
    @SerializedName(ItemColumns.PARENT_ID)
    private String parentId;
    @SerializedName(ItemColumns.TITLE)
    private String title;
    @SerializedName(ItemColumns.COMPANY)
    private String company;
    @SerializedName(ItemColumns.FIRST_NAME)
    private String firstName;
    @SerializedName(ItemColumns.LAST_NAME)
    private String lastName;
    @SerializedName(ItemColumns.SUMMARY)
    private String summary;
    @SerializedName(ItemColumns.FILTER_IDS)
    private String filterIds;
    @SerializedName(ItemColumns.SURVEY_IDS)
    private String surveyIds;
    @SerializedName(ItemColumns.WEBSITE)
    private String website;
    @SerializedName(ItemColumns.EMAIL)
    private String email;
    @SerializedName(ItemColumns.PHONE_NUMBER)
    private String phoneNumber;
    @SerializedName(ItemColumns.LINKEDIN)
    private String linkedIn;
    @SerializedName(ItemColumns.TWITTER)
    private String twitter;
    @SerializedName(ItemColumns.FACEBOOK)
    private String facebook;

    /**
     * Lets the caller attach the item to a list after parsing, which must happen before
     * getContentValues for the list id to be stored.
     */
    public void setListId(String listId) {
        this.listId = listId;
    }

    /**
     * The row of items for this item; complete tells whether all of its data is here.
     */
    public ContentValues getContentValues(boolean complete) {
        // Every column is put on each call, so a null field writes NULL over a stored value rather
        // than leaving that column out of an update.
        ContentValues values = new ContentValues();
        values.put(ItemColumns.ID, getId());
        values.put(ItemColumns.NAME, name);
        values.put(ItemColumns.DESCRIPTION, description);
        values.put(ItemColumns.IMAGE_URL, imageUrl);
        values.put(ItemColumns.LIST_ID, listId);
        values.put(ItemColumns.USER_FAV, userFav);
        values.put(ItemColumns.LOCATION, location);
        values.put(ItemColumns.BOOTH_IDENTIFIER, boothIdentifier);
        values.put(ItemColumns.START_DATE, startDate);
        values.put(ItemColumns.END_DATE, endDate);
        values.put(ItemColumns.DISPLAY_ORDER, displayOrder);
        values.put(ItemColumns.PARENT_ID, parentId);
        values.put(ItemColumns.TITLE, title);
        values.put(ItemColumns.COMPANY, company);
        values.put(ItemColumns.FIRST_NAME, firstName);
        values.put(ItemColumns.LAST_NAME, lastName);
        values.put(ItemColumns.SUMMARY, summary);
        values.put(ItemColumns.FILTER_IDS, filterIds);
        values.put(ItemColumns.SURVEY_IDS, surveyIds);
        values.put(ItemColumns.WEBSITE, website);
        values.put(ItemColumns.EMAIL, email);
        values.put(ItemColumns.PHONE_NUMBER, phoneNumber);
        values.put(ItemColumns.LINKEDIN, linkedIn);
        values.put(ItemColumns.TWITTER, twitter);
        values.put(ItemColumns.FACEBOOK, facebook);
        // Not read from JSON; the caller decides it per call, so the same item stored with false
        // and then with true ends with 1.
        values.put(ItemColumns.COMPLETE, complete ? 1 : 0);
        return values;
    }
}
