/*
 * Robolectric test of the shared LandingPagesManager. Landing pages are offered only while the
 * presented flag is false and some page of the current event is still unviewed. Pages marked
 * viewed are kept per event, and a landing-page setting that fails to parse, or that holds a null
 * entry, leaves nothing to show.
 */
package me.welretor.util;

import static org.junit.Assert.*;

import android.app.Application;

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
    /**
     * A single shared instance, so the test sets the presented flag explicitly and does not rely
     * on its earlier value.
     */
    private final LandingPagesManager mManager = LandingPagesManager.INST;

    @Test
    public void showsTheEventsPagesNotYetViewedOnce() throws Exception {
        String config = ReactTestUtil.serverConfig();
        ReactTestUtil.useEvent(config);
        // A true presented flag hides the pages even though all of them are still unviewed.
        mManager.setHaveLandingPagesBeenPresentedToUser(true);
        assertFalse(mManager.shouldShowLandingPages(mApp));
        mManager.setHaveLandingPagesBeenPresentedToUser(false);
        assertTrue(mManager.shouldShowLandingPages(mApp));
        List<ReactExtension> pages = mManager.getReactExtensionsToPresent(mApp);
        // The init props come from the server config: the first page greets with "Welcome".
        assertEquals("Welcome", pages.get(0).getInitProps().get("greeting"));

        // After this page is marked viewed, no unviewed page remains for event 1001.
        mManager.setPageAsViewed(mApp, pages.get(0).getRouteUrl(), true);
        assertFalse(mManager.shouldShowLandingPages(mApp));
        // Another event keeps its own viewed pages
        ReactTestUtil.useEvent(config.replace("\"1001\"", "\"1002\""));
        assertEquals(pages, mManager.getReactExtensionsToPresent(mApp));

        // An unparseable page list shows nothing and does not throw.
        ReactTestUtil.useEvent("{Id:'3',Configuration:{Settings:{ReactLandingPagesUrls:'[not json'}}}");
        assertFalse(mManager.shouldShowLandingPages(mApp));
        // A list that holds a null entry also yields no pages to show.
        ReactTestUtil.useEvent("{Id:'3',Configuration:{Settings:{ReactLandingPagesUrls:'[\"http://e.example/x#plugin\",null]'}}}");
        assertFalse(mManager.shouldShowLandingPages(mApp));
    }
}
