/*
 * Before each test, seeds three lists of items, filters and filter references through the content
 * resolver. The tests then query DDProvider's item, agenda, search, filter and micro-session URIs
 * and compare rows that query flattens into "a|b" strings. Items are written through ItemDAO.cache
 * and all other rows through plain inserts on table URIs, so both write paths are exercised.
 * Several queries read the My Agenda setting from the saved event config and favourites from
 * UserContextCacheImpl, so tests set those before querying.
 */
package me.welretor.db.dao;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.BaseDatabaseTable;
import me.welretor.db.tables.FilterTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.job.BookMarkerJob;
import me.welretor.model.Item;
import me.welretor.model.ListSortOrder;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.CloudConfigFileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The event's data as the app reads it: through the content resolver on DDProvider's URIs.
 * Lists 1 (speakers, display order), 2 (agenda, chronological), 3 (exhibitors, alphabetical).
 */
@RunWith(RobolectricTestRunner.class)
public class DDProviderTest {

    /**
     * Only the item id, qualified because many URIs join items with other tables.
     */
    private static final String[] ID = {"items.id"};
    /**
     * Name order without regard to case, so "Alice" comes before "bob" and "Acme" before "beta".
     */
    private static final String BY_NAME = "items.name COLLATE NOCASE";
    /**
     * Every table of the event; each is checked to exist and to be emptied when leaving.
     */
    private static final String[] TABLES = {"items", "list", "filter", "filter_reference", "exhibitor_portal_mapping", "surveys", "survey_reference"};

