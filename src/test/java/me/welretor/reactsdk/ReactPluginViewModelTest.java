package me.welretor.reactsdk;

import static me.welretor.reactsdk.ReactPluginViewModel.ReactPluginState.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.arch.lifecycle.LiveData;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.welretor.model.Admin;
import me.welretor.reactsdk.model.ReactExtension;
import me.welretor.util.LandingPagesManager;

@RunWith(RobolectricTestRunner.class)
public class ReactPluginViewModelTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    private String asset(String name) throws Exception {
        return IOUtils.toString(mApp.getAssets().open(name), "UTF-8");
    }

    private File file(ReactExtension extension) {
        return ReactUtils.getReactFile(extension.getConfiguredUrl(mApp.getResources()), mApp);
    }

    private String content(ReactExtension extension) throws Exception {
        return FileUtils.readFileToString(file(extension), "UTF-8");
    }

    @Test
    public void downloadsEachPluginOnceIntoItsFile() throws Exception {
        Admin admin = ReactTestUtil.useServerEvent();
        ReactExtension welcome = LandingPagesManager.INST.getReactExtensionsToPresent(mApp).get(0);
        ReactExtension schedule = ReactTestUtil.gridExtension(admin, 3);
        ReactExtension sponsors = ReactTestUtil.gridExtension(admin, 4);
        ReactPluginViewModel viewModel = new ReactPluginViewModel(mApp);

        LiveData<ReactPluginViewModel.ReactPluginState> state = viewModel.downloadReactPlugin(welcome);
        assertSame(state, viewModel.downloadReactPlugin(welcome));
        assertEquals(DOWNLOADING, state.getValue());
        assertEquals(DOWNLOADING, viewModel.downloadReactPlugin(schedule).getValue());
        viewModel.downloadReactPlugin(sponsors);
        assertEquals(3, ReactTestUtil.runDownloads());

        assertEquals(MODULE_READY, state.getValue());
        assertEquals(MODULE_READY, viewModel.downloadReactPlugin(sponsors).getValue());
        assertEquals(FileUtils.readFileToString(new File("stubs/eventserver/plugins/welcome.bundle"), "UTF-8"), content(welcome));
        assertEquals(asset("base.android.0.46.4.manifest.bundle") + "\n"
                + FileUtils.readFileToString(new File("stubs/eventserver/plugins/schedule.manifest.bundle"), "UTF-8"), content(schedule));
        String patched = content(sponsors);
        assertTrue(patched, patched.startsWith(asset("base.android.0.40.0.bundle")) && patched.contains("registerComponent(\"sponsors\""));
    }

    @Test
    public void failedOrUnsupportedPluginsGiveTheirState() throws Exception {
        ReactTestUtil.useServerEvent();
        String url = LandingPagesManager.INST.getReactExtensionsToPresent(mApp).get(0).getUrl();
        ReactExtension missing = new ReactExtension("m", "1", new String[]{"0.46.4"}, url.replace("welcome", "missing"), "r", new HashMap<String, String>());
        ReactExtension oldBase = new ReactExtension("o", "1", new String[]{"0.40.0"}, url, "r", new HashMap<String, String>());

        ReactPluginViewModel viewModel = new ReactPluginViewModel(mApp);
        assertEquals(ERROR_EXTENSION_BASE_VERSION_NOT_SUPPORTED, viewModel.downloadReactPlugin(oldBase).getValue());
        assertEquals(0, ReactTestUtil.runDownloads());
        LiveData<ReactPluginViewModel.ReactPluginState> state = viewModel.downloadReactPlugin(missing);
        assertEquals(1, ReactTestUtil.runDownloads());
        assertEquals(ERROR_DOWNLOAD_FAILED, state.getValue());

        // An older copy of the plugin is still shown
        FileUtils.writeStringToFile(file(missing), "old", "UTF-8");
        state = new ReactPluginViewModel(mApp).downloadReactPlugin(missing);
        ReactTestUtil.runDownloads();
        assertEquals(MODULE_READY_BUT_STALE, state.getValue());
        assertEquals("old", content(missing));
    }
}
