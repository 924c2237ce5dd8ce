/*
 * Answers content uris under BASE_CONTENT_URI from one SQLite database. MATCHER maps each uri to a
 * code, and query switches on that code: it hands item uris to ItemDAO along with the open
 * database, and builds the exhibitor, filter, survey and plugin queries itself. Every returned
 * cursor watches the base uri, and insert, update and delete each notify a uri under it, so open
 * cursors hear of every change. Writes accept only single items and the six side tables, plus, for
 * delete, the event uri that empties them all. DatabaseHelper creates the tables the first time
 * the database opens.
 */
package me.welretor.db.dao;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import me.welretor.db.tables.BaseDatabaseTable;
import me.welretor.db.tables.FilterTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.SurveyTable;

import org.apache.commons.lang3.StringUtils;

/**
 * Serves the event's data from one SQLite database: the items through {@link ItemDAO}, the
 * exhibitor lists, filter groups, surveys, local queries of the React plugins and the rows of the
 * data dump.
 */
public class DDProvider extends ContentProvider {

    /**
     * Holds the uri BASE_CONTENT_URI/event, which MATCHER maps to EVENT, the only code that delete
     * accepts.
     */
    public static class EventUpdater {
        /**
         * Delete on this uri clears all the event's tables.
         */
        public static final Uri CONTENT_URI = BaseDatabaseTable.BASE_CONTENT_URI.buildUpon().appendPath("event").build();
    }

    /**
     * The event's tables beside items. Insert on BASE_CONTENT_URI/<table> writes a row as it is.
     */
    private static final String[] TABLES = {"list", "filter", "filter_reference", "exhibitor_portal_mapping", "surveys", "survey_reference"};

    /**
     * Codes that MATCHER returns and the switches test. They run from 1 to 33 with no repeats, and
     * UriMatcher.NO_MATCH, which is -1, falls to each switch's default.
     */
    private static final int ITEM = 1;
    private static final int ITEM_LIST = 2;
    private static final int ITEM_LIST_SEARCH = 3;
    private static final int ITEM_IDS = 4;
    private static final int ITEM_IDS_SEARCH = 5;
    private static final int ITEM_COMPLETE = 6;
    private static final int ITEM_EXHIBITOR = 7;
    private static final int ITEM_EXHIBITOR_BOOTH = 8;
    private static final int ITEM_LIST_TYPE = 9;
    private static final int ITEM_FILTER = 10;
    private static final int ITEM_FILTER_SEARCH = 11;
    private static final int MICRO_SESSIONS_LIST = 12;
    private static final int MICRO_SESSIONS_IDS = 13;
    private static final int HAS_MICRO_SESSIONS = 14;
    private static final int HAS_MICRO_SESSIONS_ALL = 15;
    private static final int FAVORITES = 16;
    private static final int AGENDA = 17;
    private static final int AGENDA_PARENT = 18;
    private static final int AGENDA_BOOTH = 19;
    private static final int AGENDA_IDS = 20;
    private static final int AGENDA_DAYS = 21;
    private static final int AGENDA_DAYS_IDS = 22;
    private static final int AGENDA_DAYS_FAVORITES = 23;
    private static final int AGENDA_FILTER = 24;
    private static final int EXHIBITORS = 25;
    private static final int EXHIBITORS_FILTER_GROUP = 26;
    private static final int EXHIBITORS_FILTERED = 27;
    private static final int EXHIBITORS_BOOTH = 28;
    private static final int REACT_QUERY_LOCAL = 29;
    private static final int FILTER_GROUPS = 30;
    private static final int ITEM_SURVEYS = 31;
    private static final int EVENT = 32;
    private static final int TABLE = 33;

