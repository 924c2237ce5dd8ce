/*
 * Points the app at the event configuration in stubs/eventserver/config.json and then drives the
 * pending download jobs by hand. useEvent clears cached singletons, starts the event server, saves
 * a configuration and reads it back as an Admin. gridExtension builds on useEvent to turn one
 * grid's Android URL into a ReactExtension. runDownloads drains the JobScheduler's pending jobs,
 * running each one through a new DDReactDownloadService whose JobParameters params builds by
 * reflection.
 */
package me.welretor.reactsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.arch.lifecycle.ViewModelProvider;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.os.PersistableBundle;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import me.welretor.api.impl.util.RouteHelper;
import me.welretor.eventserver.EventServer;
import me.welretor.model.Admin;
import me.welretor.reactsdk.model.ReactExtension;
import me.welretor.util.CloudConfigFileManager;

/**
 * The server stand-in's event, and the part of the system that runs download jobs.
 */
public class ReactTestUtil {

    public static String serverConfig() throws Exception {
        // The path is relative to the test run's working directory. A missing file throws rather
        // than giving an empty string.
        return new String(Files.readAllBytes(new File("stubs/eventserver/config.json").toPath()), "UTF-8");
    }

    /** Static singletons would keep an earlier test's application and activities. */
    public static void forgetEarlierTests() {
        // Both fields are filled lazily when null, so the next factory or default bus lookup
        // creates a new instance.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    public static Admin useEvent(String config) throws Exception {
        // Cleared first so nothing cached by a previous test reads the configuration saved below.
        forgetEarlierTests();
        EventServer.ensureStarted();
        Context c = RuntimeEnvironment.getApplication();
        // Reading back through getEventConfig returns the Admin parsed from exactly what was just
        // saved.
        CloudConfigFileManager.saveEventConfig(c, config);
        return CloudConfigFileManager.getEventConfig(c);
    }

    /** The extension a plugin grid of the event opens, as RouteHelper makes it. */
    public static ReactExtension gridExtension(int grid) throws Exception {
        Admin admin = useEvent(serverConfig());
        // grid indexes admin.getGrids(), so an index past the end throws from the list.
        String url = admin.getGrids().get(grid).getAndroidUrl();
        // The same URL both resolves the extension and, through RouteHelper, supplies the query
        // parameters the extension is built with.
        return admin.resolveRouteToExtension(url).toReactExtension(url, RouteHelper.getRouteModelFromRoute(url).getQueryParameters());
    }

    /**
     * Returns how many jobs were run, or 0 when none were pending.
     */
    public static int runDownloads() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // Ion loads only for a service the system lists as running
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(c, DDReactDownloadService.class);
        shadowOf(c.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        JobScheduler scheduler = c.getSystemService(JobScheduler.class);
        int count = 0;
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            // Cancelled before running so the job leaves the scheduler's pending list.
            scheduler.cancel(job.getId());
            // A new service for each job, so the previous job's finished flag cannot end this
            // job's wait early.
            DDReactDownloadService service = Robolectric.setupService(DDReactDownloadService.class);
            service.onStartJob(params(job.getExtras()));
            // Waits at most 1500 rounds of 10 ms, about 15 seconds plus idle time. On time-out the
            // loop just ends and the job is still counted.
            for (int i = 0; i < 1500 && !shadowOf(service).getIsJobFinished(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // One more idle delivers whatever the finishing work posted.
            shadowOf(Looper.getMainLooper()).idle();
            count++;
        }
        return count;
    }

    /**
     * Calls the first declared constructor that takes a PersistableBundle. It passes the extras
     * for that parameter, 0 for ints, false for booleans and null for any other type. Returns null
     * when no constructor takes a bundle.
     */
    private static JobParameters params(PersistableBundle extras) throws Exception {
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            Class<?>[] types = c.getParameterTypes();
            if (Arrays.asList(types).contains(PersistableBundle.class)) {
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    args[i] = types[i] == PersistableBundle.class ? extras : types[i] == int.class ? 0 : types[i] == boolean.class ? false : null;
                }
                // Lets newInstance call the constructor even if it is not public.
                c.setAccessible(true);
                return (JobParameters) c.newInstance(args);
            }
        }
        return null;
    }
}
