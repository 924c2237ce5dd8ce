package me.welretor.api.model.v2.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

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
import me.welretor.ui.SyncStatusUpdaterFragment;

@RunWith(RobolectricTestRunner.class)
public class DataDumpFetcherTest {

    private final List<String> mCalls = new ArrayList<>();

    private String fetch() throws Exception {
        final AtomicReference<String> done = new AtomicReference<>();
        DataDumpFetcher.fetchDump(new SyncStatusUpdaterFragment.OnFinishedCallback() {
            @Override
            public void onSuccess(Bundle resultData) {
                done.set("success");
            }

            @Override
            public void onError(Bundle resultData) {
                done.set("error: " + resultData.getString(DataDumpFetcher.RESULT_ERROR));
            }

            @Override
            public void onRunning() {
                mCalls.add("running");
            }
        });
        mCalls.add(ApiTestUtil.await(done));
        return mCalls.get(mCalls.size() - 1);
    }

    private List<String> column(Uri uri, String column) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    private Uri table(String name) {
        return BaseDatabaseTable.BASE_CONTENT_URI.buildUpon().appendPath("react_query_local").appendQueryParameter("Table", name).build();
    }

    private void addOldSurvey() {
        ContentValues values = new ContentValues();
        values.put("survey_id", "old");
        RuntimeEnvironment.getApplication().getContentResolver().insert(BaseDatabaseTable.BASE_CONTENT_URI.buildUpon().appendPath("surveys").build(), values);
    }

    @Test
    public void fillsTheEventTables() throws Exception {
        ApiTestUtil.login(ApiTestUtil.authCode());
        addOldSurvey();

        assertEquals("success", fetch());
        assertEquals("running", mCalls.get(0));
        assertEquals(List.of("Acme Robotics", "Blue Harbor Coffee", "Cobalt Software"), column(ItemTable.buildGetByTopicUri("1"), "name"));
        assertEquals(List.of("Jonas Ebbe", "Mara Quint"), column(ItemTable.buildGetByTopicUri("2"), "name"));
        assertEquals(List.of("A12"), column(ItemTable.buildItemCompleteUri("101"), "booth_identifier"));
        assertEquals(List.of("f1", "f2", "f1", "f3"), column(table("filter_reference"), "filter_id"));
        // The old rows are replaced, not kept beside the dump's
        assertEquals(List.of("s1"), column(table("surveys"), "survey_id"));
        assertEquals(List.of("101"), column(table("exhibitor_portal_mapping"), "item_id"));
    }

    @Test
    public void reportsARefusedDownload() throws Exception {
        EventServer.ensureStarted();
        addOldSurvey();
        new SharedPrefIdentityCrendentialStore(RuntimeEnvironment.getApplication()).save(new IdentityCredentials("expired", "expired"));

        String result = fetch();
        assertTrue(result, result.startsWith("error: ") && result.contains("401"));
        // The event's data stays as it was
        assertEquals(List.of("old"), column(table("surveys"), "survey_id"));
    }
}
