package me.welretor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.welretor.reactsdk.ReactTestUtil;
import me.welretor.reactsdk.model.ReactExtension;

@RunWith(RobolectricTestRunner.class)
public class LandingPagesManagerTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final LandingPagesManager mManager = LandingPagesManager.INST;

    @Test
    public void presentsTheEventsLandingPagesNotYetViewed() throws Exception {
        ReactTestUtil.useServerEvent();
        mManager.setHaveLandingPagesBeenPresentedToUser(false);
        List<ReactExtension> pages = mManager.getReactExtensionsToPresent(mApp);
        assertEquals(1, pages.size());
        ReactExtension welcome = pages.get(0);
        assertEquals("welcome", welcome.getName());
        assertTrue(welcome.getRouteUrl().endsWith("/plugins/welcome.bundle?greeting=Welcome#plugin"));
        assertTrue(welcome.getUrl().endsWith("/plugins/welcome.bundle"));
        assertEquals("Welcome", welcome.getInitProps().get("greeting"));
        assertTrue(mManager.shouldShowLandingPages(mApp));
        mManager.setHaveLandingPagesBeenPresentedToUser(true);
        assertFalse(mManager.shouldShowLandingPages(mApp));
        mManager.setHaveLandingPagesBeenPresentedToUser(false);

        mManager.setPageAsViewed(mApp, welcome.getRouteUrl(), true);
        assertFalse(mManager.shouldShowLandingPages(mApp));
        // Another event keeps its own viewed pages
        String config = new String(Files.readAllBytes(new File("stubs/eventserver/config.json").toPath()), "UTF-8");
        ReactTestUtil.useEvent(config.replace("\"1001\"", "\"1002\""));
        assertEquals(pages, mManager.getReactExtensionsToPresent(mApp));
    }

    @Test
    public void malformedOrUnknownPagesAreLeftOut() throws Exception {
        ReactTestUtil.useEvent("{Id:'3',Configuration:{Settings:{ReactLandingPagesUrls:'[not json'}}}");
        assertTrue(mManager.getReactExtensionsToPresent(mApp).isEmpty());
        ReactTestUtil.useEvent("{Id:'3',Configuration:{Settings:{ReactLandingPagesUrls:'[\"http://e.example/x#plugin\",null]'}}}");
        assertTrue(mManager.getReactExtensionsToPresent(mApp).isEmpty());
        assertFalse(mManager.shouldShowLandingPages(mApp));
    }
}
