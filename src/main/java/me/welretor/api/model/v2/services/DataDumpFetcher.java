/*
 * Refreshes the local event data from the server dump on a background thread. fetchDump tells the
 * callback it is running, then downloads and parses the dump. store clears the event's content and
 * writes it back through the content provider. The outcome is posted to the main thread, where an
 * "error" key in the result bundle picks onError over onSuccess.
 */
package me.welretor.api.model.v2.services;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;
import me.welretor.db.dao.BaseDao;
import me.welretor.db.dao.DDProvider;
import me.welretor.db.dao.ItemDAO;
import me.welretor.db.tables.BaseDatabaseTable;
import me.welretor.model.BaseModel;
import me.welretor.ui.SyncStatusUpdaterFragment;
import me.welretor.util.DDLog;

/**
 * Replaces the event's data with the server's data dump: models under the name of their DAO's
 * type(), and rows of the other tables under "tables".
 */
public class DataDumpFetcher {

    public static final String RESULT_ERROR = "error";

    /**
     * Each DAO's type() is both the dump's key for its models and the simple name of their class
     * in BaseModel's package.
     */
    private static final BaseDao[] DAOS = {new ItemDAO()};

    public static void fetchDump(final SyncStatusUpdaterFragment.OnFinishedCallback callback) {
        callback.onRunning();
        final Context context = WelreTorApplication.getInstance();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bundle result = new Bundle();
                try {
                    store(context, JsonParser.parseString(ServerApi.getDataDump()).getAsJsonObject());
                } catch (Exception e) {
                    DDLog.e("Data dump failed", e);
                    // String.valueOf turns a null message into "null", so the key is set on every
                    // failure and onError is always the one chosen.
                    result.putString(RESULT_ERROR, String.valueOf(e.getMessage()));
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.containsKey(RESULT_ERROR)) {
                            callback.onError(result);
                        } else {
                            callback.onSuccess(result);
                        }
                    }
                });
            }
        }).start();
    }

    private static void store(Context context, JsonObject dump) throws Exception {
        ContentResolver resolver = context.getContentResolver();
        // Everything is deleted first, so a failure later in store leaves only the rows written
        // before it.
        resolver.delete(DDProvider.EventUpdater.CONTENT_URI, null, null);
        for (BaseDao dao : DAOS) {
            Class<?> modelClass = Class.forName(BaseModel.class.getPackage().getName() + "." + dao.type());
            // The dump needs an array under each DAO's type(); a missing one stops store with an
            // exception.
            for (JsonElement model : dump.getAsJsonArray(dao.type())) {
                dao.cache(context, (BaseModel) ServerApi.GSON.fromJson(model, modelClass));
            }
        }
        // Each key under "tables" is appended to the base content URI as the table path, and each
        // element of its array is one row inserted there.
        for (Map.Entry<String, JsonElement> table : dump.getAsJsonObject("tables").entrySet()) {
            for (JsonElement row : table.getValue().getAsJsonArray()) {
                ContentValues values = new ContentValues();
                for (Map.Entry<String, JsonElement> column : row.getAsJsonObject().entrySet()) {
                    JsonElement value = column.getValue();
                    if (value.isJsonNull()) {
                        values.putNull(column.getKey());
                    } else if (value.getAsJsonPrimitive().isNumber()) {
                        values.put(column.getKey(), value.getAsLong());
                    } else {
                        values.put(column.getKey(), value.getAsString());
                    }
                }
                resolver.insert(BaseDatabaseTable.BASE_CONTENT_URI.buildUpon().appendPath(table.getKey()).build(), values);
            }
        }
    }
}
