package me.welretor.ui.phone;

import static java.util.Arrays.asList;
import static me.welretor.ui.ListsTestRows.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.ui.exhibitor.ExhibitorGridFragmentActivity;
import me.welretor.ui.exhibitor.ExhibitorListFragment;
import me.welretor.util.CloudConfigFileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Exhibitor 102 with every contact field, categories AI and Robots and three surveys;
 * exhibitor 103 with nothing of these.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemDetailsFragmentActivityTest {

    @Before
    public void setUp() {
        row("list", "list_id", 7, "type", 3, "sort", 0);
        row("items", "id", 102, "list_id", 7, "name", "Beta Corp", "description", "Robot maker",
                "item_website", "Beta.com/Shop", "item_email", "b@x.example", "item_phone_number", "555",
                "item_linkedIn", "li.example/b", "item_twitter", "@beta", "item_facebook", "fb.example/b", "filter_ids", "f1,f2");
        row("items", "id", 103, "list_id", 7, "name", "Gamma");
        for (String[] f : new String[][]{{"f1", "Robots"}, {"f2", "AI"}}) {
            row("filter", "filter_id", f[0], "list_id", 7, "filter_name", f[1], "filter_group_id", "g1",
                    "filter_group_name", "Category", "filter_group_type", "ExhibitorCategory");
            row("filter_reference", "filter_id", f[0], "item_id", 102);
        }
        row("surveys", "survey_id", "s1", "name", "Zeta quiz");
        row("surveys", "survey_id", "s2", "name", "Alpha poll");
        row("surveys", "survey_id", "s3", "name", "Done one");
        row("survey_reference", "survey_id", "s1", "item_id", 102, "complete", 0, "started", 5);
        row("survey_reference", "survey_id", "s2", "item_id", 102, "complete", 0, "started", 1);
        row("survey_reference", "survey_id", "s3", "item_id", 102, "complete", 1, "started", 9);
    }

    private Activity open(String itemId) throws Exception {
        CloudConfigFileManager.saveEventConfig(RuntimeEnvironment.getApplication(), "{Name:'Expo'}");
        Activity activity = Robolectric.buildActivity(ItemDetailsFragmentActivity.class,
                ItemDetailsFragmentActivity.createItemDetailsIntent(itemId, RuntimeEnvironment.getApplication())).setup().get();
        idle();
        return activity;
    }

    @Test
    public void exhibitorContactCardCategoriesAndSurveys() throws Exception {
        Activity activity = open("102");
        assertEquals("Beta Corp", activity.getTitle().toString());
        ViewGroup card = activity.findViewById(R.id.contact_card_root_layout);
        assertEquals(asList("Contact", "Beta.com/Shop", "b@x.example", "555", "LinkedIn", "Twitter", "Facebook"), texts(card));
        List<String> opened = new ArrayList<>();
        for (int i = 1; i < card.getChildCount(); i++) {
            card.getChildAt(i).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            List<ShadowLog.LogItem> metrics = ShadowLog.getLogsForTag("Metric");
            opened.add(intent.getAction() + " " + (intent.getData() != null ? intent.getData() : intent.getStringExtra("url"))
                    + " " + metrics.get(metrics.size() - 1).msg);
        }
        String button = "action exhibitorProfileButton {ItemId=102, Type=", social = "action socialNetworkButton {View=item, Type=";
        assertEquals(asList("null beta.com/shop " + button + "web}", Intent.ACTION_SENDTO + " mailto:b%40x.example " + button + "email}",
                Intent.ACTION_DIAL + " tel:555 " + button + "phone}", "null li.example/b " + social + "linkedIn}",
                "null https://twitter.com/beta " + social + "twitter}", "null fb.example/b " + social + "facebook}"), opened);

        ViewGroup categories = activity.findViewById(R.id.item_details_categories);
        assertEquals(asList("AI", "Robots"), texts(categories));
        categories.getChildAt(1).performClick();
        Intent robots = shadowOf(activity).getNextStartedActivity();
        waitFor(() -> texts(activity.findViewById(R.id.item_details_survey_container)).size() == 4);
        assertEquals(asList("Surveys", "Zeta quiz", "Alpha poll", "Done one"),
                texts(activity.findViewById(R.id.item_details_survey_container)));

        ExhibitorGridFragmentActivity grid = Robolectric.buildActivity(ExhibitorGridFragmentActivity.class, robots).setup().get();
        ExhibitorListFragment list = (ExhibitorListFragment) grid.getSupportFragmentManager().findFragmentById(android.R.id.content);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Robots", grid.getTitle().toString());
        assertEquals(asList("B", "Beta Corp|AI, Robots"), rows(list.getAbsListView()));
    }

    @Test
    public void noCardAndNoSurveysWithoutData() throws Exception {
        Activity activity = open("103");
        assertEquals(View.GONE, activity.findViewById(R.id.item_details_contact_card).getVisibility());
        waitFor(() -> activity.findViewById(R.id.item_details_survey_container).getVisibility() == View.GONE);
    }
}
