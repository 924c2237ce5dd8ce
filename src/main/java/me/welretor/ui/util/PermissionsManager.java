/*
 * Drives Android runtime permission requests for a set of permissions. askMultiplePermissions
 * filters out granted ones and may show a dialog first. It then hands the rest to
 * requestPermissions, which picks the fragment or activity form of the request. The same
 * requestCode reaches the callback and the system request, so the caller can match the later
 * result to this call.
 */
package me.welretor.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Static helpers only; no state is kept between calls.
 */
public class PermissionsManager {

    /**
     * Both methods get the caller's request code. Neither is called once the system permission
     * request has been made.
     */
    public interface PermissionGrantedCallback {
        void takeAction(int requestCode);

        void takeCancelAction(int requestCode);
    }

    /**
     * Asks for the permissions (the map's keys) not granted yet; the map's values name them to the
     * user. With all granted, the callback takes its action at once. When the system wants a
     * rationale, the message and the names are shown first, and declining cancels. The answer
     * arrives in onRequestPermissionsResult of the fragment, if given, else of the activity.
     */
    public static void askMultiplePermissions(Map<String, String> permissionMessageMap, final Fragment fragment,
                                              final int requestCode, final PermissionGrantedCallback callback,
                                              final Activity activity, String message) {
        // Only the keys not yet granted are requested, in the map's iteration order.
        final List<String> missing = new ArrayList<>();
        // A TreeSet sorts the display names and drops duplicates, so two permissions mapped to the
        // same name, e.g. both to "Location", show it once.
        TreeSet<String> names = new TreeSet<>();
        boolean showRationale = false;
        for (Map.Entry<String, String> permission : permissionMessageMap.entrySet()) {
            if (ContextCompat.checkSelfPermission(activity, permission.getKey()) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission.getKey());
                names.add(permission.getValue());
                // Accumulated with OR: a single missing permission that wants a rationale is
                // enough to show the dialog for the whole set.
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.getKey());
            }
        }

        // An empty map also lands here, so the action runs with nothing asked.
        if (missing.isEmpty()) {
            callback.takeAction(requestCode);
        } else if (showRationale) {
            // Message and names are joined with a newline, e.g. the message followed by "Camera,
            // Location".
            new AlertDialog.Builder(activity)
                    .setMessage(message + "\n" + TextUtils.join(", ", names))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK requests all the missing permissions, not only those that wanted
                            // a rationale.
                            requestPermissions(fragment, activity, missing, requestCode);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel makes no request; dismissing the dialog with back or an
                            // outside touch calls neither callback.
                            callback.takeCancelAction(requestCode);
                        }
                    })
                    .show();
        } else {
            requestPermissions(fragment, activity, missing, requestCode);
        }
    }

    /**
     * toArray(new String[0]) yields an array sized to the list.
     */
    private static void requestPermissions(Fragment fragment, Activity activity, List<String> permissions, int requestCode) {
        String[] array = permissions.toArray(new String[0]);
        // A non-null fragment takes precedence even when an activity is also passed; the activity
        // is then used only for the checks and the dialog.
        if (fragment != null) {
            fragment.requestPermissions(array, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, array, requestCode);
        }
    }
}
