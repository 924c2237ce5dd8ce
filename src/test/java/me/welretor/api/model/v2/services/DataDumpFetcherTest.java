/*
 * Runs the data dump sync against the local event server and reads the filled tables back through
 * the content resolver. One test syncs after a real login and checks the resulting rows. The other
 * saves expired credentials and checks that the failure is reported and the existing rows survive.
 * Both add an old survey row first, so that replacement and preservation can be told apart.
 */
package me.welretor.api.model.v2.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.welretor.api.ApiTestUtil;
import me.welretor.api.network.auth.IdentityCredentials;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.db.tables.BaseDatabaseTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.eventserver.EventServer;

@RunWith(RobolectricTestRunner.class)
public class DataDumpFetcherTest {

    /**
     * Reads one column of every row at the URI, in cursor order; try-with-resources closes the
     * cursor.
     */
    private List<String> column(Uri uri, String column) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    /**
     * The react_query_local URI reads a raw table by name, given as the Table query parameter.
     */
    private Uri table(String name) {
        return BaseDatabaseTable.BASE_CONTENT_URI.buildUpon().appendPath("react_query_local").appendQueryParameter("Table", name).build();
    }

    /**
     * A survey with id "old" that the dump must replace, or leave in place when the download
     * fails.
     */
    private void addOldSurvey() {
        ContentValues values = new ContentValues();
        values.put("survey_id", "old");
        RuntimeEnvironment.getApplication().getContentResolver().insert(BaseDatabaseTable.BASE_CONTENT_URI.buildUpon().appendPath("surveys").build(), values);
    }

    @Test
    public void fillsTheEventTables() throws Exception {
        ApiTestUtil.login(ApiTestUtil.authCode());
        addOldSurvey();

        // One "running" callback comes first, then a single success.
        assertEquals(List.of("running", "success"), ApiTestUtil.sync());
        assertEquals(List.of("Acme Robotics", "Blue Harbor Coffee", "Cobalt Software"), column(ItemTable.buildGetByTopicUri("1"), "name"));
        assertEquals(List.of("Jonas Ebbe", "Mara Quint"), column(ItemTable.buildGetByTopicUri("2"), "name"));
        assertEquals(List.of("A12"), column(ItemTable.buildItemCompleteUri("101"), "booth_identifier"));
        // Comparing against List.of checks the order the rows come back in, not only their values.
        assertEquals(List.of("f1", "f2", "f1", "f3"), column(table("filter_reference"), "filter_id"));
        // The old rows are replaced, not kept beside the dump's
        assertEquals(List.of("s1"), column(table("surveys"), "survey_id"));
        assertEquals(List.of("101"), column(table("exhibitor_portal_mapping"), "item_id"));
    }

    @Test
    public void reportsARefusedDownload() throws Exception {
        // There is no login here: only the server is started, and the hand-set credentials make
        // the dump request fail with 401.
        EventServer.ensureStarted();
        addOldSurvey();
        new SharedPrefIdentityCrendentialStore(RuntimeEnvironment.getApplication()).save(new IdentityCredentials("expired", "expired"));

        // Index 1 is the outcome, after "running" at index 0.
        String result = ApiTestUtil.sync().get(1);
        assertTrue(result, result.startsWith("error: ") && result.contains("401"));
        // The event's data stays as it was
        assertEquals(List.of("old"), column(table("surveys"), "survey_id"));
    }
}
