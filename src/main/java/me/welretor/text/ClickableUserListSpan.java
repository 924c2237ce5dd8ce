/*
 * A span that, when tapped, collects the user id of each joined activity feed item and starts the
 * user list screen with those ids in an extra under the "ARGS" key.
 */
package me.welretor.text;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.phone.UsersFragmentActivity;

/**
 * A link opening the list of the users who did the joined activities.
 */
public class ClickableUserListSpan extends ClickableSpan {
    private final Context mContext;
    private final List<ActivityFeedItem> mActivities;

    public ClickableUserListSpan(Context context, List<ActivityFeedItem> activities) {
        mContext = context;
        mActivities = activities;
    }

    @Override
    public void onClick(View widget) {
        // One id per activity, in the list's order; an empty activity list starts the screen with
        // an empty id list.
        ArrayList<String> userIds = new ArrayList<>();
        for (ActivityFeedItem activity : mActivities) {
            userIds.add(activity.getUserId());
        }
        Intent intent = UsersFragmentActivity.createUserListIntent(mContext);
        intent.putStringArrayListExtra("ARGS", userIds);
        mContext.startActivity(intent);
    }
}
