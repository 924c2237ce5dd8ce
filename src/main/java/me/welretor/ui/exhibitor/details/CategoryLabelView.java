/*
 * A single-line, tinted pill label for one exhibitor category. Tapping it opens the exhibitor grid
 * filtered by that category and records the tap as an analytics action. Styling and the click
 * listener are set once from the constructor, while setData supplies the category and item id
 * later. setMargins and getWidthWithPadding let a parent place labels by measured width, margins
 * included.
 */
package me.welretor.ui.exhibitor.details;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.ui.exhibitor.ExhibitorGridFragmentActivity;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang3.StringUtils;

public class CategoryLabelView extends AppCompatTextView {
    /**
     * Longer text is cut with an end ellipsis. The limit is converted to pixels for the screen
     * density, so at density 2 it becomes 320 px.
     */
    private static final int MAX_WIDTH_DP = 160;
    private Context mContext;
    private ExhibitorDetailsViewModel.Category mCategory;
    private String mItemId;

    public CategoryLabelView(Context context) {
        this(context, null);
    }

    public CategoryLabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;

        init();
    }

    /**
     * Must be called before the label is tapped, because the click handler reads mCategory without
     * checking it.
     */
    public void setData(ExhibitorDetailsViewModel.Category category, String itemId) {
        mCategory = category;
        mItemId = itemId;
        setText(mCategory.categoryName);
    }

    /**
     * Replaces any current layout params with wrap-content LinearLayout params, so the label has
     * to sit in a LinearLayout.
     */
    public void setMargins(int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                      LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.setMargins(left, top, right, bottom);
        setLayoutParams(llp);
    }

    /**
     * Needs a measure pass and LinearLayout params (for example, from setMargins) or the cast
     * fails. A measured width of 200 px with margins of 8 and 8 returns 216.
     */
    public int getWidthWithPadding() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
        return getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    private void init() {
        int primaryColor = UIUtils.getDarkerPrimaryColor(mContext);
        int backgroundColor = UIUtils.getLighterPrimaryColorWithLAB(mContext);

        setMaxWidth(UIUtils.convertDPtoPX(MAX_WIDTH_DP, mContext));
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        setTextColor(primaryColor);

        // The drawable is wrapped through DrawableCompat so that setTint takes effect on older API
        // levels too.
        Drawable drawable = DrawableCompat.wrap(mContext.getResources()
                                                        .getDrawable(R.drawable.rounded_corner_rectangle));
        DrawableCompat.setTint(drawable, backgroundColor);
        setBackground(drawable);

        // The dimension is truncated to whole pixels and the same value is used on all four sides.
        int padding = (int) mContext.getResources().getDimension(R.dimen.label_view_padding);
        setPadding(padding, padding, padding, padding);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category name becomes the filter name and its id the filter id. No list id
                // is passed.
                Intent exhibitorGridFragmentActivityIntent = ExhibitorGridFragmentActivity.createExhibitorGridFragmentIntent(mContext,
                                                                                                                             mCategory.categoryName,
                                                                                                                             mCategory.categoryId);
                mContext.startActivity(exhibitorGridFragmentActivityIntent);

                trackFilterTapAction();
            }
        });
    }

    private void trackFilterTapAction() {
        // Tracking is skipped without a category or a non-blank item id, but the navigation above
        // has already run either way.
        if (mCategory != null && StringUtils.isNotBlank(mItemId)) {
            MetricBuilder.create()
                         .setMetricType("action")
                         .setIdentifier("exhibitorProfileButton")
                         .addMetadata("ItemId", mItemId)
                         .addMetadata("Type", "filterWord")
                         .addMetadata("FilterId", mCategory.categoryId)
                         .track();
        }
    }
}