    /**
     * The root is built with NO_MATCH, so the bare authority and any unregistered path match
     * nothing, and query, insert, update and delete throw IllegalArgumentException for them.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // UriMatcher takes the first child that matches a segment and does not go back, so under
        // each node the fixed names come before "*".
        String[] paths = {
                "item/list/*/search/*", "item/list/*", "item/ids/*/search/*", "item/ids/*",
                "item/complete/*", "item/exhibitor/booth/*", "item/exhibitor/*", "item/listtype/*",
                "item/filter/*/search/*", "item/filter/*", "item/micro_sessions/list/*",
                "item/micro_sessions/ids/*", "item/has_micro_sessions/*", "item/has_micro_sessions",
                "item/favorites/item_timing", "item/agenda/parent_id/*", "item/agenda/booth/*",
                "item/agenda/ids/days", "item/agenda/ids/*", "item/agenda/days/ids/*",
                "item/agenda/days/*", "item/agenda/filter/*", "item/agenda/*", "item/*",
                "exhibitor", "exhibitor/filter_group", "exhibitor/filter_group/filtered", "exhibitor/booth",
                "react_query_local", FilterTable.PATH_FILTER + "/list/*", SurveyTable.PATH_SURVEYS + "/item/*", "event"};
        int[] codes = {
                ITEM_LIST_SEARCH, ITEM_LIST, ITEM_IDS_SEARCH, ITEM_IDS,
                ITEM_COMPLETE, ITEM_EXHIBITOR_BOOTH, ITEM_EXHIBITOR, ITEM_LIST_TYPE,
                ITEM_FILTER_SEARCH, ITEM_FILTER, MICRO_SESSIONS_LIST,
                MICRO_SESSIONS_IDS, HAS_MICRO_SESSIONS, HAS_MICRO_SESSIONS_ALL,
                FAVORITES, AGENDA_PARENT, AGENDA_BOOTH,
                AGENDA_DAYS_FAVORITES, AGENDA_IDS, AGENDA_DAYS_IDS,
                AGENDA_DAYS, AGENDA_FILTER, AGENDA, ITEM,
                EXHIBITORS, EXHIBITORS_FILTER_GROUP, EXHIBITORS_FILTERED, EXHIBITORS_BOOTH,
                REACT_QUERY_LOCAL, FILTER_GROUPS, ITEM_SURVEYS, EVENT};
        // Taken from BASE_CONTENT_URI so the matcher accepts the same authority that the table
        // classes build their uris with.
        String authority = BaseDatabaseTable.BASE_CONTENT_URI.getAuthority();
        for (int i = 0; i < paths.length; i++) {
            MATCHER.addURI(authority, paths[i], codes[i]);
        }
        // The six table names sit directly under the authority with the shared code TABLE. filter
        // and surveys also begin longer paths registered above, so BASE_CONTENT_URI/filter matches
        // TABLE while BASE_CONTENT_URI/filter/list/7 matches FILTER_GROUPS.
        for (String table : TABLES) {
            MATCHER.addURI(authority, table, TABLE);
        }
    }

    /**
     * One ItemDAO serves every item query and receives the open database on each call.
     */
    private final ItemDAO itemDAO = new ItemDAO();
    /**
     * Set in onCreate, which the system runs before the other entry points. The helper opens the
     * database file only on the first getReadableDatabase or getWritableDatabase call.
     */
    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // One readable handle serves every branch, including REACT_QUERY_LOCAL, whose table is
        // chosen by the caller.
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor;
        // The ItemDAO branches receive the uri itself, so the ids and terms in its segments reach
        // them. selectionArgs reaches none of them, and several also drop selection or sortOrder.
        switch (MATCHER.match(uri)) {
            case ITEM:
                cursor = itemDAO.getItemById(uri, projection, db);
                break;
            case ITEM_LIST:
                cursor = itemDAO.getItemByListId(uri, projection, selection, sortOrder, db);
                break;
            case ITEM_LIST_SEARCH:
                cursor = itemDAO.searchBusiness(uri, projection, selection, sortOrder, db);
                break;
            case ITEM_IDS:
                cursor = itemDAO.getMultipleItemByIds(uri, projection, sortOrder, db);
                break;
            case ITEM_IDS_SEARCH:
                cursor = itemDAO.searchFromItemIdList(uri, projection, sortOrder, db);
                break;
            case ITEM_COMPLETE:
                cursor = itemDAO.getCompleteItem(uri, projection, db);
                break;
            case ITEM_EXHIBITOR:
                cursor = itemDAO.getExhibitorItemById(uri, projection, db);
                break;
            case ITEM_EXHIBITOR_BOOTH:
                // A null selection becomes an empty string here, so getExhibitorByLocationName
                // never receives null for it.
                cursor = itemDAO.getExhibitorByLocationName(uri, projection, StringUtils.defaultString(selection), sortOrder, db);
                break;
            case ITEM_LIST_TYPE:
                cursor = itemDAO.getItemListType(uri, db);
                break;
            case ITEM_FILTER:
                cursor = itemDAO.getItemsByFilterId(uri, projection, sortOrder, db);
                break;
            case ITEM_FILTER_SEARCH:
                cursor = itemDAO.searchItemByFilterId(uri, projection, sortOrder, db);
                break;
            case MICRO_SESSIONS_LIST:
                cursor = itemDAO.getMicroSessionCount(uri, projection, db);
                break;
            case MICRO_SESSIONS_IDS:
                cursor = itemDAO.getMicroSessionCountByItemIds(uri, projection, db);
                break;
            case HAS_MICRO_SESSIONS:
                cursor = itemDAO.hasMicroSessions(uri, db);
                break;
            case HAS_MICRO_SESSIONS_ALL:
                cursor = itemDAO.hasMicroSessionsInAllLists(db);
                break;
            case FAVORITES:
                cursor = itemDAO.getAllAgendaFavorites(projection, sortOrder, db);
                break;
            case AGENDA:
                cursor = itemDAO.getAgendaByTopicId(uri, projection, db);
                break;
            case AGENDA_PARENT:
                cursor = itemDAO.getAgendaChildSessions(uri, projection, sortOrder, db);
                break;
            case AGENDA_BOOTH:
                cursor = itemDAO.getAgendaByLocationName(uri, projection, db);
                break;
            case AGENDA_IDS:
                cursor = itemDAO.getMultipleAgendaByIds(uri, projection, sortOrder, db);
                break;
            case AGENDA_DAYS:
                cursor = itemDAO.getAgendaDays(uri, db);
                break;
            case AGENDA_DAYS_IDS:
                cursor = itemDAO.getAgendaDaysForItemIds(uri, db);
                break;
            case AGENDA_DAYS_FAVORITES:
                cursor = itemDAO.getAgendaDaysByFav(uri, db);
                break;
            case AGENDA_FILTER:
                cursor = itemDAO.getAgendaFilterStatus(uri, projection, db);
                break;
            case EXHIBITORS:
                // The exhibitor cases pass the caller's selection, args and sort order into raw
                // SQL over their own FROM clause. That clause is plain items, items with their
                // filter_reference rows, or items with their list row.
                cursor = queryExhibitors(db, "items", projection, selection, selectionArgs, sortOrder);
                break;
            case EXHIBITORS_FILTERED:
                // The LEFT OUTER JOIN keeps an item with no filter_reference row once, with null
                // filter columns, and repeats an item once for each filter it has.
                cursor = queryExhibitors(db, "items LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id",
                        projection, selection, selectionArgs, sortOrder);
                break;
            case EXHIBITORS_BOOTH:
                // The LEFT OUTER JOIN keeps items whose list_id has no list row, with null list
                // columns.
                cursor = queryExhibitors(db, "items LEFT OUTER JOIN list ON items.list_id = list.list_id",
                        projection, selection, selectionArgs, sortOrder);
                break;
            // With no selection, the WHERE part becomes "1 GROUP BY filter.filter_id", a condition
            // that is always true. A blank condition would instead have left WHERE directly before
            // GROUP BY, because queryExhibitors adds WHERE whenever the selection is not blank.
            case EXHIBITORS_FILTER_GROUP:
                // One row per filter that complete items carry.
                cursor = queryExhibitors(db, "filter JOIN filter_reference ON filter.filter_id = filter_reference.filter_id"
                                + " JOIN items ON filter_reference.item_id = items.id AND items.complete != 0",
                        projection, StringUtils.defaultIfBlank(selection, "1") + " GROUP BY filter.filter_id", selectionArgs, sortOrder);
                break;
            case REACT_QUERY_LOCAL:
                // The table comes from the Table query parameter: for example,
                // BASE_CONTENT_URI/react_query_local?Table=list reads the list table. Projection,
                // selection, args and sort order pass straight to SQLiteDatabase.query.
                cursor = db.query(uri.getQueryParameter("Table"), projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case FILTER_GROUPS:
                // Returns distinct filter rows for the list, grouped by filter_group_id, with the
                // list id taken from the last segment: for example, filter/list/7 gives list_id =
                // 7. The caller's selection and args are not used.
                cursor = db.query(true, "filter", projection, "list_id = ?", new String[]{uri.getLastPathSegment()},
                        "filter.filter_group_id", null, sortOrder, null);
                break;
            case ITEM_SURVEYS:
                // The item id is the last segment: for example, surveys/item/abc gives each survey
                // joined with its survey_reference row for item abc. The caller's selection is not
                // used.
                cursor = db.query("surveys JOIN survey_reference ON surveys.survey_id = survey_reference.survey_id", projection,
                        "survey_reference.item_id = ?", new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
                break;
            default:
                // TABLE and EVENT uris also land here, since query handles neither.
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        // The cursor watches the base uri together with its descendants, so a notifyChange on any
        // uri under it, as the write methods send, marks the cursor changed for its observers. A
        // null from ItemDAO is returned unchanged.
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), BaseDatabaseTable.BASE_CONTENT_URI);
        }
        return cursor;
    }

    /**
     * The exhibitor list's selection is raw SQL that may end in its own "group by", so it is not
     * wrapped.
     */
    private Cursor queryExhibitors(SQLiteDatabase db, String tables, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Example: projection {"items.id"}, selection "items.complete = ?" and sortOrder
        // "items.name" give SELECT items.id FROM items WHERE items.complete = ? ORDER BY
        // items.name. A null projection gives SELECT *.
        String sql = "SELECT " + DAOUtils.getColumsfromProj(projection) + " FROM " + tables
                + (StringUtils.isBlank(selection) ? "" : " WHERE " + selection)
                + (StringUtils.isBlank(sortOrder) ? "" : " ORDER BY " + sortOrder);
        // selectionArgs bind in order to the ? marks in the selection; a null array fits a
        // selection that has none.
        return db.rawQuery(sql, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Uris that name one item get the single-item type. Other item uris, as
        // ItemTable.isItemUri judges them, get the list type, and every other uri gets null.
        int match = MATCHER.match(uri);
        if (match == ITEM || match == ITEM_COMPLETE || match == ITEM_EXHIBITOR) {
            return ItemTable.CONTENT_ITEM_TYPE;
        }
        return ItemTable.isItemUri(uri) ? ItemTable.CONTENT_TYPE : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // An item goes into items. A TABLE match writes into the table named by the last segment,
        // which can only be one of the six TABLES, since no other name carries that code.
        switch (MATCHER.match(uri)) {
            case ITEM:
                // insertOrThrow throws on a constraint failure instead of returning -1, so a
                // failed insert never reaches notifyChange. The UNIQUE ... ON CONFLICT REPLACE
                // columns turn a duplicate key into a replacement rather than a failure.
                helper.getWritableDatabase().insertOrThrow("items", null, values);
                break;
            case TABLE:
                helper.getWritableDatabase().insertOrThrow(uri.getLastPathSegment(), null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        // The inserted uri lies under the base uri, so cursors watching the base uri hear of the
        // insert.
        getContext().getContentResolver().notifyChange(uri, null);
        // Returns the uri that was passed in, not one carrying the new row id.
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only single item uris can be updated; selection and selectionArgs go unused.
        if (MATCHER.match(uri) != ITEM) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        // The id is the last segment, so item/42 updates the row whose id is 42. The count is 0
        // when no row has that id.
        int count = helper.getWritableDatabase().update("items", values, "id = ?", new String[]{uri.getLastPathSegment()});
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only the event uri is accepted, and its selection is ignored: every row of items and of
        // the six TABLES is removed.
        if (MATCHER.match(uri) != EVENT) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // count adds up the values that the seven delete calls return.
        int count = db.delete("items", null, null);
        for (String table : TABLES) {
            count += db.delete(table, null, null);
        }
        // A single notification on the base uri reaches the cursors over every emptied table.
        getContext().getContentResolver().notifyChange(BaseDatabaseTable.BASE_CONTENT_URI, null);
        return count;
    }

    /**
     * Opens the database file welretor.db at version 1. onCreate runs only when the file does not
     * yet exist; it builds items through ItemTable, followed by the six side tables.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "welretor.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            ItemTable.createTable(db);
            // ON CONFLICT REPLACE on a unique column makes re-inserting an existing key replace
            // the old row. For example, inserting list_id 3 twice leaves one row holding the
            // second insert's type and sort.
            db.execSQL("CREATE TABLE list (list_id INTEGER UNIQUE ON CONFLICT REPLACE, type INTEGER, sort INTEGER)");
            db.execSQL("CREATE TABLE filter (filter_id TEXT UNIQUE ON CONFLICT REPLACE, list_id INTEGER, filter_name TEXT,"
                    + " filer_is_applied INTEGER DEFAULT 0, filter_group_id TEXT, filter_group_name TEXT, filter_group_type TEXT)");
            // Uniqueness is on the pair, so one filter may tag many items and one item may carry
            // many filters. A repeated pair replaces its existing row.
            db.execSQL("CREATE TABLE filter_reference (filter_id TEXT, item_id TEXT, UNIQUE (filter_id, item_id) ON CONFLICT REPLACE)");
            db.execSQL("CREATE TABLE exhibitor_portal_mapping (item_id TEXT UNIQUE ON CONFLICT REPLACE)");
            db.execSQL("CREATE TABLE surveys (survey_id TEXT UNIQUE ON CONFLICT REPLACE, name TEXT)");
            // started has no default, so a row inserted without it holds null there, while
            // complete falls back to 0.
            db.execSQL("CREATE TABLE survey_reference (survey_id TEXT, item_id TEXT, complete INTEGER DEFAULT 0, started INTEGER,"
                    + " UNIQUE (survey_id, item_id) ON CONFLICT REPLACE)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
