/*
 * Builds an exhibitor contact card from a view model, with one tappable row for each non-blank
 * field among website, email, phone, LinkedIn, Twitter and Facebook. Each row launches the
 * matching intent and logs an analytics action. setData rebuilds every row, hides the card when no
 * row was added, and then records an impression of the shown fields. The impression is logged at
 * most once per card instance. Rows are added to the bound root layout after its first child,
 * which the rebuild keeps.
 */
package me.welretor.ui.exhibitor.details;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.image.Utils;
import me.welretor.ui.cards.BaseCardView;
import me.welretor.ui.phone.UrlFragmentActivity;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang3.StringUtils;

public class ExhibitorContactCard extends BaseCardView {
    private Context mContext;

    @BindView(R.id.contact_card_root_layout) LinearLayout mRootLayout;

    private ExhibitorDetailsViewModel mData;
    /**
     * Ensures repeated setData calls on one card log the impression only once, even if the later
     * data differs.
     */
    private boolean mHasBeenTracked = false;
    /**
     * Reset at the start of every rebuild. Only addListItem sets it to true.
     */
    private boolean mHasSomeData;

    public ExhibitorContactCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;

        init();
    }

    public ExhibitorContactCard(Context context) {
        this(context, null);
    }

    public ExhibitorContactCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Needs non-null data, because updateViews reads its fields without a check. Each call removes
     * the old rows and builds new ones.
     */
    public void setData(ExhibitorDetailsViewModel data) {
        mData = data;

        updateViews();
        trackCardImpression();
    }

    private void init() {
        // Inflates with this view as the parent so the layout's children attach directly, then
        // binds mRootLayout. All three constructors reach this through the three-argument one.
        inflate(mContext, R.layout.card_contact, this);
        ButterKnife.bind(this);
    }

    private void updateViews() {
        removeAllListItems();

        mHasSomeData = false;

        // Website
        if (StringUtils.isNotBlank(mData.website)) {
            addListItem(R.drawable.ic_website, mData.website, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In this row the action is tracked before startActivity, while the other rows
                    // track after the launch call.
                    trackExhibitorProfileButton("web");
                    Intent webIntent = Utils.getIntentTypeForUrl(mContext, mData.website);
                    mContext.startActivity(webIntent);
                }
            });
        }

        // Email
        if (StringUtils.isNotBlank(mData.email)) {
            addListItem(R.drawable.ic_envelope, mData.email, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String eventName = EventConfigManager.getInstance(mContext)
                                                         .getEventConfig()
                                                         .getName();

                    // The subject names the event from its current config, the body is a fixed
                    // greeting, and the last argument is passed as null.
                    Intent intent = UIUtils.newEmailIntent(mData.email,
                                                           mContext.getString(R.string.an_attendee_from_x_sent_you_a_message,
                                                                              eventName),
                                                           mContext.getString(R.string.exhibitor_contact_card_email_greetings_body_message),
                                                           null);
                    mContext.startActivity(intent);

                    trackExhibitorProfileButton("email");
                }
            });
        }

        // Phone Number
        if (StringUtils.isNotBlank(mData.phoneNumber)) {
            addListItem(R.drawable.ic_telephone, mData.phoneNumber, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only fills the dialer with "tel:" plus the stored string, and
                    // the user still places the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                                               Uri.parse("tel:" + mData.phoneNumber));
                    mContext.startActivity(intent);

                    trackExhibitorProfileButton("phone");
                }
            });
        }

        // LinkedIn
        if (StringUtils.isNotBlank(mData.linkedIn)) {
            // Social rows show a fixed network name instead of the stored value, and open in the
            // in-app URL screen.
            addListItem(R.drawable.linkedin, R.string.linkedin, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent webIntent = UrlFragmentActivity.createIntent(mContext, mData.linkedIn);
                    mContext.startActivity(webIntent);

                    trackSocialButtonAction("linkedIn");
                }
            });
        }

        // Twitter
        if (StringUtils.isNotBlank(mData.twitter)) {
            addListItem(R.drawable.twitter, R.string.twitter, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Twitter value is passed through Utils.createTwitterProfileUrl first,
                    // while the LinkedIn and Facebook values are opened as stored.
                    Intent webIntent = UrlFragmentActivity.createIntent(mContext,
                                                                        Utils.createTwitterProfileUrl(
                                                                                mData.twitter));
                    mContext.startActivity(webIntent);

                    trackSocialButtonAction("twitter");
                }
            });
        }

        // Facebook
        if (StringUtils.isNotBlank(mData.facebook)) {
            addListItem(R.drawable.facebook, R.string.facebook, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent webIntent = UrlFragmentActivity.createIntent(mContext, mData.facebook);
                    mContext.startActivity(webIntent);

                    trackSocialButtonAction("facebook");
                }
            });
        }

        // Don't show the card if there's no data
        setVisibility(mHasSomeData ? VISIBLE : GONE);
    }

    private void removeAllListItems() {
        // Keeps child 0 of the inflated layout and removes everything after it. With only that
        // child the count is 0 and nothing is removed.
        mRootLayout.removeViews(1, mRootLayout.getChildCount() - 1);
    }

    private void addListItem(@DrawableRes int icon,
                             @StringRes int title,
                             OnClickListener onClickListener) {
        // Resolves the string resource and then delegates, so both overloads mark the card as
        // having data.
        addListItem(icon, mContext.getString(title), onClickListener);
    }

    private void addListItem(@DrawableRes int icon,
                             @Nullable String title,
                             OnClickListener onClickListener) {
        // Any row, even one with a null title, makes the card visible.
        mHasSomeData = true;

        ContactCardListItem listItem = new ContactCardListItem(mContext);
        listItem.setData(icon, title, onClickListener);
        mRootLayout.addView(listItem);
    }

    private void trackCardImpression() {
        if (mData != null && !mHasBeenTracked) {
            mHasBeenTracked = true;

            // The website is reported as "exhibitorLink", and the order here lists Facebook before
            // Twitter, unlike the row order.
            List<String> displayStates = new ArrayList<>();
            if (StringUtils.isNotBlank(mData.website)) {
                displayStates.add("exhibitorLink");
            }
            if (StringUtils.isNotBlank(mData.email)) {
                displayStates.add("email");
            }
            if (StringUtils.isNotBlank(mData.phoneNumber)) {
                displayStates.add("phone");
            }
            if (StringUtils.isNotBlank(mData.linkedIn)) {
                displayStates.add("linkedIn");
            }
            if (StringUtils.isNotBlank(mData.facebook)) {
                displayStates.add("facebook");
            }
            if (StringUtils.isNotBlank(mData.twitter)) {
                displayStates.add("twitter");
            }

            // The flag is already set at this point, so a first call with no contact fields
            // suppresses any impression from later, fuller data.
            if (!displayStates.isEmpty()) {
                MetricBuilder.create()
                             .setMetricType("impression")
                             .setIdentifier("exhibitorContactCard")
                             .addMetadata("ItemId", mData.itemId)
                             .addMetadata("Display", displayStates)
                             .track();
            }
        }
    }

    private void trackExhibitorProfileButton(@NonNull String type) {
        if (mData != null) {
            MetricBuilder.create()
                         .setMetricType("action")
                         .setIdentifier("exhibitorProfileButton")
                         .addMetadata("ItemId", mData.itemId)
                         .addMetadata("Type", type)
                         .track();
        }
    }

    /**
     * Unlike the profile-button metric, this one carries no item id, only the fixed view "item"
     * and the network name, and it is sent even when mData is null.
     */
    private void trackSocialButtonAction(@NonNull String networkTrackerConstant) {
        MetricBuilder.create()
                     .setMetricType("action")
                     .setIdentifier("socialNetworkButton")
                     .addMetadata("View", "item")
                     .addMetadata("Type", networkTrackerConstant)
                     .track();
    }
}
