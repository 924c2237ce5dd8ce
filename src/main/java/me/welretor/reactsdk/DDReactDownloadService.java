/*
 * A JobService that downloads the URL stored in the job's extras and writes it to the file
 * ReactUtils.getReactFile picks for that URL. Outcomes are reported as local broadcasts carrying
 * the URL, a status and an optional message. scheduleDownload queues a job under an unused id.
 * onStartJob starts an asynchronous Ion request, and the request's callback writes the body (raw,
 * after a bundled base manifest, or as a patch applied to a bundled base), broadcasts done or
 * error, then calls jobFinished. mJobParameters and mDownloadFileTask are shared by onStartJob,
 * that callback and onStopJob.
 */
package me.welretor.reactsdk;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;

public class DDReactDownloadService extends JobService {

    private static final String LOG_TAG = "DDReactDownloadService";

    /**
     * Receivers filter on this action and read the URL_TO_DOWNLOAD, STATUS and RESULT extras.
     */
    protected static final String ACTION = "me.welretor.reactsdk.DDReactDownloadService";
    protected static final String STATUS = "status_key";
    protected static final String RESULT = "result_key";
    protected static final String URL_TO_DOWNLOAD = "url_to_download";

    /**
     * Values stored under STATUS; RESULT holds an error message with STATUS_ERROR and null with
     * STATUS_DONE.
     */
    protected static final String STATUS_DOWNLOADING = "status_downloading";
    protected static final String STATUS_DONE = "status_done";
    protected static final String STATUS_ERROR = "status_error";

    /**
     * Marks sendMessage's status parameter as one of the STATUS_ constants.
     */
    public @interface StatusValue {
    }

    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Kept so the asynchronous callback can pass it to jobFinished.
     */
    private JobParameters mJobParameters;
    /**
     * Non-null while a request is in flight and cleared once its callback completes, so onStopJob
     * cancels only a live request.
     */
    private Future<Response<String>> mDownloadFileTask;

    /**
     * Static, so ids keep climbing across calls within one process, starting from this resource
     * id.
     */
    private static int sJobIdCounter = R.id.job_id_dd_react_download_service;

    /**
     * Latency and deadline of 1 ms ask the scheduler to run the job almost at once, whatever its
     * other conditions.
     */
    public static void scheduleDownload(Context context, String urlToDownload) {
        PersistableBundle persistableBundle = new PersistableBundle();
        persistableBundle.putString(URL_TO_DOWNLOAD, urlToDownload);

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int uniqueJobId = getUniqueJobId(jobScheduler);
        jobScheduler.schedule(new JobInfo.Builder(uniqueJobId,
                new ComponentName(context, DDReactDownloadService.class))
                .setOverrideDeadline(1)
                .setMinimumLatency(1)
                .setExtras(persistableBundle)
                .build());
    }

    // Picks the next job id not taken by any pending job
    private static int getUniqueJobId(JobScheduler jobScheduler) {
        List<JobInfo> allPendingJobs = jobScheduler.getAllPendingJobs();
        Set<Integer> usedIds = new HashSet<>();
        for (JobInfo jobInfo : allPendingJobs) {
            usedIds.add(jobInfo.getId());
        }
        // The counter only moves up past taken ids: counter 5 with pending ids {5, 6} returns 7.
        // It stays at 7, so the next call skips it only while that job is still pending.
        while (usedIds.contains(sJobIdCounter))
            sJobIdCounter++;
        return sJobIdCounter;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A blank URL (null, empty or whitespace) is reported as done without writing anything, and
     * false tells the scheduler the job is over. Returning true keeps the job alive until the
     * callback calls jobFinished.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        mJobParameters = params;
        String url = params.getExtras().getString(URL_TO_DOWNLOAD);
        if (StringUtils.isBlank(url)) {
            sendMessage(STATUS_DONE, null, url);
            return false;
        }
        downloadFile(url);
        return true;
    }

