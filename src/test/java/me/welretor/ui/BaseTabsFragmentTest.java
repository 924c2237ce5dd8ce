/*
 * Checks that a BaseTabsFragment with two plain tabs shows their titles in the tab strip. It also
 * checks that tapping a title moves both the pager and the fragment's selected position.
 */
package me.welretor.ui;

import static java.util.Arrays.asList;
import static me.welretor.ui.ListsTestRows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.ViewGroup;

import java.util.List;

import me.welretor.R;
import me.welretor.activity.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseTabsFragmentTest {

    public static class TwoTabs extends BaseTabsFragment {
        @Override
        public List<Pair<Class<?>, Bundle>> getTabsForPager() {
            // Titles come from each tab's TAB_TITLE argument, so the strip should read Info, then
            // Speakers.
            return asList(tab("Info"), tab("Speakers"));
        }

        private Pair<Class<?>, Bundle> tab(String title) {
            Bundle args = new Bundle();
            args.putString(TAB_TITLE, title);
            return new Pair<Class<?>, Bundle>(BaseFragment.class, args);
        }
    }

    @Test
    public void tabStripShowsTitlesAndSwitchesPages() throws Exception {
        MainTabActivity activity = mainScreen("1", true);
        TwoTabs tabs = new TwoTabs();
        // Replaces the grid mainScreen put in main_tab_content. The commit is asynchronous, so
        // idle lets it run.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_tab_content, tabs).commit();
        idle();
        // The strip is the first child of pager_indicator, with one child view per tab in order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.pager_indicator)).getChildAt(0);
        assertEquals(asList("Info", "Speakers"), texts(strip));
        assertTrue(strip.getChildAt(0).isSelected());
        strip.getChildAt(1).performClick();
        idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        // The fragment's own selected position must agree with the pager after the click.
        assertEquals(1, tabs.getSelectedFragmentPosition());
        assertTrue(strip.getChildAt(1).isSelected() && !strip.getChildAt(0).isSelected());
    }
}
