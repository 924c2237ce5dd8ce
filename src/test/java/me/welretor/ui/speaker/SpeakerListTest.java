/*
 * Robolectric test of the speaker list fragment. It seeds one list and three items, opens the main
 * screen and finds the fragment two levels down, inside the tab content and then the list router.
 * It then checks that the adapter shows a letter header before each group of rows, ordered by last
 * name, and that search and the back key work. It then places a second fragment, given session
 * arguments, over the tab content and checks that it shows only that session's speakers.
 */
package me.welretor.ui.speaker;

import static java.util.Arrays.asList;
import static me.welretor.ui.ListsTestRows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.activity.MainTabActivity;
import me.welretor.ui.itemlists.BaseItemsListFragment;
import me.welretor.views.GlobalSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The speakers of list 5, as the main screen's topic grid and as a session's speakers.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerListTest {
    /**
     * Kept in a field so that the back press and the later fragment transaction act on the same
     * screen the list was found in.
     */
    private MainTabActivity activity;

    /**
     * Finds the search view from the list's root view and expands it if it is iconified; it relies
     * on child 2 being the expand control and child 0 the text field. It then waits until the
     * adapter holds `count` rows, with headers counted. For example, "ann" gives 2: the header "Z"
     * and one speaker.
     */
    private List<String> search(BaseItemsListFragment list, String text, int count) throws Exception {
        GlobalSearchView search = find(list.getView().getRootView(), GlobalSearchView.class);
        if (search.isIconified()) {
            search.getChildAt(2).performClick();
        }
        ((EditText) search.getChildAt(0)).setText(text);
        waitFor(() -> list.getAdapter().getCount() == count);
        return rows(list.getAbsListView());
    }

    @Test
    public void speakersByLastNameAndSessionSpeakersWithSearch() throws Exception {
        // The list and item rows are written before mainScreen opens, so the first load of the
        // list already sees them.
        row("list", "list_id", 5, "type", 2, "sort", 0);
        row("items", "id", 201, "list_id", 5, "name", "Ann Zed", "item_last_name", "Zed", "item_title", "CTO", "item_company", "Acme");
        // The lower-case last name still files under "Y" between Adams and Zed, and the blank
        // title is dropped, so the subtitle is just the company.
        row("items", "id", 202, "list_id", 5, "name", "Bob Young", "item_last_name", "young", "item_title", " ", "item_company", "Beta");
        // With no title or company, the row is the name alone, with no "|" part.
        row("items", "id", 203, "list_id", 5, "name", "Cy Adams", "item_last_name", "Adams");
        activity = mainScreen("5", true);
        SpeakerListFragment list = (SpeakerListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_tab_content)
                .getChildFragmentManager().findFragmentById(R.id.list_router_content);
        // Item rows read "name|subtitle", where the subtitle is "title, company". The six rows are
        // three letter headers plus three speakers.
        List<String> all = asList("A", "Cy Adams", "Y", "Bob Young|Beta", "Z", "Ann Zed|CTO, Acme");
        // The adapter is filled asynchronously and may still be null when the fragment first
        // appears, so the wait checks for null before counting.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        assertEquals(all, rows(list.getAbsListView()));
        assertEquals(asList("Z", "Ann Zed|CTO, Acme"), search(list, "ann", 2));
        // With the search open, back clears the query, so the full six rows return and the search
        // view collapses again.
        activity.onBackPressed();
        waitFor(() -> list.getAdapter().getCount() == 6);
        assertTrue(find(list.getView().getRootView(), GlobalSearchView.class).isIconified());

        Bundle args = new Bundle();
        // Speaker ids are passed as strings; 202 is left out, so Bob Young and his "Y" header must
        // not appear.
        args.putStringArrayList("sessionSpeakerList", new ArrayList<>(asList("201", "203")));
        args.putString("sessionId", "s9");
        SpeakerListFragment session = new SpeakerListFragment();
        session.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_tab_content, session).commit();
        // Four rows: two headers and the two session speakers.
        waitFor(() -> session.getAdapter() != null && session.getAdapter().getCount() == 4);
        assertEquals(asList("A", "Cy Adams", "Z", "Ann Zed|CTO, Acme"), rows(session.getAbsListView()));
        // Search in the session list matches only among its own speakers.
        assertEquals(asList("A", "Cy Adams"), search(session, "cy", 2));
    }
}