    private Context app;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // Saves a config with My Agenda off, replacing whatever config an earlier test stored.
        setMyAgenda(false);
        // Sort values 2, 1 and 0 give lists 1, 2 and 3 display, chronological and alphabetical
        // order, as the list queries below confirm.
        row("list", "list_id", 1, "type", 2, "sort", 2);
        row("list", "list_id", 2, "type", 1, "sort", 1);
        row("list", "list_id", 3, "type", 3, "sort", 0);
        item("{id:'11',list_id:'1',name:'bob',description:'Keynote speaker',display_order:2}");
        item("{id:'12',list_id:'1',name:'Alice',description:'panel chair',display_order:1}");
        // Carl is inserted straight from getContentValues(false) instead of through ItemDAO, and
        // every item query below treats that row as incomplete and hides it.
        Item carl = new Gson().fromJson("{id:'13',list_id:'1',name:'Carl',display_order:0}", Item.class);
        resolver.insert(ItemTable.buildItemUri("13"), carl.getContentValues(false));
        item("{id:'21',list_id:'2',name:'Opening',start_date:1000,booth_identifier:'Hall A'}");
        item("{id:'22',list_id:'2',name:'Workshop',start_date:2000,parent_id:'21',booth_identifier:'Hall A'}");
        item("{id:'23',list_id:'2',name:'Closing',start_date:3000,booth_identifier:'Hall B'}");
        // Lunch has no start date, which later keeps it out of the user's agenda.
        item("{id:'24',list_id:'2',name:'Lunch'}");
        item("{id:'31',list_id:'3',name:'beta',booth_identifier:'B1',filter_ids:'f1,f2'}");
        item("{id:'32',list_id:'3',name:'Acme',booth_identifier:'B1',filter_ids:'f1'}");
        item("{id:'33',list_id:'3',name:'Corp',booth_identifier:'B2'}");
        filter("f1", 3, "Tools", "g1", "Category", 0);
        filter("f2", 3, "Robots", "g1", "Category", 0);
        filter("f3", 3, "Big", "g2", "Size", 0);
        filter("f4", 2, "Track", "g3", "Tracks", 0);
        filter("f5", 2, "Level", "g3", "Tracks", 0);
        // Filter id and item id in pairs: f1 on 31 and 32, f2 on 31, f3 on 33, f4 on 21 and 22, f5
        // on 22.
        String[] refs = {"f1", "31", "f1", "32", "f2", "31", "f3", "33", "f4", "21", "f4", "22", "f5", "22"};
        for (int i = 0; i < refs.length; i += 2) {
            row("filter_reference", "filter_id", refs[i], "item_id", refs[i + 1]);
        }
    }

    @Test
    public void schemaAndSortOrders() {
        // An in-memory database, separate from the provider's, used only to run create and drop.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        ItemTable.createTable(db);
        ItemTable.dropTable(db);
        // A second drop must not fail when the table is already gone.
        ItemTable.dropTable(db);
        // the indexes went with the table, so it can be made again
        ItemTable.createTable(db);
        db.close();
        // every table of the event is there, as the React plugins read them
        for (String table : TABLES) {
            // count(*) always yields one row, so one row proves the table can be queried. "1 LIMIT
            // 5" as the sort slips a LIMIT into ORDER BY.
            assertEquals(1, query(react(table), new String[]{"count(*)"}, null, null, "1 LIMIT 5").size());
        }
        // Only list 2 has type 1, and its sort is 1.
        assertEquals(asList("2|1"), query(react("list"), new String[]{"list_id", "sort"}, "type = ?", new String[]{"1"}, "list_id LIMIT 5"));

        assertEquals(ItemTable.DEFAULT_SORT_ALPHA, ItemTable.getSortOrder(ListSortOrder.ALPHABETICAL.ordinal()));
        assertEquals(ItemTable.LIST_CHRONOLOGICAL_SORT_ORDER, ItemTable.getSortOrder(ListSortOrder.CHRONOLOGICAL.ordinal()));
        assertEquals(ItemTable.DISPLAY_ORDER_SORT, ItemTable.getSortOrder(ListSortOrder.DISPLAYORDER.ordinal()));
        // An ordinal one past the last value falls back to alphabetical order.
        assertEquals(ItemTable.DEFAULT_SORT_ALPHA, ItemTable.getSortOrder(ListSortOrder.values().length));
    }

    @Test
    public void cachingReplacesTheItemAndNotifiesItsUris() throws Exception {
        final List<Uri> changed = new ArrayList<>();
        // One observer each on the plain and the complete item URI, without descendants.
        for (Uri uri : asList(ItemTable.buildItemUri("11"), ItemTable.buildItemCompleteUri("11"))) {
            resolver.registerContentObserver(uri, false, new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    changed.add(uri);
                }
            });
        }
        // Caching id 11 again replaces its row, so one row with the new name and description
        // remains.
        item("{id:'11',list_id:'1',name:'Bob',description:'new'}");
        assertTrue(changed.containsAll(asList(ItemTable.buildItemUri("11"), ItemTable.buildItemCompleteUri("11"))));
        assertEquals(asList("11|Bob|new"), query(ItemTable.buildItemUri("11"), new String[]{"id", "name", "description"}, null, null, null));

        // an incomplete row of the same id stands beside the complete one, hidden
        resolver.insert(ItemTable.buildItemUri("11"), new Gson().fromJson("{id:'11',name:'part'}", Item.class).getContentValues(false));
        // The complete URI ignores the partial row; the raw table shows both rows, with complete 0
        // and 1.
        assertEquals(asList("Bob"), query(ItemTable.buildItemCompleteUri("11"), new String[]{"name"}, null, null, null));
        assertEquals(asList("0|part", "1|Bob"), query(react("items"), new String[]{"complete", "name"}, "id = ?", new String[]{"11"}, "complete LIMIT 5"));
    }

    @Test
    public void listItems() {
        // the list's stored order, a manual one, incomplete rows hidden
        assertEquals(asList("12", "11"), query(ItemTable.buildGetByTopicUri("1"), ID, null, null, null));
        // An explicit sort replaces the list's stored order.
        assertEquals(asList("11", "12"), query(ItemTable.buildGetByTopicUri("1"), ID, null, null, "items.name COLLATE NOCASE DESC"));
        // List 3 in name order: Acme, beta, Corp.
        assertEquals(asList("32", "31", "33"), query(ItemTable.buildGetByTopicUri("3"), ID, null, null, null));
        // by ids: no agenda item, no incomplete one
        assertEquals(asList("12", "11"), query(ItemTable.buildItemListUri(asList("21", "11", "13", "12")), ID, null, null, BY_NAME));
        // f1's references lead to 32 and 31.
        assertEquals(asList("32", "31"), query(ItemTable.buildGetItemByFilterUri("f1"), ID, null, null, BY_NAME));
        assertEquals(asList("12"), query(ItemTable.buildItemCompleteUri("12"), ID, null, null, null));
        assertEquals(Collections.emptyList(), query(ItemTable.buildItemCompleteUri("13"), ID, null, null, null));
        assertEquals(Collections.emptyList(), query(ItemTable.buildItemUri("13"), ID, null, null, null));
        // Returns the type of the list that holds item 31, which is 3.
        assertEquals(asList("3"), query(ItemTable.buildGetItemListTypeUri("31"), null, null, null, null));

        // Maps item 31 to a portal.
        row("exhibitor_portal_mapping", "item_id", "31");
        String[] mapped = {"items.name", "exhibitor_portal_mapping.item_id"};
        assertEquals(asList("beta|31"), query(ItemTable.buildExhibitorItemUri("31"), mapped, null, null, null));
        // The exhibitor URI still returns the unmapped item 33, with null in the mapping column.
        assertEquals(asList("Corp|null"), query(ItemTable.buildExhibitorItemUri("33"), mapped, null, null, null));
    }

    @Test
    public void searchMatchesNameOrDescriptionAndBlankMatchesAll() throws Exception {
        // Matching ignores case and reaches the description: "keyNOTE" finds bob's description.
        assertEquals(asList("11"), query(ItemTable.buildSearchUri("1", "keyNOTE"), ID, null, null, BY_NAME));
        // Substring match: "lic" sits inside Alice.
        assertEquals(asList("12"), query(ItemTable.buildSearchUri("1", "lic"), ID, null, null, BY_NAME));
        // A blank term matches every complete item of the list.
        assertEquals(asList("12", "11"), query(ItemTable.buildSearchUri("1", " "), ID, null, null, BY_NAME));
        List<String> ids = asList("11", "12", "31");
        assertEquals(asList("31"), query(ItemTable.buildSearchUriForItemIdList(ids, "ta"), ID, null, null, BY_NAME));
        // With a blank term all three ids come back, sorted by name: Alice, beta, bob.
        assertEquals(asList("12", "31", "11"), query(ItemTable.buildSearchUriForItemIdList(ids, " "), ID, null, null, BY_NAME));
        assertEquals(asList("32"), query(ItemTable.buildGetItemByFilterSearchUri("f1", "acm"), ID, null, null, BY_NAME));
        // A blank filter search returns every item of the filter, here 32 and 31.
        assertEquals(asList("32", "31"), query(ItemTable.buildGetItemByFilterSearchUri("f1", " "), ID, null, null, BY_NAME));
        // an apostrophe matches itself in every search
        item("{id:'34',list_id:'3',name:\"O'Brien\",booth_identifier:'B1'}");
        row("filter_reference", "filter_id", "f1", "item_id", "34");
        // Four search URIs, each of which must find item 34 by a term with an apostrophe.
        for (Uri uri : asList(ItemTable.buildSearchUri("3", "O'B"), ItemTable.buildSearchUriForItemIdList(asList("31", "34"), "O'B"),
                ItemTable.buildGetItemByFilterSearchUri("f1", "O'B"), ItemTable.buildGetExhibitorByLocationUri("B1", "O'B"))) {
            assertEquals(asList("34"), query(uri, ID, null, null, BY_NAME));
        }
    }

    @Test
    public void agendaByTopic() throws Exception {
        // Undated Lunch comes first, then the others by start date.
        assertEquals(asList("24", "21", "22", "23"), query(ItemTable.buildAgendaUri("2", null, null), ID, null, null, null));
        // both bounds are kept
        assertEquals(asList("21", "22"), query(ItemTable.buildAgendaUri("2", new Date(1000), new Date(2000)), ID, null, null, null));
        // Only the children of 21, which here is 22.
        assertEquals(asList("22"), query(ItemTable.buildAgendaParentUri("2", null, null, "21"), ID, null, null, null));
        // an item must carry every applied filter
        filter("f4", 2, "Track", "g3", "Tracks", 1);
        assertEquals(asList("21", "22"), query(ItemTable.buildAgendaUri("2", null, null), ID, null, null, null));
        filter("f5", 2, "Level", "g3", "Tracks", 1);
        assertEquals(asList("22"), query(ItemTable.buildAgendaUri("2", null, null), ID, null, null, null));
        // Clears both flags so that the rest of the test sees an unfiltered agenda.
        filter("f4", 2, "Track", "g3", "Tracks", 0);
        filter("f5", 2, "Level", "g3", "Tracks", 0);
        // with My Agenda on the agenda, only favourites
        setMyAgenda(true);
        // No favourites exist yet, so nothing is shown.
        assertEquals(Collections.emptyList(), query(ItemTable.buildAgendaUri("2", null, null), ID, null, null, null));
        UserContextCacheImpl.getInstance().setFavorite("23", true);
        UserContextCacheImpl.getInstance().setFavorite("22", true);
        // Favourites in date order: 22, at 2000, before 23, at 3000.
        assertEquals(asList("22", "23"), query(ItemTable.buildAgendaUri("2", null, null), ID, null, null, null));
        // The location query honours My Agenda too: of Hall A's 21 and 22, only favourite 22 is
        // left.
        assertEquals(asList("22"), query(ItemTable.buildAgendaParentByLocationtUri("Hall A", null, null, null), ID, null, null, null));
    }

    @Test
    public void agendaByBoothIdsAndParent() {
        // Both sessions in Hall A.
        assertEquals(asList("21", "22"), query(ItemTable.buildAgendaParentByLocationtUri("Hall A", null, null, null), ID, null, null, null));
        // Children of 21 within Hall A.
        assertEquals(asList("22"), query(ItemTable.buildAgendaParentByLocationtUri("Hall A", null, null, "21"), ID, null, null, null));
        // The window from 500 to 1500 keeps only 21, at 1000.
        assertEquals(asList("21"), query(ItemTable.buildAgendaParentByLocationtUri("Hall A", new Date(500), new Date(1500), null), ID, null, null, null));
        // The id list drops 11, which is no agenda item; the rest are ordered by start date,
        // latest first.
        assertEquals(asList("23", "21"), query(ItemTable.buildAgendaItemListUri(asList("21", "11", "23")), ID, null, null, "items.start_date DESC"));
        // The direct children of 21.
        assertEquals(asList("22"), query(ItemTable.buildAgendaByParentId("21"), ID, null, null, null));
    }

    @Test
    public void agendaDaysAndFilterStatus() throws Exception {
        // Start times of the top-level dated items; 2000 belongs to child 22 and shows up only
        // when parent 21 is given.
        assertEquals(asList("1000", "3000"), query(ItemTable.buildDaysInAgendaUri("2", null), null, null, null, null));
        assertEquals(asList("2000"), query(ItemTable.buildDaysInAgendaUri("2", "21"), null, null, null, null));
        List<String> ids = asList("21", "22", "23", "24");
        // The string "null" as parent gives the same result as no parent.
        assertEquals(asList("1000", "3000"), query(ItemTable.buildDaysInAgendaByItemIds(ids, "null"), null, null, null, null));
        assertEquals(asList("2000"), query(ItemTable.buildDaysInAgendaByItemIds(ids, "21"), null, null, null, null));
        UserContextCacheImpl.getInstance().setFavorite("23", true);
        UserContextCacheImpl.getInstance().setFavorite("22", true);
        // Start times of the favourites 22 and 23.
        assertEquals(asList("2000", "3000"), query(ItemTable.buildMyAgendDaysUri(), null, null, null, null));
        setMyAgenda(true);
        // With My Agenda on, only favourite top-level item 23 is left.
        assertEquals(asList("3000"), query(ItemTable.buildDaysInAgendaUri("2", null), null, null, null, null));
        assertEquals(asList("3000"), query(ItemTable.buildDaysInAgendaByItemIds(ids, null), null, null, null, null));
        setMyAgenda(false);

        // The status URI yields two flag columns, which query joins as "a|b".
        String[] flags = {"%d", "%d"};
        // List 1 has no filters: 0|0.
        assertEquals(asList("0|0"), query(ItemTable.buildAgendaFilterStatusUri("1"), flags, null, null, null));
        // List 2 has filters but none applied: 1|0.
        assertEquals(asList("1|0"), query(ItemTable.buildAgendaFilterStatusUri("2"), flags, null, null, null));
        // once a filter is applied, only days of items that carry an applied one
        filter("f4", 2, "Track", "g3", "Tracks", 1);
        assertEquals(asList("1|1"), query(ItemTable.buildAgendaFilterStatusUri("2"), flags, null, null, null));
        // f4 is on 21 and 22, but only top-level 21 contributes a start time, 1000.
        assertEquals(asList("1000"), query(ItemTable.buildDaysInAgendaUri("2", null), null, null, null, null));
    }

    @Test
    public void bookmarkingTogglesTheFavouriteAtOnce() {
        // Calling onAdded alone toggles the favourite; the job itself is never run here.
        new BookMarkerJob("23").onAdded();
        new BookMarkerJob("24").onAdded();
        // Lunch is not dated, so it is in no agenda
        assertEquals(asList("23"), query(ItemTable.buildAllUserAgendaUri(), ID, null, null, "items.start_date"));
        assertTrue(UserContextCacheImpl.getInstance().isFavorite("24"));
        // A second call on 23 turns that favourite off again.
        new BookMarkerJob("23").onAdded();
        assertEquals(Collections.emptyList(), query(ItemTable.buildAllUserAgendaUri(), ID, null, null, "items.start_date"));
        // 24 stays a favourite even though it never appears in any agenda.
        assertEquals(asList("24"), UserContextCacheImpl.getInstance().getFavoriteItemIds());
    }

    @Test
    public void microSessions() {
        String[] counts = {"parent_id", "count(*)"};
        // Grouped by parent_id: three agenda items have no parent, and one sits under 21.
        assertEquals(asList("null|3", "21|1"), query(ItemTable.buildMicroSessionByListIdUri("2"), counts, null, null, null));
        // Of the given ids, only 21 has a child.
        assertEquals(asList("21|1"), query(ItemTable.buildMicroSessionByItemIdsUri(asList("21", "23")), counts, null, null, null));
        // 1 when the list holds micro sessions, and 0 for list 1, which holds none.
        assertEquals(asList("1"), query(ItemTable.buildHasMicroSessionUri("2"), null, null, null, null));
        assertEquals(asList("0"), query(ItemTable.buildHasMicroSessionUri("1"), null, null, null, null));
        assertEquals(asList("1"), query(ItemTable.buildHasMicroSessionAllAgendaUri(), null, null, null, null));
    }

    @Test
    public void exhibitorsByLocationAndFilterGroups() {
        // B1 holds 31 and 32; "bet" narrows them to beta.
        assertEquals(asList("31"), query(ItemTable.buildGetExhibitorByLocationUri("B1", "bet"), ID, null, null, BY_NAME));
        assertEquals(asList("32", "31"), query(ItemTable.buildGetExhibitorByLocationUri("B1", " "), ID, null, null, BY_NAME));
        // Hall A is used only by agenda items, and none of them is returned.
        assertEquals(Collections.emptyList(), query(ItemTable.buildGetExhibitorByLocationUri("Hall A", null), ID, null, null, BY_NAME));

        // One row per filter group of list 3: g1, with f1 and f2, and g2, with f3.
        assertEquals(asList("g1|Category", "g2|Size"), query(FilterTable.buildFilterByListID("3"),
                UtilCursor.IFilterGroupQuery.PROJECTION, null, null, "filter.filter_group_name COLLATE NOCASE ASC"));
    }

    @Test
    public void leavingTheEventEmptiesItsTables() {
        row("surveys", "survey_id", "s1", "name", "Feedback");
        // Deleting on EventUpdater's URI empties every event table at once.
        resolver.delete(DDProvider.EventUpdater.CONTENT_URI, null, null);
        for (String table : TABLES) {
            assertEquals(asList("0"), query(react(table), new String[]{"count(*)"}, null, null, "1 LIMIT 5"));
        }
    }

    /**
     * Each row as its columns joined by "|".
     */
    private List<String> query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Each cell is read as a string, and SQL NULL appears as "null" through String.valueOf and
        // append; the cursor is closed by the try.
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = resolver.query(uri, projection, selection, args, sort)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder(String.valueOf(cursor.getString(0)));
                for (int i = 1; i < cursor.getColumnCount(); i++) {
                    row.append('|').append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    private static Uri react(String table) {
        return BaseDatabaseTable.BASE_CONTENT_URI.buildUpon().appendPath("react_query_local").appendQueryParameter("Table", table).build();
    }

    private void item(String json) throws Exception {
        // Goes through ItemDAO.cache, which replaces an earlier row of the same id and notifies
        // the item URIs.
        new ItemDAO().cache(app, new Gson().fromJson(json, Item.class));
    }

    private void filter(String id, int listId, String name, String groupId, String groupName, int applied) {
        // applied is stored as 0 or 1; inserting the same filter id again replaces its row, which
        // is how the tests switch filters on and off.
        row("filter", "filter_id", id, "list_id", listId, "filter_name", name, "filter_group_id", groupId,
                "filter_group_name", groupName, "filer_is_applied", applied);
    }

    private void row(String table, Object... pairs) {
        // Column and value in pairs; each value is stored in its string form, so the number 2
        // becomes "2".
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        resolver.insert(BaseDatabaseTable.BASE_CONTENT_URI.buildUpon().appendPath(table).build(), values);
    }

    private void setMyAgenda(boolean enabled) {
        // Overwrites the whole saved config with one that holds only the UseAgendaForMyAgenda
        // setting.
        CloudConfigFileManager.saveEventConfig(app, "{Configuration:{Settings:{UseAgendaForMyAgenda:'" + enabled + "'}}}");
    }
}
