/*
 * Tests ReactPluginViewModel's plugin downloads and the files they produce. A repeated request for
 * an extension returns the same LiveData and queues no second download. A plain bundle is copied
 * as is, a manifest bundle is written after the base 0.46.4 manifest bundle and a newline, and a
 * patch is applied onto the base 0.40.0 bundle. A failed download keeps an older copy and reports
 * stale, and when a target path cannot be written, each download broadcasts STATUS_ERROR.
 */
package me.welretor.reactsdk;

import static me.welretor.reactsdk.ReactPluginViewModel.ReactPluginState.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.welretor.reactsdk.model.ReactExtension;

@RunWith(RobolectricTestRunner.class)
public class ReactPluginViewModelTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    private String read(String file) throws Exception {
        // A path containing '/' is read from the file system; a bare name is read from the app's
        // assets.
        return file.contains("/") ? FileUtils.readFileToString(new File(file), "UTF-8") : IOUtils.toString(mApp.getAssets().open(file), "UTF-8");
    }

    private File file(ReactExtension extension) {
        // The target file is derived from the extension's configured URL.
        return ReactUtils.getReactFile(extension.getConfiguredUrl(mApp.getResources()), mApp);
    }

    @Test
    public void downloadsEachPluginOnceIntoItsFile() throws Exception {
        ReactExtension schedule = ReactTestUtil.gridExtension(3);
        ReactExtension sponsors = ReactTestUtil.gridExtension(4);
        // The welcome URL is the schedule URL with "schedule.manifest" replaced by "welcome".
        ReactExtension welcome = new ReactExtension("w", "1", new String[]{"0.46.4"}, schedule.getUrl().replace("schedule.manifest", "welcome"), "", new HashMap<String, String>());
        ReactPluginViewModel viewModel = new ReactPluginViewModel(mApp);

        LiveData<ReactPluginViewModel.ReactPluginState> state = viewModel.downloadReactPlugin(welcome);
        assertSame(state, viewModel.downloadReactPlugin(welcome));
        viewModel.downloadReactPlugin(schedule);
        viewModel.downloadReactPlugin(sponsors);
        assertEquals(3, ReactTestUtil.runDownloads());

        assertEquals(MODULE_READY, state.getValue());
        // Asking again after the download gives a LiveData that already holds MODULE_READY.
        assertEquals(MODULE_READY, viewModel.downloadReactPlugin(sponsors).getValue());
        assertEquals(read("stubs/eventserver/plugins/welcome.bundle"), read(file(welcome).getPath()));
        assertEquals(read("base.android.0.46.4.manifest.bundle") + "\n" + read("stubs/eventserver/plugins/schedule.manifest.bundle"), read(file(schedule).getPath()));
        String patched = read(file(sponsors).getPath());
        // The patched content is used as the failure message, so a failure shows what was written.
        assertTrue(patched, patched.startsWith(read("base.android.0.40.0.bundle")) && patched.contains("registerComponent(\"sponsors\""));
    }

    @Test
    public void aFailedDownloadLeavesAnOlderCopyInUse() throws Exception {
        String url = ReactTestUtil.gridExtension(3).getUrl() + ".missing";
        ReactExtension missing = new ReactExtension("m", "1", new String[]{"0.46.4"}, url, url, new HashMap<String, String>());
        // An earlier copy is written first so the failed download has something to fall back on.
        FileUtils.writeStringToFile(file(missing), "old", "UTF-8");
        LiveData<ReactPluginViewModel.ReactPluginState> state = new ReactPluginViewModel(mApp).downloadReactPlugin(missing);
        assertEquals(1, ReactTestUtil.runDownloads());
        assertEquals(MODULE_READY_BUT_STALE, state.getValue());
        assertEquals("old", read(file(missing).getPath()));
    }

    @Test
    public void aBundlePatchOrManifestThatCannotBeWrittenIsOnlyAnError() throws Exception {
        ReactTestUtil.useEvent(ReactTestUtil.serverConfig());
        List<String> statuses = new ArrayList<>();
        // Collects the STATUS extra of every ACTION broadcast, in arrival order.
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getStringExtra(DDReactDownloadService.STATUS));
            }
        }, new IntentFilter(DDReactDownloadService.ACTION));
        for (String name : new String[]{"welcome.bundle", "schedule.manifest.bundle", "sponsors.patch"}) {
            String url = "http://127.0.0.1:8089/plugins/" + name;
            // a folder stands where the file goes
            ReactUtils.getReactFile(url, mApp).mkdirs();
            DDReactDownloadService.scheduleDownload(mApp, url);
        }
        assertEquals(3, ReactTestUtil.runDownloads());
        // Each of the three downloads ends in STATUS_ERROR.
        assertEquals(Collections.nCopies(3, DDReactDownloadService.STATUS_ERROR), statuses);
    }
}
