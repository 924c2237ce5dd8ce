/*
 * A horizontally scrolling strip that builds one tab per adapter page when given a ViewPager,
 * switches pages on tab taps, and listens to the pager to recolour the selected tab and scroll it
 * into view. It registers itself as the pager's page listener and passes each page event on to an
 * optional delegate after its own handling. The theme colour may be set before or after the pager;
 * the tabs pick it up either way.
 */
package me.welretor.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles for a ViewPager: one per page, taken from the adapter's page titles. A tap
 * shows that page; the selected tab is drawn in the theme colour.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private final LinearLayout mTabs;
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegate;
    /**
     * Colour of the selected tab; unselected tabs are drawn grey.
     */
    private int mThemeColor = Color.BLACK;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        mTabs = new LinearLayout(context);
        addView(mTabs);
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(this);
        mTabs.removeAllViews();
        // The pager must already have its adapter, as its count and titles are read here; tabs
        // from an earlier call are removed first.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            // 12 dp in pixels: at density 2.0 this is 24 px on every side.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 gives every tab an equal share; fill-viewport stretches the
            // row when the titles are narrower than the strip.
            mTabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        updateTabs(pager.getCurrentItem());
    }

    /**
     * The listener gets the pager's page events through this strip.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegate = listener;
    }

    public void setThemeColor(int color) {
        mThemeColor = color;
        if (mPager != null) {
            updateTabs(mPager.getCurrentItem());
        }
    }

    private void updateTabs(int selected) {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            TextView tab = (TextView) mTabs.getChildAt(i);
            tab.setSelected(i == selected);
            tab.setTextColor(i == selected ? mThemeColor : Color.GRAY);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mDelegate != null) {
            mDelegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        updateTabs(position);
        // Scrolls the strip so the selected tab's left edge sits at its left edge.
        smoothScrollTo(mTabs.getChildAt(position).getLeft(), 0);
        if (mDelegate != null) {
            mDelegate.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mDelegate != null) {
            mDelegate.onPageScrollStateChanged(state);
        }
    }
}
