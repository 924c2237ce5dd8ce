package me.welretor.job;

import android.content.Context;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;

/**
 * Runs the jobs that send the user's changes to the server.
 */
public class ApiJobManager extends JobManager {

    public ApiJobManager(Context context) {
        super(new Configuration.Builder(context).build());
    }
}
