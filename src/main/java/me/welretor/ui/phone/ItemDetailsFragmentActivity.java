/*
 * Reads one item row through the content resolver. The projection's first three columns are fixed
 * and the rest come from ExhibitorDetailsViewModel. The list type decides whether the exhibitor
 * parts are filled, and the same cursor is then handed to the view model. Surveys come from a
 * SurveyCardFragment that is added once into its container.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.apache.commons.lang3.ArrayUtils;

import me.welretor.R;
import me.welretor.activity.BaseLiteActivity;
import me.welretor.db.tables.ItemTable;
import me.welretor.model.ListType;
import me.welretor.ui.cards.SurveyCardFragment;
import me.welretor.ui.exhibitor.details.CategoryLabelView;
import me.welretor.ui.exhibitor.details.ExhibitorContactCard;
import me.welretor.ui.exhibitor.details.ExhibitorDetailsViewModel;
import me.welretor.ui.util.UIUtils;

/**
 * An item's name and description; for an exhibitor also its contact card and a label per
 * category; then the item's surveys.
 */
public class ItemDetailsFragmentActivity extends BaseLiteActivity {
    /**
     * Extra key for the optional activity id; only the three-argument builder sets it, and
     * onCreate does not read it.
     */
    private static final String EXTRA_ACTIVITY_ID = "activityId";
    /**
     * Index 0 is the name, 1 the description and 2 the type of the item's list, found by subquery;
     * the view model's columns are appended after these, and onCreate reads indexes 0 to 2
     * directly, so those three must stay in place.
     */
    private static final String[] PROJECTION = ArrayUtils.addAll(new String[]{ItemTable.ItemColumns.NAME,
            ItemTable.ItemColumns.DESCRIPTION, "(select type from list where list.list_id = items.list_id)"},
            ExhibitorDetailsViewModel.PROJECTION);

    /**
     * The item id goes under ARGS, which onCreate reads back.
     */
    public static Intent createItemDetailsIntent(String itemId, Context context) {
        return new Intent(context, ItemDetailsFragmentActivity.class).putExtra("ARGS", itemId);
    }

    /**
     * activityId names the activity feed entry the item was opened from.
     */
    public static Intent createItemDetailsIntent(String itemId, Context context, String activityId) {
        // Builds on the two-argument form, so both share the ARGS key.
        return createItemDetailsIntent(itemId, context).putExtra(EXTRA_ACTIVITY_ID, activityId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String itemId = getIntent().getStringExtra("ARGS");
        ExhibitorContactCard contactCard = (ExhibitorContactCard) findViewById(R.id.item_details_contact_card);
        ViewGroup categories = (ViewGroup) findViewById(R.id.item_details_categories);

        // One row; a missing item leaves the screen empty.
        Cursor cursor = getContentResolver().query(ItemTable.buildItemUri(itemId), PROJECTION, null, null, null);
        // A null cursor or an empty result skips every view update below.
        if (cursor != null && cursor.moveToFirst()) {
            setTitle(cursor.getString(0));
            ((TextView) findViewById(R.id.item_details_description)).setText(cursor.getString(1));
            // isNull is checked first, so an item whose list has no type is never treated as an
            // exhibitor; the type is compared with ListType's ordinal, so reordering that enum's
            // constants changes which items match.
            if (!cursor.isNull(2) && cursor.getInt(2) == ListType.EXHIBITORS.ordinal()) {
                ExhibitorDetailsViewModel exhibitor = new ExhibitorDetailsViewModel(itemId, cursor);
                // The card hides itself again when the exhibitor has no contact field.
                contactCard.setVisibility(View.VISIBLE);
                contactCard.setData(exhibitor);
                // Four dp converted to pixels for the screen density, e.g. 8 px at density 2, used
                // as each label's margin on all four sides.
                int margin = UIUtils.convertDPtoPX(4, this);
                // One label per category, added in the view model's order; with no categories the
                // container stays empty.
                for (ExhibitorDetailsViewModel.Category category : exhibitor.categories) {
                    CategoryLabelView label = new CategoryLabelView(this);
                    label.setData(category, itemId);
                    label.setMargins(margin, margin, margin, margin);
                    categories.addView(label);
                }
            }
        }
        // Closed after use, whether or not a row was found.
        if (cursor != null) {
            cursor.close();
        }

        // Only on a fresh start: after recreation the fragment manager restores the survey
        // fragment, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.item_details_survey_container, SurveyCardFragment.createInstance(itemId)).commit();
        }
    }
}
