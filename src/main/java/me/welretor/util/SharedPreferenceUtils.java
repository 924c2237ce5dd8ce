/*
 * Wipes app SharedPreferences, either one named file or all of them. Each file is cleared through
 * the Android API and then its XML file is deleted from the shared_prefs folder in the app data
 * directory.
 */
package me.welretor.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class SharedPreferenceUtils {

    /**
     * Clears and deletes a single shared preference file
     *
     * @param context
     * @param preferenceFileName
     */
    @SuppressLint("ApplySharedPref")
    public static void deleteSharedPreference(Context context, String preferenceFileName){
        // An empty or null name is only logged, and nothing is cleared.
        if(StringUtils.isEmpty(preferenceFileName)){
            DDLog.e("deleteSharedPreference: Preference name is empty");
        } else {
            SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
            // commit writes synchronously, so the cleared state is on disk and in the cached
            // instance before the file is removed; this is why the lint warning about commit is
            // suppressed.
            sharedPreferences.edit().clear().commit();
            // Android stores each preference file as <dataDir>/shared_prefs/<name>.xml.
            String preferencePath = context.getApplicationInfo().dataDir + "/shared_prefs/" + preferenceFileName + ".xml";
            File sharedPreference = new File(preferencePath);
            if (sharedPreference.exists()) {
                sharedPreference.delete();
            }
        }
    }
    /**
     * Deletes all shared preferences
     *
     * @param context Context
     */
    @SuppressLint("ApplySharedPref")
    public static void deleteSharedPreferences(Context context) {
        String preferencePath = context.getApplicationInfo().dataDir + "/shared_prefs/";

        File prefFolder = new File(preferencePath);

        if (prefFolder.exists()) {
            File[] allPrefs = prefFolder.listFiles();

            // empty the files and clear shared preferences
            if (allPrefs != null) {
                for (File prefFile : allPrefs) {

                    // Only XML files are cleared through the API: settings.xml is opened as the
                    // preference named settings.
                    if (prefFile.getName().endsWith(".xml")) {
                        String prefName = prefFile.getName().replace(".xml", "");
                        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                        pref.edit().clear().commit();
                    }

                    // delete this pref file
                    if (prefFile.delete()) {
                        DDLog.d("Deleted Pref file " + prefFile.getAbsolutePath());
                    } else {
                        DDLog.d("Could not delete Pref file " + prefFile.getAbsolutePath());
                    }
                }
            }
        }
    }
}