    /**
     * Returning true asks the scheduler to reschedule the interrupted job.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        if (mDownloadFileTask != null) {
            mDownloadFileTask.cancel(true);
        }
        return true;
    }

    private static boolean areAllTrue(boolean[] array)
    {
        // An empty array counts as all true.
        for (boolean b : array) if (!b) return false;
        return true;
    }

    private void downloadFile(final String url) {
        final File file = ReactUtils.getReactFile(url, this);
        mDownloadFileTask = Ion.with(this)
                .load(url)
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        try {
                            if (e != null) {
                                Log.e(LOG_TAG, e.getMessage(), e);
                                sendMessage(STATUS_ERROR, e.getMessage(), url);
                            } else {
                                int httpCode = result.getHeaders().code();
                                // Only 200 through 299 succeed; a 304 or 404 is broadcast as an
                                // error.
                                if (httpCode < 200 || httpCode >= 300) {
                                    String errorMsg = "HTTP Request not successful. Received HTTP " + httpCode;
                                    Log.e(LOG_TAG, errorMsg);
                                    sendMessage(STATUS_ERROR, errorMsg, url);
                                } else {
                                    String responseAsString = result.getResult();

                                    // Checked in this order, so a URL containing both
                                    // ".manifest.bundle" and ".patch" is treated as a manifest;
                                    // matching is case-insensitive and anywhere in the URL.
                                    if (StringUtils.containsIgnoreCase(url, ".manifest.bundle")) {
                                        concatenateManifestBundle(file, responseAsString);
                                    } else if (StringUtils.containsIgnoreCase(url, ".patch")) {
                                        patch(file, responseAsString);
                                    } else {
                                        try {
                                            FileUtils.writeStringToFile(file, responseAsString, "UTF-8");
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                            Log.e(LOG_TAG, e1.getMessage(), e1);
                                            // Rethrown so the outer catch broadcasts an error
                                            // instead of STATUS_DONE.
                                            throw e1;
                                        }
                                    }
                                    sendMessage(STATUS_DONE, null, url);
                                }
                            }
                        } catch (Exception ex) {
                            String errorMsg = "HTTP Request not successful. Exception " + ex;
                            Log.e(LOG_TAG, errorMsg);
                            sendMessage(STATUS_ERROR, errorMsg, url);
                        }

                        // Reached on every path after exactly one broadcast; false means the job
                        // is not retried.
                        jobFinished(mJobParameters, false);
                        mDownloadFileTask = null;
                    }
                });
    }

    /**
     * Local broadcasts reach only receivers registered with LocalBroadcastManager in this process.
     */
    private void sendMessage(@StatusValue String status, @Nullable String result, String url) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(URL_TO_DOWNLOAD, url);
        intent.putExtra(STATUS, status);
        intent.putExtra(RESULT, result);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Parses the patch text and applies it to the bundled base bundle. The result is written only
     * when every hunk applied; otherwise IllegalStateException is thrown, which the caller turns
     * into an error broadcast.
     */
    private void patch(File file, String patch) throws IOException {
        try {
            DiffMatchPatch diffMatchPatch = new DiffMatchPatch();
            List<DiffMatchPatch.Patch> patches = diffMatchPatch.patchFromText(patch);
            InputStream mInputStream = getAssets().open("base.android.0.40.0.bundle");
            String source = IOUtils.toString(mInputStream, "UTF-8");
            IOUtils.closeQuietly(mInputStream);
            // patchApply returns the patched text at index 0 and a per-hunk success array at index
            // 1.
            Object[] patchOP = diffMatchPatch.patchApply((LinkedList<DiffMatchPatch.Patch>) patches, source);
            boolean[] patchResults = (boolean[]) patchOP[1];
            if (patchOP.length == 2 && areAllTrue(patchResults)) {
                String patched = (String) patchOP[0];
                FileUtils.writeStringToFile(file, patched, "UTF-8");
            } else {
                throw new IllegalStateException("Something went wrong while patching ");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Writes the bundled base manifest, a newline, then the downloaded text: a base "A" and a
     * download "B" give a file containing "A\nB".
     */
    private void concatenateManifestBundle(File file, String manifestBundle) throws IOException {
        try {
            InputStream mInputStream = getAssets().open("base.android.0.46.4.manifest.bundle");
            String baseManifestBundle = IOUtils.toString(mInputStream, "UTF-8");
            IOUtils.closeQuietly(mInputStream);
            FileUtils.writeStringToFile(file, baseManifestBundle + "\n" + manifestBundle, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
