/*
 * Reads and writes rows of the items table, mostly by building SQL from a content Uri's path
 * segments and query parameters and returning the raw Cursor to the caller. Agenda queries join
 * items to filter_reference and filter, and often to list. They group by items.id so that each
 * item gives one row even when it has several filter references. Several agenda queries read the
 * USE_AGENDA_FOR_MYAGENDA cloud setting and the cached favorite item ids to narrow the result to
 * favorites. Applied filters are found with areFiltersAppliedForTopic. Every query takes the
 * caller's SQLiteDatabase, and each returned cursor belongs to the caller, who must close it.
 */
package me.welretor.db.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.tables.ItemTable;
import me.welretor.model.BaseModel;
import me.welretor.model.Item;
import me.welretor.model.ListSortOrder;
import me.welretor.model.ListType;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Data access object for Item models: cache writes one item through the ContentResolver, and the
 * protected query helpers read through a SQLiteDatabase passed in by the caller.
 */
public class ItemDAO extends BaseDao {

    @Override
    public String type() {
        return "Item";
    }

    @Override
    public void cache(Context context, BaseModel data, Object... parent) throws Exception {
        ContentResolver contentResolver = context.getContentResolver();
        // Inserts through the item Uri that carries the model's id, using the Item's ContentValues
        // built with the true flag; the cast fails for any BaseModel that is not an Item.
        contentResolver.insert(ItemTable.buildItemUri(data.getId()), ((Item) data).getContentValues(true));
        // Both the item Uri and its complete-item Uri are notified, so observers registered on
        // either one reload after the insert.
        contentResolver.notifyChange(ItemTable.buildItemUri(data.getId()), null);
        contentResolver.notifyChange(ItemTable.buildItemCompleteUri(data.getId()), null);
    }

    /**
     * Sort orders stored in the database that dictate how we should sort the list. These
     * are matched to the {@link ListSortOrder} enum.
     *
     * @param listId The ID of the list to read property from
     * @return The order of presentation for the list of items as defined in {@link ListSortOrder}
     */
    private int querySortOrder(SQLiteDatabase db, String listId) {
        // Reads the sort column of the list row whose list_id matches; the int stored there is
        // expected to be a ListSortOrder ordinal.
        Cursor listSortCursor = db.query("list",
                new String[]{"sort"},
                "list_id = ?",
                new String[]{listId}, null, null, null);
        // A null cursor falls back to the alphabetical ordinal, the same value used when no list
        // row matches.
        if (listSortCursor == null) {
            return ListSortOrder.ALPHABETICAL.ordinal();
        }

        try {
            // Only the first matching row is used; the finally block closes the cursor even on the
            // early return.
            if (listSortCursor.moveToFirst()) {
                return listSortCursor.getInt(0);
            }
        } finally {
            listSortCursor.close();
        }

        //if nothing was in the cursor, default to alphabetical
        return ListSortOrder.ALPHABETICAL.ordinal();
    }

    /**
     * Get all items by list ID except records that are not completely downloaded. Records not completely downloaded are
     * managed with a field named complete
     *
     * @param selection Additional selection clause
     * @param sorting       Manual sorting specification. Pass null to use the sort order stored for the list
     * @return cursor containing the item data for the given list, or null if the uri has no list ID
     */
    Cursor getItemByListId(Uri uri, String[] projection, String selection, String sorting, SQLiteDatabase db) {
        String listId = uri.getLastPathSegment();
        if (listId == null) {
            return null;
        }
        String sort;
        // A blank sorting argument, meaning null, empty or whitespace, switches to the list's
        // stored order, which ItemTable.getSortOrder turns into an ORDER BY expression.
        if (StringUtils.isBlank(sorting)) {
            //load sorting order
            int order = querySortOrder(db, listId);
            //format order
            sort = ItemTable.getSortOrder(order);
        } else {
            sort = sorting;
        }

        // The listId is bound to the single placeholder. Rows whose complete value is 0 are left
        // out.
        StringBuilder select = new StringBuilder("list_id" + "= ? AND " + "complete" + " != 0");
        if (StringUtils.isNotBlank(selection)) {
            // The caller's selection is appended as raw SQL and only listId is bound, so the
            // selection must not contain ? placeholders.
            select.append(" AND ").append(selection);
        }

        sort = " order by " + sort;
        String columsfromProj = DAOUtils.getColumsfromProj(projection);
        // DISTINCT removes duplicate rows across the projected columns, and
        // DAOUtils.getColumsfromProj turns the projection into the column list.
        String queryString = "SELECT Distinct " + columsfromProj + " FROM items" +
                " where " + select.toString() + sort;
        return db.rawQuery(queryString, new String[]{listId});
    }

