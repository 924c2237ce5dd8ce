/*
 * Turns one item row into an exhibitor's contact fields and a list of categories. PROJECTION names
 * the columns a query must select, and the constructor reads the cursor's current row by column
 * name, splitting the joined category text into id and name pairs.
 */
package me.welretor.ui.exhibitor.details;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import me.welretor.db.tables.ItemTable.ItemColumns;

/**
 * An exhibitor's contact fields and categories, read from its item row queried with PROJECTION.
 */
public class ExhibitorDetailsViewModel {
    /**
     * The item's exhibitor-category filters as "id TAB name" lines, sorted by name, matched like
     * the exhibitor list's category subtitle.
     */
    private static final String CATEGORIES = "(select group_concat(f, char(10)) from (select filter.filter_id || char(9) || filter.filter_name as f"
            + " from filter where instr(items.filter_ids, filter.filter_id) AND filter.filter_group_type = 'ExhibitorCategory'"
            + " order by filter.filter_name COLLATE NOCASE)) AS categories";
    /**
     * Column order does not matter, since each value is found by name; the alias categories in
     * CATEGORIES must match the name read below.
     */
    public static final String[] PROJECTION = {ItemColumns.WEBSITE, ItemColumns.EMAIL, ItemColumns.PHONE_NUMBER,
            ItemColumns.LINKEDIN, ItemColumns.TWITTER, ItemColumns.FACEBOOK, CATEGORIES};

    public final String itemId;
    public final String website;
    public final String email;
    public final String phoneNumber;
    public final String linkedIn;
    public final String twitter;
    public final String facebook;
    public final List<Category> categories = new ArrayList<>();

    /**
     * Reads the current row of a cursor whose columns include PROJECTION's.
     */
    public ExhibitorDetailsViewModel(String itemId, Cursor cursor) {
        this.itemId = itemId;
        // The cursor must sit on a row; a missing column throws, and a null column leaves its
        // field null.
        website = cursor.getString(cursor.getColumnIndexOrThrow(ItemColumns.WEBSITE));
        email = cursor.getString(cursor.getColumnIndexOrThrow(ItemColumns.EMAIL));
        phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow(ItemColumns.PHONE_NUMBER));
        linkedIn = cursor.getString(cursor.getColumnIndexOrThrow(ItemColumns.LINKEDIN));
        twitter = cursor.getString(cursor.getColumnIndexOrThrow(ItemColumns.TWITTER));
        facebook = cursor.getString(cursor.getColumnIndexOrThrow(ItemColumns.FACEBOOK));
        String lines = cursor.getString(cursor.getColumnIndexOrThrow("categories"));
        // group_concat over no matching filters gives NULL, which leaves the category list empty.
        if (lines != null) {
            for (String line : lines.split("\n")) {
                // Example: the text 12 TAB Food, newline, 7 TAB Tech gives categories (12, Food)
                // and (7, Tech); the limit of 2 keeps any later tab inside the name.
                String[] idAndName = line.split("\t", 2);
                categories.add(new Category(idAndName[0], idAndName[1]));
            }
        }
    }

    public static class Category {
        public final String categoryId;
        public final String categoryName;

        public Category(String categoryId, String categoryName) {
            this.categoryId = categoryId;
            this.categoryName = categoryName;
        }
    }
}
