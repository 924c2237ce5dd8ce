package me.welretor.api.impl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.util.Date;

import me.welretor.StateManager;
import me.welretor.api.network.auth.IdentityCredentials;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.onboarding.OnboardingFlowActivity;
import me.welretor.util.CloudConfigFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LeaveEventTest {

    @Test
    public void leavingClearsTheEventAndOpensOnboardingAsANewTask() {
        Context context = RuntimeEnvironment.getApplication();
        CloudConfigFileManager.saveEventConfig(context, "{Id:'7'}");
        // Marks the assets as downloaded for the current bundle id, so that isAssetsDownloaded is
        // true before leaving.
        StateManager.setAssetsDownloaded(context, true, StateManager.getBundleId(context));
        StateManager.setCurrentEvent(context, "7");
        StateManager.setUpdatedConfigDate(context, new Date());
        SharedPrefIdentityCrendentialStore credentials = new SharedPrefIdentityCrendentialStore(context);
        credentials.save(new IdentityCredentials("access", "refresh"));
        ContentValues item = new ContentValues();
        item.put("id", "i1");
        item.put("list_id", "5");
        item.put("name", "Acme");
        // An item in list 5; it is queried by topic below to check that the table was emptied.
        context.getContentResolver().insert(ItemTable.buildItemUri("i1"), item);

        // Leaving twice is harmless: the second time there is nothing left to clear
        for (int i = 0; i < 2; i++) {
            Intent intent = RouteHelper.getIntentFromRoute("dd://leaveevent", context, null);
            assertEquals(OnboardingFlowActivity.class.getName(), intent.getComponent().getClassName());
            // NEW_TASK together with CLEAR_TASK drops the back stack, so onboarding starts alone.
            // Masking with the pair ignores any other flags the intent carries.
            int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            assertEquals(newTask, intent.getFlags() & newTask);
        }
        assertFalse(StateManager.isAssetsDownloaded(context));
        assertNull(StateManager.getCurrentEvent(context));
        // A cleared config date reads back as time 0, not as null.
        assertEquals(0, StateManager.getUpdatedConfigDate(context).getTime());
        assertNull(CloudConfigFileManager.getEventConfig(context));
        Cursor items = context.getContentResolver().query(ItemTable.buildGetByTopicUri("5"), null, null, null, null);
        assertEquals(0, items.getCount());
        items.close();
        // The user stays signed in
        assertNotNull(credentials.get());
    }
}