    protected Cursor searchBusiness(Uri uri, String[] projection, String selection, String sortOrder, SQLiteDatabase db) {
        // The Uri must have at least five path segments. Segment 2 is the list id and segment 4 is
        // the search text; a shorter path makes get throw IndexOutOfBoundsException.
        List<String> pathSegments = uri.getPathSegments();
        String listId = pathSegments.get(2);
        String query = pathSegments.get(4);
        if (listId == null) {
            return null;
        }
        // Blank search text becomes an empty string, so the pattern is "%%". That pattern matches
        // any row whose description or name is not null.
        if (StringUtils.isBlank(query)) {
            query = "";
        }

        String selectionS = "list_id = ? AND complete != 0 AND ( description LIKE ? OR name LIKE ? )";
        // Wrapping the text in % gives a substring match: text "ab" becomes "%ab%" and is bound to
        // both LIKE placeholders.
        String final_query = "%" + query + "%";
        SQLiteQueryBuilder sQB = new SQLiteQueryBuilder();
        sQB.setTables("items");
        if (StringUtils.isNotBlank(selection)) {
            // The caller's selection is appended as raw SQL, and only the three arguments on the
            // next lines are bound.
            selectionS = selectionS + "AND " + selection;
        }
        Cursor agendaCursor = sQB.query(db, projection, selectionS,
                new String[]{listId, final_query, final_query}, null, null, sortOrder);
        return agendaCursor;
    }

    /**
     * count items grouped by parent, optionally restricted to the list in the uri
     */
    protected Cursor getMicroSessionCount(Uri uri, String[] projection, SQLiteDatabase db) {
        // With no last segment, the count covers every list; otherwise it is limited to the list
        // id in that segment. In both cases rows are grouped by parent_id, so the projection
        // decides what is counted per parent.
        String topicId = uri.getLastPathSegment();
        if (topicId == null) {
            return db.query(
                    "items",
                    projection,
                    null,
                    null,
                    "parent_id",
                    null,
                    null,
                    null);
        } else {
            String selection = "list_id = ?";
            return db.query(
                    "items",
                    projection,
                    selection,
                    new String[]{uri.getLastPathSegment()},
                    "parent_id",
                    null,
                    null,
                    null);
        }
    }

    /**
     * count items grouped by parent for the comma separated parent ids in the uri
     */
    protected Cursor getMicroSessionCountByItemIds(Uri uri, String[] projection, SQLiteDatabase db) {
        // The last segment is a comma-separated list of parent ids. For example, "7,9" produces
        // parent_id IN with two placeholders bound to "7" and "9", and one grouped row per parent
        // that has items.
        String[] parentIds = uri.getLastPathSegment().split(",");
        String selection = "parent_id IN (" + DAOUtils.makePlaceholders(parentIds.length) + ")";
        return db.query(
                "items",
                projection,
                selection,
                parentIds,
                "parent_id",
                null,
                null,
                null);
    }

    /**
     * check whether list contains micro sessions
     */
    protected Cursor hasMicroSessions(Uri uri, SQLiteDatabase db) {
        String listId = uri.getLastPathSegment();
        if (listId == null) {
            return null;
        } else {
            // count(*) with no grouping returns a single row holding the number of items in the
            // list that have a parent_id.
            String[] projection = new String[]{"count(*)"};
            String selection = "parent_id IS NOT NULL AND list_id = ?";
            return db.query(true, "items", projection, selection, new String[]{listId}, null, null, null, null);
        }
    }

    protected Cursor hasMicroSessionsInAllLists(SQLiteDatabase db) {

        // Same count as hasMicroSessions but across all lists, so it takes no arguments.
        String[] projection = new String[]{"count(*)"};
        String selection = "parent_id IS NOT NULL ";
        return db.query(true, "items", projection, selection, null, null, null, null, null);
    }

