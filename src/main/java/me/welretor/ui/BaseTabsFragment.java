/*
 * Abstract fragment that hosts a ViewPager of child fragments with a sliding tab strip. Subclasses
 * supply the tabs as pairs of a fragment class and its argument bundle, and each bundle carries
 * the tab title under TAB_TITLE. onCreateView builds the inner PagerAdapter on the child fragment
 * manager, gives it to the pager, and registers it with the tab strip as the page-change listener
 * so the selected position is recorded. onDestroy hides the pager and removes child fragments by
 * the tags FragmentPagerAdapter gives them.
 */
package me.welretor.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;

/**
 * Parent fragment that allows you to switch between tabs of other fragments.
 */
public abstract class BaseTabsFragment extends BaseFragment {
    public static final String TAB_TITLE = "tabTitle";

    private PagerAdapter mTabsAdapter;
    private ViewPager mViewPager;
    private PagerSlidingTabStrip mPageIndicator;
	/**
	 * Reset to 0 in every onCreateView and updated from onPageSelected.
	 */
	private int mSelectedFragmentPosition;
    
    /**
     * Matches the tag FragmentPagerAdapter uses when the item id is the position: position 1 gives
     * "android:switcher:" plus the pager id plus ":1".
     */
    public static String makeFragmentName(int position) {
        return "android:switcher:" + R.id.pager + ":" + position;
    }
    
    public PagerAdapter getmTabsAdapter() {
		return mTabsAdapter;
	}

	public void setmTabsAdapter(PagerAdapter mTabsAdapter) {
		this.mTabsAdapter = mTabsAdapter;
	}

	public void switchToPage(int position) {
        if(mViewPager != null)
            mViewPager.setCurrentItem(position);
    }

    public int getSelectedFragmentPosition() {
        return mSelectedFragmentPosition;
    }

    public void setSelectedFragmentPosition(int mSelectedFragmentPosition) {
        this.mSelectedFragmentPosition = mSelectedFragmentPosition;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The menu is invalidated in onResume once the adapter exists.
		setHasOptionsMenu(true);
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.fragment_singlepane_empty, container, false);
        setSelectedFragmentPosition(0);

        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        mViewPager.setVisibility(View.VISIBLE);

        setmTabsAdapter(new PagerAdapter(getChildFragmentManager(), getActivity(), getTabsForPager()));
        mViewPager.setAdapter(getmTabsAdapter());

        mPageIndicator = (PagerSlidingTabStrip) view.findViewById(R.id.pager_indicator);
        mPageIndicator.setVisibility(View.VISIBLE);
        mPageIndicator.setViewPager(mViewPager);
        // The listener is set on the tab strip rather than on the pager, and the adapter gets
        // onPageSelected through it.
        mPageIndicator.setOnPageChangeListener(getmTabsAdapter());
        mPageIndicator.setThemeColor(UIUtils.getPrimaryColor(getActivity()));

        return view;
    }
    
    @Override
   	public void onDestroy() {
   		super.onDestroy();
   		hideViewPager();
   	}
    
    @Override
    public void onResume() {
        super.onResume();
        if(mTabsAdapter != null)
            getActivity().invalidateOptionsMenu();
    }
    
    private void hideViewPager() {
    	  if (mViewPager != null) {
    	    mViewPager.setVisibility(View.GONE);
    	    mViewPager.removeAllViews();
    	    
    	    // Looks up child fragments only for positions 0 and 1; each one found is removed in
    	    // its own transaction.
    	    int length = 2;
    	    for(int i = 0; i < length; i++) {
                Fragment fragment = getChildFragmentManager().findFragmentByTag(makeFragmentName(i));
                if(fragment != null)
                    getChildFragmentManager().beginTransaction().remove(fragment).commit();	    	    	
    	    }
    	  }
    }
    
    public abstract List<Pair<Class<?>, Bundle>> getTabsForPager();

    public class PagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        private final Context mContext;
		private List<Pair<Class<?>, Bundle>> mTabs;

        /**
         * Keeps the tab list by reference, and getCount reads its size on each call.
         */
        public PagerAdapter(FragmentManager fm, FragmentActivity activity, List<Pair<Class<?>, Bundle>> tabs) {
            super(fm);
            mContext = activity;
            mTabs = tabs;
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every tab's bundle must be non-null; a bundle without TAB_TITLE gives a null title.
            return mTabs.get(position).second.getString(TAB_TITLE);
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a new fragment from the class name with the tab's bundle as its arguments;
            // FragmentPagerAdapter calls this only when no fragment with that position's tag
            // exists.
            return Fragment.instantiate(mContext, mTabs.get(position).first.getName(),
                    mTabs.get(position).second);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Records the selected position so getSelectedFragmentPosition returns it.
            setSelectedFragmentPosition(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
