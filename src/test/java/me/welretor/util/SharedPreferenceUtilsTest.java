/*
 * Robolectric test of SharedPreferenceUtils. It writes two preference files, then deletes one by
 * name and then all of them, checking both the files on disk and the values the open
 * SharedPreferences objects still return.
 */
package me.welretor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferenceUtilsTest {

    @Test
    public void deletesOnePreferenceFileThenAll() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences first = context.getSharedPreferences("first", Context.MODE_PRIVATE);
        SharedPreferences second = context.getSharedPreferences("second", Context.MODE_PRIVATE);
        // commit writes synchronously, so both xml files exist before the deletes run.
        first.edit().putString("key", "one").commit();
        second.edit().putString("key", "two").commit();
        // Android's folder for preference files under the app's data directory.
        File folder = new File(context.getApplicationInfo().dataDir, "shared_prefs");

        // An empty name is only logged.
        SharedPreferenceUtils.deleteSharedPreference(context, "");
        assertTrue(new File(folder, "first.xml").exists());

        // Only the named file goes; the open object for it reads as empty, and the other file
        // keeps its value.
        SharedPreferenceUtils.deleteSharedPreference(context, "first");
        assertTrue(first.getAll().isEmpty());
        assertFalse(new File(folder, "first.xml").exists());
        assertEquals("two", second.getString("key", null));
        assertTrue(new File(folder, "second.xml").exists());

        // Clears the remaining file and empties its open object too.
        SharedPreferenceUtils.deleteSharedPreferences(context);
        assertTrue(second.getAll().isEmpty());
        assertFalse(new File(folder, "second.xml").exists());
    }
}
