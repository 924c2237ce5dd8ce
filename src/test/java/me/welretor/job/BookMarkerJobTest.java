/*
 * Tests that a bookmark job toggles an item's favorite state, both on the stub event server and in
 * the user context cache. Queuing the same item id twice flips it on and then off again, and each
 * change is waited for by polling the server.
 */
package me.welretor.job;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import me.welretor.api.ApiTestUtil;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.eventserver.EventServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookMarkerJobTest {

    @Test
    public void theJobManagerSendsEachToggleToTheServer() throws Exception {
        ApiTestUtil.login(ApiTestUtil.authCode());
        ApiJobManager jobManager = new ApiJobManager(RuntimeEnvironment.getApplication());
        jobManager.addJobInBackground(new BookMarkerJob("bm1"));
        assertTrue(awaitServerFavorite("bm1", true));
        assertTrue(UserContextCacheImpl.getInstance().isFavorite("bm1"));
        // A second job for the same id toggles the favorite back off.
        jobManager.addJobInBackground(new BookMarkerJob("bm1"));
        assertTrue(awaitServerFavorite("bm1", false));
        assertFalse(UserContextCacheImpl.getInstance().isFavorite("bm1"));
        jobManager.stop();
    }

    /**
     * Polls up to 1500 times at 10 ms, about 15 s, and returns the final check, so a timeout gives
     * false instead of throwing.
     */
    private static boolean awaitServerFavorite(String itemId, boolean favorite) throws InterruptedException {
        for (int i = 0; i < 1500 && EventServer.favorites().contains(itemId) != favorite; i++) {
            Thread.sleep(10);
        }
        return EventServer.favorites().contains(itemId) == favorite;
    }
}
