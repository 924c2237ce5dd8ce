package me.welretor.reactsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.arch.lifecycle.ViewModelProvider;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.os.PersistableBundle;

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
 * The server stand-in's event, and the part of the JobScheduler that starts download jobs.
 */
public class ReactTestUtil {

    public static Admin useServerEvent() throws Exception {
        // The view model factory keeps the first test's application in a static field
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        EventServer.ensureStarted();
        Context c = RuntimeEnvironment.getApplication();
        CloudConfigFileManager.saveEventConfig(c, new String(Files.readAllBytes(new File("stubs/eventserver/config.json").toPath()), "UTF-8"));
        return CloudConfigFileManager.getEventConfig(c);
    }

    /** The extension a plugin grid of the event opens, as MicroAppBuilder and RouteHelper make it. */
    public static ReactExtension gridExtension(Admin admin, int grid) {
        String url = admin.getGrids().get(grid).getAndroidUrl();
        return admin.resolveRouteToExtension(url).toReactExtension(url, RouteHelper.getRouteModelFromRoute(url).getQueryParameters());
    }

    public static int runDownloads() throws Exception {
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        int count = 0;
        // The system lists a started job's service as running; Ion loads only for a running service
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(RuntimeEnvironment.getApplication(), DDReactDownloadService.class);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            scheduler.cancel(job.getId());
            DDReactDownloadService service = Robolectric.setupService(DDReactDownloadService.class);
            service.onStartJob(params(job.getExtras()));
            for (long end = System.currentTimeMillis() + 15000; !shadowOf(service).getIsJobFinished() && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
            count++;
        }
        return count;
    }

    private static JobParameters params(PersistableBundle extras) throws Exception {
        Constructor<?> constructor = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (Arrays.asList(c.getParameterTypes()).contains(PersistableBundle.class)) {
                constructor = c;
            }
        }
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = types[i] == PersistableBundle.class ? extras : types[i] == int.class ? 0 : types[i] == boolean.class ? false : null;
        }
        constructor.setAccessible(true);
        return (JobParameters) constructor.newInstance(args);
    }
}