    /**
     * get all agenda items for a given microsession
     */
    protected Cursor getAgendaChildSessions(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        // The item id taken from the last segment is bound as the parent_id of the children.
        String itemId = uri.getLastPathSegment();


        // The AGENDA ordinal is inlined as a number, so only the parent id is a bound argument.
        String selection = "parent_id = ? AND type = "
                + ListType.AGENDA.ordinal();
        // The filter joins can repeat an item once per filter reference; grouping by items.id
        // folds those repeats back to one row per item.
        return db.query(true, "items LEFT OUTER JOIN list ON items.list_id = list.list_id " +
                        "LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id " +
                        "LEFT OUTER JOIN filter ON filter_reference.filter_id = filter.filter_id",
                projection,
                selection,
                new String[]{itemId},
                "items.id",
                null,
                sortOrder,
                null);
    }

    protected Cursor getItemById(Uri uri, String[] projection, SQLiteDatabase db) {
        String itemId = uri.getLastPathSegment();

        // Only rows whose complete value is not 0 are returned for the id from the last segment.
        String select = "id = ? and complete != 0";
        String selectionC = DAOUtils.getColumsfromProj(projection);
        String queryAgenda = "SELECT distinct " + selectionC + " FROM items" +
                " where " + select;
        Cursor agendaCursor = db.rawQuery(queryAgenda, new String[]{itemId});
        return agendaCursor;
    }

    protected Cursor getExhibitorItemById(Uri uri, String[] projection, SQLiteDatabase db) {
        String itemId = uri.getLastPathSegment();
        String selection = "id = ? and complete != 0";
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        // The left join keeps the item even when it has no exhibitor_portal_mapping row; those
        // mapping columns are then null.
        sqLiteQueryBuilder.setTables("items LEFT OUTER JOIN exhibitor_portal_mapping ON  items.id = exhibitor_portal_mapping.item_id");
        sqLiteQueryBuilder.setDistinct(true);
        Cursor agendaCursor = sqLiteQueryBuilder.query(db, projection, selection, new String[]{itemId}, null, null, null);
        return agendaCursor;
    }

    /**
     * get Multiple item data by item id
     */
    protected Cursor getMultipleItemByIds(
            Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        // Ids come comma-separated in the last segment and are bound in the same order as the IN
        // placeholders; sortOrder goes straight into the ORDER BY clause.
        String[] itemIds = uri.getLastPathSegment().split(",");
        // complete = 1 is stricter than complete != 0, and agenda items are excluded here;
        // getMultipleAgendaByIds selects exactly the agenda ones.
        String selection = "id IN (" +
                DAOUtils.makePlaceholders(itemIds.length) + ")" +
                " AND complete = 1" +
                " AND type != " + ListType.AGENDA.ordinal();

        String selectionC = DAOUtils.getColumsfromProj(projection);
        String queryAgenda = "SELECT distinct " + selectionC + " FROM items" +
                " LEFT OUTER JOIN list ON items.list_id = list.list_id where " + selection +
                " order by " + sortOrder;
        Cursor agendaCursor = db.rawQuery(queryAgenda, itemIds);
        return agendaCursor;
    }

    /**
     * get Multiple agenda item data by item id
     */
    protected Cursor getMultipleAgendaByIds(
            Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        // Mirror of getMultipleItemByIds for agenda items; the filter joins can duplicate rows,
        // and GROUP BY items.id folds them back to one row per item.
        String[] itemIds = uri.getLastPathSegment().split(",");
        String selection = "id IN (" +
                DAOUtils.makePlaceholders(itemIds.length) + ")" +
                " AND complete = 1" +
                " AND type = " + ListType.AGENDA.ordinal();
        String selectionC = DAOUtils.getColumsfromProj(projection);
        String queryAgenda =
                "SELECT distinct " + selectionC + " FROM items" +
                        " LEFT OUTER JOIN list ON items.list_id = list.list_id" +
                        " LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id" +
                        " LEFT OUTER JOIN filter ON filter_reference.filter_id = filter.filter_id where " + selection +
                        " GROUP BY items.id" +
                        " order by " + sortOrder;
        Cursor agendaCursor = db.rawQuery(queryAgenda, itemIds);
        return agendaCursor;
    }


