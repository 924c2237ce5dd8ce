/*
 * Opens a tab-hosted exhibitor list that is either filtered by a category or limited to a
 * location. Each intent factory writes string extras, and onCreatePane reads them back to build
 * the matching ExhibitorListFragment.
 */
package me.welretor.ui.exhibitor;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

public class ExhibitorGridFragmentActivity extends TabFragmentActivity {
    /**
     * Without "ARGS" the pane receives a null list id.
     */
    public static Intent createExhibitorGridFragmentIntent(@NonNull Context context, String filterName, String filterId) {
        Intent intent = new Intent(context, ExhibitorGridFragmentActivity.class);
        intent.putExtra("filterid", filterId);
        intent.putExtra("filtername", filterName);
        return intent;
    }

    public static Intent createExhibitorGridFragmentIntent(@NonNull Context context, String listId, String filterName, String filterId) {
        Intent intent = new Intent(context, ExhibitorGridFragmentActivity.class);
        intent.putExtra("ARGS", listId);
        intent.putExtra("filterid", filterId);
        intent.putExtra("filtername", filterName);
        return intent;
    }

    /**
     * The key "location_name" alone selects the location list in onCreatePane. hasExtra checks
     * only for the key, so the location list is chosen even when the name is null.
     */
    public static Intent createExhibitorGridFragmentIntentForLocation(@NonNull Context context, String locationName, String listId) {
        Intent intent = new Intent(context, ExhibitorGridFragmentActivity.class);
        intent.putExtra("location_name", locationName);
        intent.putExtra("ARGS", listId);

        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        Intent intent = getIntent();
        // If "location_name" is present, the location list is built with "ARGS" as the list id.
        // Otherwise the filter list is built from "filtername" and "filterid", with "ARGS" as the list id.
        return
                intent.hasExtra("location_name")
                        ? ExhibitorListFragment.newInstanceForLocation(intent.getStringExtra("location_name"), intent.getStringExtra("ARGS"))
                        : ExhibitorListFragment.newInstanceForFilter(intent.getStringExtra("filtername"), intent.getStringExtra("filterid"), intent.getStringExtra("ARGS"));
    }
}
