/*
 * Shared helpers for the UI tests. row writes test data through the app's content provider, and
 * mainScreen saves a one-grid event configuration and starts MainTabActivity. idle and waitFor
 * pump the main looper while background loaders and tasks finish. rows, texts and find then read
 * the resulting view trees, with rows flattening each adapter row through texts.
 */
package me.welretor.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.activity.MainTabActivity;
import me.welretor.db.tables.BaseDatabaseTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.reactsdk.ReactTestUtil;
import me.welretor.util.CloudConfigFileManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Rows written through the content provider, the main screen with one topic grid, and waits
 * for the loaders' and tasks' background threads.
 */
public class ListsTestRows {

    public static void row(String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        // Arguments alternate column and value: row("items", "id", 101, "name", "Acme") stores id
        // "101" and name "Acme". Every value is stored as its String.valueOf text, and an odd
        // count throws on the missing value.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        // Items go to a URI built from their own id, so an items row needs an id column. Any other
        // table name is appended as a path to the base content URI.
        if (table.equals("items")) {
            RuntimeEnvironment.getApplication().getContentResolver().insert(ItemTable.buildItemUri(values.getAsString("id")), values);
        } else {
            RuntimeEnvironment.getApplication().getContentResolver().insert(
                    BaseDatabaseTable.BASE_CONTENT_URI.buildUpon().appendPath(table).build(), values);
        }
    }

    /** The main screen showing list listId as its only grid. */
    public static MainTabActivity mainScreen(String listId, boolean favorites) throws InterruptedException {
        // the view models' factory would keep an earlier test's application
        ReactTestUtil.forgetEarlierTests();
        CloudConfigFileManager.saveEventConfig(RuntimeEnvironment.getApplication(),
                "{Configuration:{Settings:{FavoritesEnabled:'" + favorites + "'}},"
                        + "Grids:[{Title:'Expo',MicroApp:'topic',Url:{Android:'dd://topic/" + listId + "'}}]}");
        // setup takes the activity through create, start and resume before idle lets its loaders
        // deliver.
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper until background work (loaders, tasks) has had time to deliver. */
    public static void idle() throws InterruptedException {
        // Twenty rounds of idle plus a 5 ms sleep, about 100 ms, give other threads time to post.
        // The final idle runs whatever the last sleep let through.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 400 times at 10 ms, about 4 seconds. The closing assert makes a condition
        // that never holds fail the test instead of passing silently.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** Each adapter row's visible texts joined with "|". */
    public static List<String> rows(AbsListView list) {
        List<String> rows = new ArrayList<>();
        // getView gets no recycled view, so each row is built fresh and need not be on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.join("|", texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    /** The texts of the visible TextViews under view, depth first. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE contributes nothing, and neither does its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static <T> T find(View view, Class<T> type) {
        // Checks the view itself first, then children depth first in child order, returning the
        // first match. Returns null when nothing of that type is found.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