    /**
     * get data that belongs to an agenda topic
     */
    protected Cursor getAgendaByTopicId(Uri uri, String[] projection, SQLiteDatabase db) {
        String listId = uri.getLastPathSegment();
        if (listId == null) {
            return null;
        }

        // Items without a start_date sort last because the CASE gives them 1. Dated items sort by
        // start_date, and ties are broken by name with the LOCALIZED collation.
        String sortOrderString = "case when start_date is  null then 1 else 0 end , start_date , items.name COLLATE LOCALIZED ";

        List<String> filterTrackIds = new ArrayList<>();
        // Collects the ids of filters that are applied for this list; these ids drive the filter
        // subquery below and are bound as arguments.
        Cursor filterCursor = db.query("filter",
                new String[]{"filter_id"},
                "filer_is_applied= ? AND list_id =  ? ",
                new String[]{"1", listId}, null, null, null);

        while (filterCursor.moveToNext()) {
            filterTrackIds.add(filterCursor.getString(0));
        }
        if (filterCursor != null)
            filterCursor.close();

        // items must carry every applied filter
        String filterQuery = null;
        if (!filterTrackIds.isEmpty()) {
            // Keeps only items referenced by all applied filters. For example, with applied
            // filters A and B there are two placeholders and HAVING COUNT(...)=2, so an item
            // tagged only with A drops out.
            filterQuery = "items.id in (select filter_reference.item_id from filter_reference" +
                    " where filter_reference.filter_id IN (" + DAOUtils.makePlaceholders(filterTrackIds.size()) + ")" +
                    " GROUP BY filter_reference.item_id" +
                    " HAVING COUNT(DISTINCT filter_reference.filter_id)=%s)";
            // The count is written into the SQL text, not bound, so it always equals the number of
            // placeholders built above.
            filterQuery = String.format(filterQuery, filterTrackIds.size());
        }

        if (!StringUtils.isEmpty(filterQuery))
            filterQuery = " AND " + " ( " + filterQuery + " ) ";
        else filterQuery = "";

        String timeQuery = "";
        // Both StartTime and EndTime must be present and numeric; Long.valueOf throws
        // NumberFormatException on a missing or non-numeric value.
        long startTime = Long.valueOf(uri.getQueryParameter("StartTime"));
        long endTime = Long.valueOf(uri.getQueryParameter("EndTime"));
        // The time range applies only when both bounds are nonzero. For example, StartTime=100 and
        // EndTime=200 become start_date BETWEEN 100 AND 200, which includes both ends. The numbers
        // are inlined, so they add no arguments.
        if (startTime != 0L && endTime != 0L)
            timeQuery = " AND " + "( start_date" +
                    " BETWEEN " + startTime + " AND " + endTime + " ) ";

        String parentId_querystring = uri.getQueryParameter("parent_id");
        String parent_id_query = "";
        if (!StringUtils.isEmpty(parentId_querystring))
            parent_id_query = " AND parent_id= ? ";

        String completeQuery = " AND complete != 0 ";

        // Placeholder order here is listId, then the filter ids, then the optional parent id. The
        // argument list below is filled in that same order.
        String selection = "items.list_id = ?"
                + timeQuery + filterQuery + parent_id_query + completeQuery;

        // bind arguments in the order of their placeholders
        List<String> selectionArgs = new ArrayList<>();
        selectionArgs.add(listId);

        if (!filterTrackIds.isEmpty())
            selectionArgs.addAll(filterTrackIds);

        if (!StringUtils.isEmpty(parentId_querystring))
            selectionArgs.add(parentId_querystring);

        // When the setting is on, the result is narrowed to the cached favorite ids, whose
        // placeholders come last to match their position in the arguments.
        if (CloudConfigFileManager.isSettingEnabled(WelreTorApplication.getInstance(), CloudConfigSetting.USE_AGENDA_FOR_MYAGENDA)) {
            List<String> userFavoriteItemIds = UserContextCacheImpl.getInstance().getFavoriteItemIds();
            if (userFavoriteItemIds != null && !userFavoriteItemIds.isEmpty()) {
                selectionArgs.addAll(userFavoriteItemIds);
                selection = selection + " and id" + " IN (" + DAOUtils.makePlaceholders(userFavoriteItemIds.size()) + ") ";
            } else {
                // With no favorites, the single placeholder is bound to "0", so only an item whose
                // id equals "0" could match.
                selection = selection + " and id IN (?) ";
                selectionArgs.add("0");
            }
        }

        String groubBy = "items.id";

        String selectionC = DAOUtils.getColumsfromProj(projection);
        String queryAgenda = "SELECT distinct " + selectionC + " FROM items" +
                " LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id" +
                " LEFT OUTER JOIN filter ON filter_reference.filter_id = filter.filter_id" +
                " where " + selection + " group by " + groubBy + " order by " + sortOrderString;
        // Arguments are never empty at this point because listId is always added; the null branch
        // only covers an empty list.
        Cursor agendaCursor = db.rawQuery(queryAgenda, !selectionArgs.isEmpty() ? selectionArgs.toArray(new String[selectionArgs.size()]) : null);
        return agendaCursor;
    }

