/*
 * Drives the tabbed main screen under Robolectric from a stored event config with four grids. The
 * bottom-bar entries are built from those grids, and the test clicks them one by one. After each
 * click it checks which fragment fills the content area, which activity was started, the action
 * bar title and which entry is selected. The config is saved before setup() so that the built
 * activity sees all four grids. The helpers entry, open and actionBar all read mActivity, so the
 * test sets it before calling any of them.
 */
package me.welretor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.ui.AboutFragment;
import me.welretor.ui.DDPreferencesFragmentActivity;
import me.welretor.ui.ListRouterFragment;
import me.welretor.ui.MicroAppErrorFragment;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.views.GlobalSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {
    /**
     * Four grids, one per case: a fragment micro app (about), an activity micro app (settings), a
     * list whose route carries the id 5 (topic), and a type nothing handles (nosuchapp), which
     * must end on the error screen.
     */
    private static final String CONFIG = "{\"Id\":\"7\",\"Grids\":["
            + "{\"Title\":\"About\",\"MicroApp\":\"about\",\"Url\":{\"Android\":\"dd://about\"}},"
            + "{\"Title\":\"Settings\",\"MicroApp\":\"settings\",\"Url\":{\"Android\":\"dd://settings\"}},"
            + "{\"Title\":\"Sessions\",\"MicroApp\":\"topic\",\"Url\":{\"Android\":\"dd://topic/5\"}},"
            + "{\"Title\":\"Lost\",\"MicroApp\":\"nosuchapp\",\"Url\":{\"Android\":\"dd://lost\"}}]}";

    /**
     * Null until the test builds the activity; every helper below depends on it.
     */
    private MainTabActivity mActivity;

    /**
     * Entries are the children of main_tab_entries in grid order, so index 3 is the fourth grid,
     * whose text is "Lost".
     */
    private View entry(int index) {
        return ((ViewGroup) mActivity.findViewById(R.id.main_tab_entries)).getChildAt(index);
    }

    /**
     * Clicks an entry, then idles the main looper so posted fragment transactions run before the
     * content is read; without the idle the previous fragment could still be returned. For an
     * activity micro app the content is untouched, so the fragment already shown comes back.
     */
    private Fragment open(int index) {
        entry(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.main_tab_content);
    }

    private ActionBar actionBar() {
        return mActivity.getSupportActionBar();
    }

    @Test
    public void gridsAreEntriesThatShowOrStartTheirMicroApps() {
        CloudConfigFileManager.saveEventConfig(RuntimeEnvironment.getApplication(), CONFIG);
        mActivity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ViewGroup entries = mActivity.findViewById(R.id.main_tab_entries);
        assertEquals(4, entries.getChildCount());
        assertEquals("Lost", ((TextView) entry(3)).getText().toString());

        // The first fragment micro app is shown at the start, with its arguments
        Fragment about = mActivity.getSupportFragmentManager().findFragmentById(R.id.main_tab_content);
        assertTrue(about instanceof AboutFragment);
        assertEquals("About", about.getArguments().getString("TITLE"));
        assertEquals("About", actionBar().getTitle());
        assertTrue(entry(0).isSelected());

        // An activity micro app is started with its arguments as extras; the shown one stays
        assertEquals(about, open(1));
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(DDPreferencesFragmentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Settings", started.getStringExtra("TITLE"));
        assertTrue(entry(0).isSelected());

        Fragment sessions = open(2);
        assertTrue(sessions instanceof ListRouterFragment);
        assertEquals("5", sessions.getArguments().getString("ARGS"));
        assertEquals("Sessions", actionBar().getTitle());
        assertFalse(entry(0).isSelected());
        assertTrue(entry(2).isSelected());

        // The list's search hides the bottom bar; back closes the search and shows the bar again
        View bar = mActivity.findViewById(R.id.main_tab_bottom_bar);
        // The search view sits somewhere inside the list fragment's layout, so the whole decor
        // view is walked to find it.
        GlobalSearchView search = find(mActivity.getWindow().getDecorView());
        // The search view's last child opens the search, which must hide the bottom bar.
        search.getChildAt(search.getChildCount() - 1).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        // The first back press closes the search instead of finishing the activity, as the
        // isFinishing check below confirms.
        mActivity.onBackPressed();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(search.isIconified());
        assertFalse(mActivity.isFinishing());

        // The toolbar goes back to the shown micro app's top-level state
        actionBar().setDisplayHomeAsUpEnabled(true);
        actionBar().setTitle("Details");
        mActivity.resetToolbar();
        assertEquals("Sessions", actionBar().getTitle());
        // Masking with DISPLAY_HOME_AS_UP isolates the up flag; a result of zero means
        // resetToolbar cleared it.
        assertEquals(0, actionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        // A grid of an unknown type shows the error screen
        assertTrue(open(3) instanceof MicroAppErrorFragment);
    }

    /**
     * Depth-first walk in child order; returns the first GlobalSearchView met, or null if the tree
     * holds none.
     */
    private static GlobalSearchView find(View view) {
        if (view instanceof GlobalSearchView) {
            return (GlobalSearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GlobalSearchView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
