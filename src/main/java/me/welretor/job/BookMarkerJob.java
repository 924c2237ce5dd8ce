package me.welretor.job;

import android.content.ContentValues;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.ItemTable;

/**
 * Toggles an item's favourite: locally as soon as the job is added, on the server when it runs.
 */
public class BookMarkerJob extends Job {

    private final String itemId;

    public BookMarkerJob(String itemId) {
        super(new Params(1).requireNetwork());
        this.itemId = itemId;
    }

    @Override
    public void onAdded() {
        UserContextCacheImpl cache = UserContextCacheImpl.getInstance();
        boolean favorite = !cache.isFavorite(itemId);
        cache.setFavorite(itemId, favorite);
        ContentValues values = new ContentValues();
        values.put(ItemTable.ItemColumns.USER_FAV, favorite ? 1 : 0);
        WelreTorApplication.getInstance().getContentResolver().update(ItemTable.buildItemUri(itemId), values, null, null);
    }

    @Override
    public void onRun() throws Throwable {
        // Sends the state at run time, so toggles queued in a row leave the server with the last.
        ServerApi.setFavorite(itemId, UserContextCacheImpl.getInstance().isFavorite(itemId));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.createExponentialBackoff(runCount, 1000);
    }
}