    Cursor getExhibitorByLocationName(Uri uri, String[] projection, String selection, String sorting, SQLiteDatabase db) {
        String locationName = uri.getLastPathSegment();
        // A blank location means there is nothing to match, so no query runs and null is returned.
        if (StringUtils.isBlank(locationName)) {
            return null;
        }

        // The EXHIBITORS ordinal is inlined, so the location is the first bound argument.
        String whereClause = "booth_identifier = ? and type = " + ListType.EXHIBITORS.ordinal();
        List<String> whereArgs = new ArrayList<>();
        whereArgs.add(locationName);
        String searchString = uri.getQueryParameter("search");
        if (StringUtils.isNotBlank(searchString)) {
            // The optional search text is wrapped in % for a substring match and bound twice, once
            // for description and once for name, after the location.
            searchString = "%" + searchString + "%";
            whereClause += " AND ( items.description LIKE " +
                    " ? OR items.name LIKE ? )";
            whereArgs.add(searchString);
            whereArgs.add(searchString);
        }

        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables("items LEFT OUTER JOIN list ON items.list_id = list.list_id");
        sqLiteQueryBuilder.setDistinct(true);
        // selection must be non-null. It is added as raw SQL, so it must not contain ?
        // placeholders, because whereArgs covers only the location and the search text.
        if (!selection.isEmpty())
            whereClause = whereClause + " AND " + selection;
        // The caller's sorting string is used as the ORDER BY clause; DISTINCT removes repeats
        // caused by the list join.
        Cursor agendaCursor = sqLiteQueryBuilder.query(db, projection, whereClause,
                whereArgs.toArray(new String[whereArgs.size()]), null, null, sorting);
        return agendaCursor;
    }


    /**
     * get data that belongs to an agenda Location
     */
    protected Cursor getAgendaByLocationName(Uri uri, String[] projection, SQLiteDatabase db) {
        // Same shape as getAgendaByTopicId, but it matches booth_identifier instead of list_id and
        // applies no filter subquery.
        String locationName = uri.getLastPathSegment();
        if (locationName == null) {
            return null;
        }

        String sortOrderString = "case when start_date is  null then 1 else 0 end , start_date , items.name COLLATE LOCALIZED ";

        String timeQuery = "";
        // As above, both time parameters must be present and numeric for Long.valueOf to succeed,
        // and a zero in either one turns off the time range.
        long startTime = Long.valueOf(uri.getQueryParameter("StartTime"));
        long endTime = Long.valueOf(uri.getQueryParameter("EndTime"));
        if (startTime != 0L && endTime != 0L)
            timeQuery = " AND " + "( start_date" +
                    " BETWEEN " + startTime + " AND " + endTime + " ) ";

        String parentId_querystring = uri.getQueryParameter("parent_id");
        String parent_id_query = "";
        if (!StringUtils.isEmpty(parentId_querystring))
            parent_id_query = " AND parent_id= ? ";

        String completeQuery = " AND complete != 0 ";

        // Placeholder order is the location, then the optional parent id; favorite ids are
        // appended last below.
        String selection = "items.booth_identifier = ?"
                + timeQuery + parent_id_query + completeQuery;

        // bind arguments in the order of their placeholders
        List<String> selectionArgs = new ArrayList<>();
        selectionArgs.add(locationName);

        if (!StringUtils.isEmpty(parentId_querystring))
            selectionArgs.add(parentId_querystring);

        // When the setting is on, items are narrowed to favorites, and an empty favorites list
        // binds "0" to a single placeholder.
        if (CloudConfigFileManager.isSettingEnabled(WelreTorApplication.getInstance(), CloudConfigSetting.USE_AGENDA_FOR_MYAGENDA)) {
            List<String> userFavoriteItemIds = UserContextCacheImpl.getInstance().getFavoriteItemIds();
            if (userFavoriteItemIds != null && !userFavoriteItemIds.isEmpty()) {
                selectionArgs.addAll(userFavoriteItemIds);
                selection = selection + " and id IN (" +
                        DAOUtils.makePlaceholders(userFavoriteItemIds.size()) + ") ";
            } else {
                selection = selection + " and id IN (?) ";
                selectionArgs.add("0");
            }
        }

        String groubBy = "items.id";

        String selectionC = DAOUtils.getColumsfromProj(projection);
        String queryAgenda = "SELECT distinct " + selectionC + " FROM items" +
                " LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id" +
                " LEFT OUTER JOIN filter ON filter_reference.filter_id = filter.filter_id" +
                " where " + selection + " group by " + groubBy + " order by " + sortOrderString;
        Cursor agendaCursor = db.rawQuery(queryAgenda, !selectionArgs.isEmpty() ? selectionArgs.toArray(new String[selectionArgs.size()]) : null);
        return agendaCursor;
    }


