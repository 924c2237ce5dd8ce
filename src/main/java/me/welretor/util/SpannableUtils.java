/*
 * Builds styled and clickable SpannableStrings for feed text: whole-string colour spans, links
 * that open an item's details or a user's profile, and full activity-feed sentences.
 * createActivityFeedSpan formats a string resource with one text per argument. It then finds each
 * argument in the result and covers it with that argument's span, filling the text before, between
 * and after the arguments with BlackSpan. Each span is set with SPAN_EXCLUSIVE_EXCLUSIVE, so text
 * later inserted at either edge stays unstyled.
 */
package me.welretor.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import java.util.List;

import me.welretor.R;
import me.welretor.model.User;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.model.activityfeed.ActivityTarget;
import me.welretor.text.BlackSpan;
import me.welretor.text.ClickableItemSpan;
import me.welretor.text.ClickableUserListSpan;
import me.welretor.text.ClickableUsernameSpan;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;

public class SpannableUtils {
    private static final String TAG = LogUtils.getTag(SpannableUtils.class);

    /**
     * Colour and bold face are set in the updateDrawState override, so the whole string is drawn
     * bold in the given colour.
     */
    public static SpannableString createColoredSpannableString(String string, final int color) {
        SpannableString spannableString = new SpannableString(string);
        spannableString.setSpan(new ForegroundColorSpan(color) {
                @Override
                public void updateDrawState(TextPaint tp) {
                    tp.setColor(color);
                    tp.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }, 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableString createBlackSpannableString(String string, boolean isBold) {
        SpannableString spannableString = new SpannableString(string);
        // A fixed opaque ARGB colour; isBold chooses between the bold face and the light
        // sans-serif face.
        final int color = 0xFF303030;
        spannableString.setSpan(new ForegroundColorSpan(color) {
            @Override
            public void updateDrawState(TextPaint tp) {
                tp.setColor(color);
                if (isBold) {
                    tp.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    tp.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                }
            }
        }, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableString createBlackSpannableString(String string) {
        return createBlackSpannableString(string, false);
    }

    public static SpannableString createSpannableItemString(final Context context, final String itemName, final String itemId, final String activityId, final int linkColor) {
        SpannableString spannableItemName = new SpannableString(itemName);
        // A tap starts ItemDetailsFragmentActivity for itemId with activityId; the link is drawn
        // in linkColor with the default, non-bold face.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent itemDetailsIntent = ItemDetailsFragmentActivity.createItemDetailsIntent(itemId, context, activityId);
                context.startActivity(itemDetailsIntent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(linkColor);
                ds.setTypeface(Typeface.DEFAULT);
            }


        };

        spannableItemName.setSpan(clickableSpan, 0, (spannableItemName).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableItemName;
    }

    public static SpannableString createSpannableUsernameString(final Context context, final String userNameText, final String userId, final String activityId, final int linkColor) {
        SpannableString spannableUserViewName = new SpannableString(userNameText);
        // Same link style as the item span; a tap opens the profile of userId with activityId.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(linkColor);
                ds.setTypeface(Typeface.DEFAULT);
            }

            @Override
            public void onClick(View v) {
                Intent profileIntent = ProfileDisplayFragmentActivity.createProfileActivityIntent(userId, context, activityId);
                context.startActivity(profileIntent);

            }
        };
        spannableUserViewName.setSpan(clickableSpan, 0, (spannableUserViewName).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableUserViewName;
    }

    /**
     * Uses the user's view name as the text and the user's id as the profile target.
     */
    public static SpannableString createSpannableUsernameString(final Context context, User user, final String activityId, final int linkColor) {
        return createSpannableUsernameString(context, user.createUserViewName(), user.getId(), activityId, linkColor);
    }

    /**
     * Creates a human-readable string to display for an activity feed item.
     * <p/>
     * The content part of the activity feed formatted into a string using all possible fields plus the activity string. A String resource must be supplied that holds the activity text with placeholders. Each of
     * the parameters can be a User, an ActivityTarget, a List of ActivityFeedItem or any other object, which is shown via toString
     *
     * @param context
     * @param activity
     * @param activityStringResource
     * @param args
     * @return
     */
    public static SpannableString createActivityFeedSpan(Context context, ActivityFeedItem activity, int activityStringResource, Object... args) {
        // strings and clickSpans are parallel arrays: index i holds the shown text and the span
        // for args[i].
        String[] strings = new String[args.length];
        CharacterStyle[] clickSpans = new CharacterStyle[args.length];
        for (int i = 0; i < args.length; ++i) {
            Object data = args[i];
            if (data instanceof User) {
                User user = (User) data;
                strings[i] = user.createUserViewName();
                clickSpans[i] = new ClickableUsernameSpan(context, user.getId(), activity.getActivityId());
            } else if (data instanceof ActivityTarget) {
                ActivityTarget target = (ActivityTarget) data;
                strings[i] = target.getName();

                // TODO: Make DataType enum
                if (target.getDataType().equalsIgnoreCase("item")) {
                    // Only a target whose data type is item, ignoring case, links to item details,
                    // and any other type links to a user profile; appending the empty string turns
                    // the id into a String.
                    clickSpans[i] = new ClickableItemSpan(context, target.getId() + "", activity.getActivityId());
                } else {
                    clickSpans[i] = new ClickableUsernameSpan(context, target.getId(), activity.getActivityId());
                }
            } else if (data instanceof List) {
                List<ActivityFeedItem> joinedActivities = (List<ActivityFeedItem>) data;
                // A list is shown as a count from the num_users resource, and its span opens that
                // list of users.
                strings[i] = context.getString(R.string.num_users, Integer.toString(joinedActivities.size()));
                clickSpans[i] = new ClickableUserListSpan(context, joinedActivities);

            } else {
                // TODO: Add a number formatter here, if needed
                strings[i] = data.toString();
                // Any other argument is shown through toString with a BlackSpan; a null argument
                // throws here, outside the try.
                clickSpans[i] = new BlackSpan();
            }
        }

        // The texts fill the resource's placeholders, and the span code below expects them to
        // appear in the text in argument order.
        String activityText = context.getString(activityStringResource, (Object[]) strings);
        SpannableString activitySpan = new SpannableString(activityText);
        // Worked example: the text "Now Ann likes Cake." with arguments Ann and Cake gets
        // BlackSpan 0 to 4, Ann's span 4 to 7, BlackSpan 7 to 14, Cake's span 14 to 18 and
        // BlackSpan 18 to 19.
        try {
            // Set the beginning of the string to black
            activitySpan.setSpan(new BlackSpan(), 0, activityText.indexOf(strings[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Later arguments are searched from where the previous one ended, so a word repeated
            // in the template binds to its first occurrence after that point.
            int spanStart = activityText.indexOf(strings[0]);
            // Set each clickspan and the text in between
            for (int i = 0; i < clickSpans.length; ++i) {
                // Apply the clickspan pertaining to this argument
                String s = strings[i];
                // The span covers exactly the argument's text, starting where the search found it.
                int spanEnd = spanStart + s.length();
                activitySpan.setSpan(clickSpans[i], spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanStart = spanEnd;

                // If this isn't the last argument, apply black span to the text between this argument
                // and the next argument
                if (i < clickSpans.length - 1) {
                    // The text from this argument's end to the next argument's start is black.
                    int nextSpan = activityText.indexOf(strings[i + 1], spanStart);
                    activitySpan.setSpan(new BlackSpan(), spanStart, nextSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    spanStart = nextSpan;
                }

            }

            // Apply black span to the end of the strings
            String lastArgument = strings[strings.length - 1];
            // The trailing BlackSpan starts after the last occurrence of the last argument and
            // runs to the end of the text.
            activitySpan.setSpan(new BlackSpan(), activityText.lastIndexOf(lastArgument) + lastArgument.length(), activityText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            // With no arguments, strings[0] throws; a search that finds nothing returns -1, and
            // setSpan throws. Either way the error is logged and the text is returned with only
            // the spans set before the failure.
            DDLog.e(TAG, "Error creating spannable for activity feed string: " + activityText, e);
        }
        return activitySpan;
    }
}
