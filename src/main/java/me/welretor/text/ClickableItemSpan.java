/*
 * A span that, when its text is tapped, starts the item details screen for the stored item id and
 * activity id, using the context it was built with.
 */
package me.welretor.text;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import me.welretor.ui.phone.ItemDetailsFragmentActivity;

/**
 * A link opening the item's details.
 */
public class ClickableItemSpan extends ClickableSpan {
    private final Context mContext;
    private final String mItemId;
    private final String mActivityId;

    public ClickableItemSpan(Context context, String itemId, String activityId) {
        mContext = context;
        mItemId = itemId;
        mActivityId = activityId;
    }

    @Override
    public void onClick(View widget) {
        mContext.startActivity(ItemDetailsFragmentActivity.createItemDetailsIntent(mItemId, mContext, mActivityId));
    }
}