    /**
     * retrieve agenda days for a given topic
     */
    protected Cursor getAgendaDays(Uri uri, SQLiteDatabase db) {

        // Returns the distinct start dates of the list's items, in ascending order, for items that
        // have a start_date other than 0.
        String listId = uri.getLastPathSegment();
        String parent_id_querystring = uri.getQueryParameter("parent_id");
        // A blank or "null" parent parameter selects top-level items with IS NULL. Any other value
        // is bound to parent_id IS ?.
        boolean parentIsNull = isNullParentId(parent_id_querystring);
        String whereClause = "items.list_id = ?" +
                " and start_date != " + 0 + " " +
                (parentIsNull ? " and parent_id IS NULL" : " and parent_id IS ?");
        String[] whereArgs = parentIsNull
                ? new String[]{listId}
                : new String[]{listId, parent_id_querystring};

        // Here the setting is read with an explicit false default. An empty favorites list gets
        // "0" added, so the IN clause always has at least one placeholder.
        if (CloudConfigFileManager.isSettingEnabled(WelreTorApplication.getInstance(), CloudConfigSetting.USE_AGENDA_FOR_MYAGENDA, false)) {
            List<String> userFavoriteItemIds = UserContextCacheImpl.getInstance().getFavoriteItemIds();
            if (userFavoriteItemIds.isEmpty()) userFavoriteItemIds.add("0");
            whereClause = whereClause + " and id IN (" + DAOUtils.makePlaceholders(userFavoriteItemIds.size()) + ") ";
            // Favorite ids are appended after listId and the optional parent id, matching the
            // order of their placeholders.
            whereArgs = ArrayUtils.addAll(whereArgs, userFavoriteItemIds.toArray(new String[userFavoriteItemIds.size()]));
        }

        if (areFiltersAppliedForTopic(db, listId)) {
            // When any filter is applied for the list, only dates of items joined to an applied
            // filter row are kept.
            whereClause = whereClause + " AND filter.filer_is_applied = 1";
        }

        String queryAgenda = "SELECT distinct start_date FROM items" +
                " LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id" +
                " LEFT OUTER JOIN filter ON filter_reference.filter_id = filter.filter_id"
                + " where " + whereClause + " order by start_date";
        Cursor dateCursor = db.rawQuery(queryAgenda, whereArgs);
        return dateCursor;
    }


    protected Cursor getAgendaDaysForItemIds(Uri uri, SQLiteDatabase db) {

        // The last segment is a comma-separated list of item ids; a null last segment makes split
        // throw NullPointerException.
        String[] itemIdsToDisplay = uri.getLastPathSegment().split(",");
        String parentId = uri.getQueryParameter("parent_id");
        boolean parentIsNull = isNullParentId(parentId);
        String selection = "items.id IN (" +
                DAOUtils.makePlaceholders(itemIdsToDisplay.length) +
                " ) and start_date != " + 0 + " " +
                (parentIsNull ? " and parent_id IS NULL" : " and parent_id IS ?");
        // The parent id follows the item ids because its placeholder follows the IN list; for
        // example, ids "4,6" and parent "2" bind as 4, 6, 2.
        String[] idArgs = parentIsNull
                ? itemIdsToDisplay
                : ArrayUtils.addAll(itemIdsToDisplay, new String[]{parentId});
        String[] whereArgs = null;

        if (CloudConfigFileManager.isSettingEnabled(WelreTorApplication.getInstance(), CloudConfigSetting.USE_AGENDA_FOR_MYAGENDA, false)) {
            List<String> userFavoriteItemIds = UserContextCacheImpl.getInstance().getFavoriteItemIds();
            if (userFavoriteItemIds.isEmpty()) userFavoriteItemIds.add("0");
            selection = selection + " and id IN (" + DAOUtils.makePlaceholders(userFavoriteItemIds.size()) + ") ";
            // Favorite ids fill the last placeholders. When the setting is off this stays null,
            // and addAll then returns a copy of idArgs.
            whereArgs = userFavoriteItemIds.toArray(new String[userFavoriteItemIds.size()]);
        }

        String queryAgenda = "SELECT distinct start_date FROM items" +
                " LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id" +
                " LEFT OUTER JOIN filter ON filter_reference.filter_id = filter.filter_id"
                + " where " + selection + " order by start_date";
        Cursor dateCursor = db.rawQuery(queryAgenda, ArrayUtils.addAll(idArgs, whereArgs));
        return dateCursor;
    }

