package me.welretor.reactsdk;

import static me.welretor.reactsdk.ReactPluginViewModel.ReactPluginState.*;
import static org.junit.Assert.*;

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

import me.welretor.reactsdk.model.ReactExtension;

@RunWith(RobolectricTestRunner.class)
public class ReactPluginViewModelTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    private String read(String file) throws Exception {
        return file.contains("/") ? FileUtils.readFileToString(new File(file), "UTF-8") : IOUtils.toString(mApp.getAssets().open(file), "UTF-8");
    }

    private File file(ReactExtension extension) {
        return ReactUtils.getReactFile(extension.getConfiguredUrl(mApp.getResources()), mApp);
    }

    @Test
    public void downloadsEachPluginOnceIntoItsFile() throws Exception {
        ReactExtension schedule = ReactTestUtil.gridExtension(3);
        ReactExtension sponsors = ReactTestUtil.gridExtension(4);
        ReactExtension welcome = new ReactExtension("w", "1", new String[]{"0.46.4"}, schedule.getUrl().replace("schedule.manifest", "welcome"), "", new HashMap<String, String>());
        ReactPluginViewModel viewModel = new ReactPluginViewModel(mApp);

        LiveData<ReactPluginViewModel.ReactPluginState> state = viewModel.downloadReactPlugin(welcome);
        assertSame(state, viewModel.downloadReactPlugin(welcome));
        assertEquals(DOWNLOADING, state.getValue());
        viewModel.downloadReactPlugin(schedule);
        assertEquals(3, ReactTestUtil.runDownloads() + ReactTestUtil.runDownloads(viewModel.downloadReactPlugin(sponsors)));
    }
}
