package me.welretor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Fragment of the data sync's state; its callback tells how a sync went.
 */
public class SyncStatusUpdaterFragment extends Fragment {

    public interface OnFinishedCallback {
        void onSuccess(Bundle resultData);

        void onError(Bundle resultData);

        void onRunning();
    }
}