    private static boolean isNullParentId(String parentId) {
        // Treats blank input and the text "null" in any case and with surrounding spaces as no
        // parent. For example, " NULL " gives true, and "12" gives false.
        return StringUtils.isBlank(parentId) || "null".equalsIgnoreCase(parentId.trim());
    }


    /**
     * retrieve agenda days of the user's favorite items
     */
    protected Cursor getAgendaDaysByFav(Uri uri, SQLiteDatabase db) {

        // An empty favorites list gets "0" added so the IN clause is never empty; the dates come
        // from items table rows only, with no completeness check.
        List<String> userFavoriteItemIds = UserContextCacheImpl.getInstance().getFavoriteItemIds();
        if (userFavoriteItemIds.isEmpty()) userFavoriteItemIds.add("0");
        String whereClause = "id IN (" + DAOUtils.makePlaceholders(userFavoriteItemIds.size()) + ") ";
        String[] whereArgs = userFavoriteItemIds.toArray(new String[userFavoriteItemIds.size()]);

        String queryAgenda = "SELECT distinct start_date FROM items" +
                " where " + whereClause + " order by start_date";
        Cursor dateCursor = db.rawQuery(queryAgenda, whereArgs);
        return dateCursor;
    }

    /**
     * get filter status for a given topic.
     * With this query we check if any filters have been created for
     * the agenda list.
     */
    protected Cursor getAgendaFilterStatus(Uri uri, String[] projection, SQLiteDatabase db) {
        String listId = uri.getLastPathSegment();
        // isFilterd means some filter for the list is applied. hasFilter means some filter exists
        // for the list; an applied filter already implies one exists, so the second query runs
        // only otherwise.
        boolean isFilterd = areFiltersAppliedForTopic(db, listId);
        boolean hasFilter = false;
        if (isFilterd) hasFilter = true;
        else {
            Cursor filtercursor = db.query(
                    "filter",
                    new String[]{"filter_id"},
                    "list_id =  ? ",
                    new String[]{listId},
                    null,
                    null,
                    null);
            if (filtercursor.moveToFirst()) {
                hasFilter = true;
            }
            filtercursor.close();
        }
        // the projection carries format placeholders for the two flags
        String selectionC = DAOUtils.getColumsfromProj(projection);
        // For example, a list with filters but none applied formats the flags as 1 and 0 into the
        // projection's placeholders.
        selectionC = String.format(selectionC, hasFilter ? 1 : 0, isFilterd ? 1 : 0);
        // The flags come back as columns of one items row; if the items table is empty, the cursor
        // has no rows.
        String queryAgenda = "select " + selectionC + " from items limit 1 ";
        Cursor dateCursor = db.rawQuery(queryAgenda, null);
        return dateCursor;
    }

    protected Cursor getAllAgendaFavorites(
            String[] projection,
            String sortOrder, SQLiteDatabase db) {
        // Favorites are read from the user_fav column of every list, and items whose start_date is
        // 0 are skipped; nothing is bound, so the arguments are null.
        String selection = "items.user_fav = 1" +
                " AND items.start_date != " + "0";

        String selectionC = DAOUtils.getColumsfromProj(projection);
        String queryAgenda = "SELECT distinct " + selectionC + " FROM items" +
                " where " + selection + " order by " + sortOrder;
        Cursor agendaCursor = db.rawQuery(queryAgenda, null);
        return agendaCursor;
    }


    /**
     * get list of agenda item details by filter Id
     */
    protected Cursor getItemsByFilterId(Uri uri, String[] projection,
                                        String sortOrder, SQLiteDatabase db) {
        // The filter id is taken from the last segment; the join keeps only items that have a
        // filter_reference row for that filter.
        String filterId = uri.getLastPathSegment();
        String selectionC = DAOUtils.getColumsfromProj(projection);
        String queryAgenda = "select distinct " + selectionC + " from items" +
                " LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id" +
                " where  filter_id =  ? order by " + sortOrder;

        Cursor agendaCursor = db.rawQuery(queryAgenda, new String[]{filterId});
        return agendaCursor;
    }

