/*
 * Drives the exhibitor list of a one-grid main screen through searching, sorting, bookmarking, the
 * sticky section header and the filter sheet's modes. Before each test, setUp writes list 7 with
 * three items and one category filter. open starts the screen and waits for five adapter rows: two
 * letter headers and three items. sheet and choose work the filter and sort dialogs through the
 * activity's options menu. Each expected string lists headers and items in order, with one row's
 * texts joined by "|".
 */
package me.welretor.ui.exhibitor;

import static java.util.Arrays.asList;
import static me.welretor.ui.ListsTestRows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.activity.MainTabActivity;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.ui.exhibitor.filterSort.ExhibitorOptionsViewModel;
import me.welretor.views.GlobalSearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

/**
 * The exhibitor list of the main screen's topic grid (list 7): Acme and alpha labs at booth A1,
 * Beta Corp at B2 in category Robots.
 */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorListTest {
    /**
     * Default Name A-Z order: header A, Acme, alpha labs, header B, then Beta Corp with its
     * category between name and booth.
     */
    private static final String ALL_ROWS = "[A, Acme|Booth: A1, alpha labs|Booth: A1, B, Beta Corp|Robots|Booth: B2]";
    private MainTabActivity activity;
    private ExhibitorListFragment list;

    @Before
    public void setUp() {
        // Every row uses list_id 7, the id open passes to mainScreen, so the grid's topic URL
        // points at this list.
        row("list", "list_id", 7, "type", 3, "sort", 0);
        row("items", "id", 101, "list_id", 7, "name", "Acme", "booth_identifier", "A1");
        // Only Beta Corp carries filter f1, linked both by filter_ids and by the filter_reference
        // row below. That is why only its row shows Robots.
        row("items", "id", 102, "list_id", 7, "name", "Beta Corp", "booth_identifier", "B2", "filter_ids", "f1");
        row("items", "id", 103, "list_id", 7, "name", "alpha labs", "booth_identifier", "A1");
        row("filter", "filter_id", "f1", "list_id", 7, "filter_name", "Robots", "filter_group_id", "g1",
                "filter_group_name", "Category", "filter_group_type", "ExhibitorCategory");
        row("filter_reference", "filter_id", "f1", "item_id", 102);
    }

    private void open(boolean favorites) throws Exception {
        activity = mainScreen("7", favorites);
        // The list fragment sits two levels down: it is the child in list_router_content of the
        // fragment in main_tab_content.
        list = (ExhibitorListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_tab_content)
                .getChildFragmentManager().findFragmentById(R.id.list_router_content);
        // Five means headers A and B plus the three items.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
    }

    private String rows() {
        // Fully qualified because this class's own rows() hides the statically imported helper of
        // the same name.
        return me.welretor.ui.ListsTestRows.rows(list.getAbsListView()).toString();
    }

    /** Opens the filter or sort sheet from the menu and waits for its options. */
    private DialogFragment sheet(int menuId) throws Exception {
        // Fires the menu item as if tapped in the options panel, without showing a real menu.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(menuId));
        idle();
        // Takes the first DialogFragment in the list's fragment manager. If there is none, the
        // AssertionError below fails the test.
        for (Object fragment : list.getFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                RecyclerView options = ((DialogFragment) fragment).getDialog().findViewById(R.id.filterOptionsList);
                // Waiting for a child ensures the options list has laid out rows before callers
                // read or click them.
                waitFor(() -> options.getChildCount() > 0);
                return (DialogFragment) fragment;
            }
        }
        throw new AssertionError("no sheet");
    }

    /** Taps the option in the sheet and closes it. */
    private void choose(int menuId, String option) throws Exception {
        DialogFragment sheet = sheet(menuId);
        RecyclerView options = sheet.getDialog().findViewById(R.id.filterOptionsList);
        for (int i = 0; i < options.getChildCount(); i++) {
            // Only laid-out children are compared, each read as a TextView. Every child whose text
            // matches is clicked.
            if (((TextView) options.getChildAt(i)).getText().toString().equals(option)) {
                options.getChildAt(i).performClick();
            }
        }
        // Closing the sheet is what makes a filter choice take effect, as the reset checks in
        // filterSheetBoothAndCategoryModes show.
        sheet.getDialog().cancel();
        idle();
    }

    @Test
    public void listSearchSortBookmarkAndStickyHeader() throws Exception {
        open(true);
        assertEquals(ALL_ROWS, rows());

        GlobalSearchView search = find(activity.getWindow().getDecorView(), GlobalSearchView.class);
        assertTrue(search.isIconified());
        // Child 2 expands the search and child 0 takes the query. "beta" matches "Beta Corp", so
        // case does not matter, leaving header B and one item.
        search.getChildAt(2).performClick();
        ((EditText) search.getChildAt(0)).setText("beta");
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("[B, Beta Corp|Robots|Booth: B2]", rows());
        // Child 1 closes the search: all five rows return and the view is iconified again.
        search.getChildAt(1).performClick();
        waitFor(() -> list.getAdapter().getCount() == 5);
        assertTrue(search.isIconified());
        // The search icon closes the search too, and the bottom bar follows the search's state
        View bottomBar = activity.findViewById(R.id.main_tab_bottom_bar);
        search.getChildAt(2).performClick();
        // The bottom bar hides as soon as the search opens.
        assertEquals(View.GONE, bottomBar.getVisibility());
        ((EditText) search.getChildAt(0)).setText("beta");
        waitFor(() -> list.getAdapter().getCount() == 2);
        // A second click on child 2 closes the search with text still in it, restoring all rows
        // and the bottom bar.
        search.getChildAt(2).performClick();
        waitFor(() -> list.getAdapter().getCount() == 5);
        assertTrue(search.isIconified());
        assertEquals(View.VISIBLE, bottomBar.getVisibility());

        // Name Z-A reverses both sections and items: header B first, then A with alpha labs before
        // Acme.
        choose(R.id.sortBy, "Name Z-A");
        waitFor(() -> rows().startsWith("[B,"));
        assertEquals("[B, Beta Corp|Robots|Booth: B2, A, alpha labs|Booth: A1, Acme|Booth: A1]", rows());

        // Position 1 is the first item under the leading header, which after the Z-A sort is Beta
        // Corp.
        View beta = list.getAbsListView().getAdapter().getView(1, null, list.getAbsListView());
        ImageView bookmark = beta.findViewById(R.id.exhibitor_card_bookmarked_icon);
        // The drawable's resource id tells the two icon states apart: actionbar_bookmark before
        // the tap, actionbar_bookmarked after.
        assertEquals(R.drawable.actionbar_bookmark, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
        bookmark.performClick();
        // Exhibitor 102 is Beta Corp. A fresh getView below is needed to read the icon as the
        // adapter now binds it.
        waitFor(() -> UserContextCacheImpl.getInstance().isFavorite("102"));
        idle();
        beta = list.getAbsListView().getAdapter().getView(1, null, list.getAbsListView());
        bookmark = beta.findViewById(R.id.exhibitor_card_bookmarked_icon);
        assertEquals(R.drawable.actionbar_bookmarked, shadowOf(bookmark.getDrawable()).getCreatedFromResId());

        View header = activity.findViewById(R.id.list_section_seperator);
        TextView headerText = header.findViewById(R.id.list_section_separator_text);
        // onScroll takes first visible item, visible count and total. After Z-A, item 0 is header
        // B, so the header shows B.
        list.onScroll(list.getAbsListView(), 0, 2, 5);
        assertEquals("B", headerText.getText().toString());
        // Item 3 is alpha labs, inside section A, so the header shows A.
        list.onScroll(list.getAbsListView(), 3, 2, 5);
        assertEquals("A", headerText.getText().toString());
        assertEquals(View.VISIBLE, header.getVisibility());
        // When only the last row, Acme at position 4, is visible, the header becomes INVISIBLE.
        list.onScroll(list.getAbsListView(), 4, 1, 5);
        assertEquals(View.INVISIBLE, header.getVisibility());

        // The sheet's reset goes back to Name A-Z at once
        sheet(R.id.sortBy).getDialog().findViewById(R.id.reset).performClick();
        // The sort sheet is never closed here, yet the rows still return to Name A-Z order.
        waitFor(() -> rows().equals(ALL_ROWS));
    }

    @Test
    public void filterSheetBoothAndCategoryModes() throws Exception {
        open(true);
        DialogFragment sheet = sheet(R.id.filter);
        // texts flattens the options list, so the order is the order of the sheet's options.
        assertEquals(asList("All", "Bookmarked", "Booth Number", "Category"), texts(sheet.getDialog().findViewById(R.id.filterOptionsList)));
        sheet.getDialog().cancel();
        idle();
        // Only 103, alpha labs, is bookmarked, so the Bookmarked filter leaves its header and row.
        UserContextCacheImpl.getInstance().setFavorite("103", true);
        choose(R.id.filter, "Bookmarked");
        waitFor(() -> rows().equals("[A, alpha labs|Booth: A1]"));
        // The sheet's reset is only a choice until the sheet closes
        sheet = sheet(R.id.filter);
        sheet.getDialog().findViewById(R.id.reset).performClick();
        idle();
        assertEquals("[A, alpha labs|Booth: A1]", rows());
        sheet.getDialog().cancel();
        // Cancelling the sheet applies the pending reset, bringing back all five rows.
        waitFor(() -> rows().equals(ALL_ROWS));

        choose(R.id.filter, "Booth Number");
        // Booth mode groups exhibitors by booth: A1 holds Acme and alpha labs, B2 only Beta Corp.
        // The noun is singular for a count of one.
        waitFor(() -> rows().equals("[A, A1|2 Exhibitors, B, B2|1 Exhibitor]"));
        TextView filterText = activity.findViewById(R.id.filterText);
        assertEquals("Filters: Booth Number", filterText.getText().toString());

        // Position 1 is the A1 booth row under header A. Tapping it starts the booth screen for a
        // result, with location_name A1.
        list.getAbsListView().performItemClick(null, 1, 0);
        ShadowActivity.IntentForResult booth = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("A1", booth.intent.getStringExtra("location_name"));
        Activity child = Robolectric.buildActivity(ExhibitorGridFragmentActivity.class, booth.intent).setup().get();
        ExhibitorListFragment childList = (ExhibitorListFragment) ((ExhibitorGridFragmentActivity) child)
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Three rows: header A plus the two A1 exhibitors.
        waitFor(() -> childList.getAdapter() != null && childList.getAdapter().getCount() == 3);
        assertEquals("[A, Acme, alpha labs]", me.welretor.ui.ListsTestRows.rows(childList.getAbsListView()).toString());
        assertEquals("A1", child.getTitle().toString());
        waitFor(() -> child.findViewById(R.id.filterHeader).getVisibility() == View.VISIBLE);
        // Resetting inside the child finishes it with RESULT_OK and selected_filter_index 0.
        child.findViewById(R.id.resetFilterSelection).performClick();
        idle();
        assertTrue(child.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
        Intent result = shadowOf(child).getResultIntent();
        assertEquals(0, result.getIntExtra("selected_filter_index", -1));
        // Feeding that result back applies index 0, the All option from the sheet's list, so the
        // main filter header goes away.
        shadowOf(activity).receiveResult(booth.intent, Activity.RESULT_OK, result);
        waitFor(() -> rows().equals(ALL_ROWS));
        assertEquals(View.GONE, activity.findViewById(R.id.filterHeader).getVisibility());

        choose(R.id.filter, "Category");
        // Category mode lists each category with its exhibitor count, here Robots with one.
        waitFor(() -> rows().equals("[R, Robots|1 Exhibitor]"));
        list.getAbsListView().performItemClick(null, 1, 0);
        Intent category = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The category screen's intent carries the filter id, its name and the list id 7 as
        // strings.
        assertEquals(asList("f1", "Robots", "7"), asList(category.getStringExtra("filterid"),
                category.getStringExtra("filtername"), category.getStringExtra("ARGS")));
        // The category screen has the list's options and shows the filter it was opened with
        Activity categoryChild = Robolectric.buildActivity(ExhibitorGridFragmentActivity.class, category).setup().get();
        waitFor(() -> categoryChild.findViewById(R.id.filterHeader).getVisibility() == View.VISIBLE);
        // Reset on the main screen clears its Category choice.
        activity.findViewById(R.id.resetFilterSelection).performClick();
        waitFor(() -> rows().equals(ALL_ROWS));
        // A committed option past the options of a list with fewer groups falls back to All
        choose(R.id.filter, "Category");
        waitFor(() -> rows().equals("[R, Robots|1 Exhibitor]"));
        // No rows were written for list 8, so it has no Category group. The committed option falls
        // back to All and list 7's full rows show again.
        ExhibitorOptionsViewModel.Companion.getInstance(activity).setListId("8");
        waitFor(() -> rows().equals(ALL_ROWS));
    }

    @Test
    public void favouritesOffHidesBookmarkIconAndOption() throws Exception {
        open(false);
        // Position 1 is Acme, the first item after header A.
        View acme = list.getAbsListView().getAdapter().getView(1, null, list.getAbsListView());
        assertEquals(View.GONE, acme.findViewById(R.id.exhibitor_card_bookmarked_icon).getVisibility());
        DialogFragment sheet = sheet(R.id.filter);
        // With favourites off, the sheet drops Bookmarked but keeps the other options.
        assertFalse(texts(sheet.getDialog().getWindow().getDecorView()).contains("Bookmarked"));
        assertTrue(texts(sheet.getDialog().getWindow().getDecorView()).contains("Booth Number"));
    }
}
