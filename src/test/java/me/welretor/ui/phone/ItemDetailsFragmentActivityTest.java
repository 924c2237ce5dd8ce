/*
 * Checks the exhibitor details screen two ways. The first test logs in and syncs through
 * ApiTestUtil, then opens three exhibitors from the main screen's list. For each, contactRows
 * records what every contact row's click starts, together with the newest Metric log line. The
 * second test writes one exhibitor's categories and surveys through the content provider, then
 * checks their order and the category screen a category opens.
 */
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
import me.welretor.activity.MainTabActivity;
import me.welretor.api.ApiTestUtil;
import me.welretor.ui.exhibitor.ExhibitorGridFragmentActivity;
import me.welretor.ui.exhibitor.ExhibitorListFragment;
import me.welretor.ui.exhibitor.details.ExhibitorContactCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The stand-in event's exhibitors as the app syncs them: Acme Robotics with a website, an email,
 * a phone number and LinkedIn, Blue Harbor Coffee with an email and Twitter, Cobalt Software with
 * none. Exhibitor 102 written here has categories AI and Robots and three surveys.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemDetailsFragmentActivityTest {

    private Activity open(Intent intent) throws Exception {
        // setup runs the activity to resumed, and idle lets its loaders fill the views.
        Activity activity = Robolectric.buildActivity(ItemDetailsFragmentActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Each shown contact row's text and what its click opened: action, address and the metric sent. */
    private static List<String> contactRows(Activity activity) {
        List<String> opened = new ArrayList<>();
        ViewGroup card = activity.findViewById(R.id.contact_card_root_layout);
        // Starts at child 1, so child 0 is never clicked. When the card is not visible the loop
        // runs zero times and the list stays empty.
        for (int i = 1; activity.findViewById(R.id.item_details_contact_card).getVisibility() == View.VISIBLE && i < card.getChildCount(); i++) {
            card.getChildAt(i).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // The newest Metric entry is taken as the one this click logged.
            List<ShadowLog.LogItem> metrics = ShadowLog.getLogsForTag("Metric");
            opened.add(String.join("|", texts(card.getChildAt(i))) + ": " + intent.getAction() + " "
                    + (intent.getData() != null ? intent.getData() : intent.getStringExtra("url")) + " " + metrics.get(metrics.size() - 1).msg);
        }
        return opened;
    }

    @Test
    public void syncedExhibitorsShowTheirContactRows() throws Exception {
        ApiTestUtil.login(ApiTestUtil.authCode());
        // Element 1 of sync's result must read success before the list is checked.
        assertEquals("success", ApiTestUtil.sync().get(1));
        MainTabActivity main = mainScreen("1", false);
        ExhibitorListFragment list = (ExhibitorListFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_tab_content)
                .getChildFragmentManager().findFragmentById(R.id.list_router_content);
        // Six rows with the exhibitors at 1, 3 and 5, so each item follows its own letter header.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        List<Activity> details = new ArrayList<>();
        for (int position : new int[]{1, 3, 5}) {
            list.getAbsListView().performItemClick(null, position, 0);
            // Each click's intent is built into a real activity, so all three details screens are
            // live at once.
            details.add(open(shadowOf(main).getNextStartedActivity()));
        }
        assertEquals("Acme Robotics", details.get(0).getTitle().toString());
        String button = "action exhibitorProfileButton {ItemId=", social = "action socialNetworkButton {View=item, Type=";
        // Acme's four rows in card order. The @ in the address is percent-encoded as %40 in the
        // mailto URI.
        assertEquals(asList("Acme-Robotics.example/Contact: null Acme-Robotics.example/Contact " + button + "101, Type=web}",
                "sales@acme-robotics.example: " + Intent.ACTION_SENDTO + " mailto:sales%40acme-robotics.example " + button + "101, Type=email}",
                "5550101: " + Intent.ACTION_DIAL + " tel:5550101 " + button + "101, Type=phone}",
                "LinkedIn: null linkedin.example/acme-robotics " + social + "linkedIn}"), contactRows(details.get(0)));
        assertEquals(asList("hello@blueharbor.example: " + Intent.ACTION_SENDTO + " mailto:hello%40blueharbor.example " + button + "102, Type=email}",
                "Twitter: null https://twitter.com/blueharbor " + social + "twitter}"), contactRows(details.get(1)));
        assertEquals("Cobalt Software", details.get(2).getTitle().toString());
        ExhibitorContactCard cobalt = details.get(2).findViewById(R.id.item_details_contact_card);
        // Cobalt has no contact data, so its card is GONE. Giving it Acme's mData by reflection
        // makes it visible, so visibility follows the data set.
        assertEquals(View.GONE, cobalt.getVisibility());
        cobalt.setData(ReflectionHelpers.getField(details.get(0).findViewById(R.id.item_details_contact_card), "mData"));
        assertEquals(View.VISIBLE, cobalt.getVisibility());
        waitFor(() -> details.get(2).findViewById(R.id.item_details_survey_container).getVisibility() == View.GONE);
    }

    @Test
    public void exhibitorCategoriesAndSurveys() throws Exception {
        row("list", "list_id", 7, "type", 3, "sort", 0);
        // filter_ids lists both filters comma-separated, and the loop also gives each a
        // filter_reference row.
        row("items", "id", 102, "list_id", 7, "name", "Beta Corp", "description", "Robot maker", "filter_ids", "f1,f2");
        for (String[] f : new String[][]{{"f1", "Robots"}, {"f2", "AI"}}) {
            row("filter", "filter_id", f[0], "list_id", 7, "filter_name", f[1], "filter_group_id", "g1",
                    "filter_group_name", "Category", "filter_group_type", "ExhibitorCategory");
            row("filter_reference", "filter_id", f[0], "item_id", 102);
        }
        row("surveys", "survey_id", "s1", "name", "Zeta quiz");
        row("surveys", "survey_id", "s2", "name", "Alpha poll");
        row("surveys", "survey_id", "s3", "name", "Done one");
        // The expected order below puts open surveys by started, descending (5 then 1), and the
        // completed s3 last despite started 9; it is not name order.
        row("survey_reference", "survey_id", "s1", "item_id", 102, "complete", 0, "started", 5);
        row("survey_reference", "survey_id", "s2", "item_id", 102, "complete", 0, "started", 1);
        row("survey_reference", "survey_id", "s3", "item_id", 102, "complete", 1, "started", 9);
        Activity activity = open(ItemDetailsFragmentActivity.createItemDetailsIntent("102", RuntimeEnvironment.getApplication()));
        assertEquals("Beta Corp", activity.getTitle().toString());

        ViewGroup categories = activity.findViewById(R.id.item_details_categories);
        // Shown by name, AI before Robots, although filter_ids lists f1, Robots, first.
        assertEquals(asList("AI", "Robots"), texts(categories));
        // Child 1 is Robots; its intent is kept to open the category grid later.
        categories.getChildAt(1).performClick();
        Intent robots = shadowOf(activity).getNextStartedActivity();
        // Four texts: the Surveys heading and three survey names.
        waitFor(() -> texts(activity.findViewById(R.id.item_details_survey_container)).size() == 4);
        assertEquals(asList("Surveys", "Zeta quiz", "Alpha poll", "Done one"),
                texts(activity.findViewById(R.id.item_details_survey_container)));

        ExhibitorGridFragmentActivity grid = Robolectric.buildActivity(ExhibitorGridFragmentActivity.class, robots).setup().get();
        ExhibitorListFragment list = (ExhibitorListFragment) grid.getSupportFragmentManager().findFragmentById(android.R.id.content);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Robots", grid.getTitle().toString());
        // The Robots grid shows header B and Beta Corp with its categories joined as "AI, Robots".
        assertEquals(asList("B", "Beta Corp|AI, Robots"), rows(list.getAbsListView()));
    }
}