    /**
     * get list of agenda item details by filter Id and search query
     */
    protected Cursor searchItemByFilterId(Uri uri, String[] projection,
                                          String sortOrder, SQLiteDatabase db) {
        // Segment 2 is the filter id and segment 4 the search text, so the path needs at least
        // five segments.
        List<String> pathSegments = uri.getPathSegments();
        String filterId = pathSegments.get(2);
        String query = pathSegments.get(4);
        if (StringUtils.isBlank(query)) {
            query = "";
        }

        String selection = "filter_id =  ? " +
                "AND ( description LIKE " +
                " ? OR name LIKE ? )";
        // Blank text gives "%%", which keeps every item of the filter whose description or name is
        // not null.
        String final_query = "%" + query + "%";
        SQLiteQueryBuilder sQB = new SQLiteQueryBuilder();
        sQB.setTables("items LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id");

        Cursor agendaCursor = sQB.query(db, projection, selection,
                new String[]{filterId, final_query, final_query}, null, null, sortOrder);
        return agendaCursor;
    }

    /**
     * get list type by item id
     */
    protected Cursor getItemListType(Uri uri, SQLiteDatabase db) {
        String itemId = uri.getLastPathSegment();
        String selectionC = "type";
        // The subquery finds the list of the item, and the outer query returns that list's
        // distinct type values.
        String queryAgenda = "select distinct " + selectionC + " from list" +
                " where  list_id in " +
                "(select list_id from items" +
                " where id =  ? ) ";

        Cursor agendaCursor = db.rawQuery(queryAgenda, new String[]{itemId});
        return agendaCursor;
    }


    /**
     * get complete item details by Id
     */
    protected Cursor getCompleteItem(Uri uri, String[] projection, SQLiteDatabase db) {
        String segment = uri.getLastPathSegment();
        // Unlike getItemById, this accepts only complete = 1.
        String selection = "id = ? and complete = 1";

        String selectionC = DAOUtils.getColumsfromProj(projection);
        String queryAgenda = "SELECT distinct " + selectionC + " FROM items" +
                " where " + selection;
        Cursor agendaCursor = db.rawQuery(queryAgenda, new String[]{segment});
        return agendaCursor;
    }


    /**
     * get item details by list of item ids and search query
     */
    protected Cursor searchFromItemIdList(Uri uri, String[] projection,
                                          String sortOrder, SQLiteDatabase db) {
        List<String> pathSegments = uri.getPathSegments();
        // Segment 2 is a comma-separated list of item ids and segment 4 is the search text.
        String itemIds = pathSegments.get(2);
        String query = pathSegments.get(4);
        if (StringUtils.isBlank(query)) {
            query = "";
        }

        String[] itemIdsSequence = itemIds.split(",");
        String final_query = "%" + query + "%";
        String[] likeArgs = new String[]{final_query, final_query};

        String selection = "id IN (" + DAOUtils.makePlaceholders(itemIdsSequence.length) + ")" +
                " AND complete != 0" +
                " AND ( description LIKE ? OR name LIKE ? )";
        // Ids come first and the two LIKE patterns last, matching the placeholder order. For
        // example, ids "3,5" with text "ab" bind as 3, 5, %ab%, %ab%.
        String[] selectionArgs = ArrayUtils.addAll(itemIdsSequence, likeArgs);
        SQLiteQueryBuilder sQB = new SQLiteQueryBuilder();
        sQB.setTables("items");

        Cursor agendaCursor = sQB.query(db, projection, selection,
                selectionArgs, null, null, sortOrder);
        return agendaCursor;
    }

    private boolean areFiltersAppliedForTopic(@NonNull SQLiteDatabase db, @NonNull String listId) {
        // True when at least one filter row for the list has filer_is_applied equal to 1; a null
        // cursor counts as not filtered.
        Cursor appliedFilterTracksCursor = db.query("filter",
                new String[]{"filter_id"},
                "filer_is_applied= ? AND list_id =  ? ",
                new String[]{"1", listId}, null, null, null);
        boolean isFiltered = false;
        if (appliedFilterTracksCursor != null) {
            if (appliedFilterTracksCursor.moveToFirst())
                isFiltered = true;
            appliedFilterTracksCursor.close();
        }
        return isFiltered;
    }
}
