/*
 * A span that, when tapped, starts the profile screen for the stored user id, passing the stored
 * activity id along, from the context given at construction.
 */
package me.welretor.text;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import me.welretor.ui.phone.ProfileDisplayFragmentActivity;

/**
 * A link opening the user's profile.
 */
public class ClickableUsernameSpan extends ClickableSpan {
    private final Context mContext;
    private final String mUserId;
    private final String mActivityId;

    public ClickableUsernameSpan(Context context, String userId, String activityId) {
        mContext = context;
        mUserId = userId;
        mActivityId = activityId;
    }

    @Override
    public void onClick(View widget) {
        mContext.startActivity(ProfileDisplayFragmentActivity.createProfileActivityIntent(mUserId, mContext, mActivityId));
    }
}
