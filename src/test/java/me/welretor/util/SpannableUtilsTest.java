/*
 * Robolectric test of SpannableUtils. Spans are checked by drawing them onto a fresh TextPaint,
 * and clickable spans are checked by firing onClick and comparing the activity that starts. The
 * first test covers coloured, black, item and username strings. The second checks that
 * createActivityFeedSpan fills a format string's argument, picking a span type by the argument's
 * kind, and spans the lead-in text in black.
 */
package me.welretor.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.*;
import android.text.style.*;

import com.google.gson.Gson;

import java.util.*;

import me.welretor.R;
import me.welretor.model.User;
import me.welretor.model.activityfeed.*;
import me.welretor.text.*;
import me.welretor.ui.phone.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpannableUtilsTest {
    private final Gson mGson = new Gson();
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Applies the first style span at the first character to a fresh paint, so the string's colour
     * and typeface can be read back.
     */
    private static TextPaint draw(SpannableString string) {
        TextPaint paint = new TextPaint();
        string.getSpans(0, 1, CharacterStyle.class)[0].updateDrawState(paint);
        return paint;
    }

    /**
     * The click passes a null view, so the span must start its activity from the context it was
     * built with. Intents do not compare by value, so the component and the printed extras are
     * compared.
     */
    private void assertClickOpens(Intent expected, SpannableString string) {
        string.getSpans(0, 0, ClickableSpan.class)[0].onClick(null);
        Intent actual = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(expected.getComponent(), actual.getComponent());
        assertEquals(expected.getExtras().toString(), actual.getExtras().toString());
    }

    @Test
    public void colouredBlackAndLinkStrings() {
        // A coloured string is bold as well as coloured.
        TextPaint coloured = draw(SpannableUtils.createColoredSpannableString("Hi", Color.RED));
        assertEquals(Color.RED, coloured.getColor());
        assertSame(Typeface.DEFAULT_BOLD, coloured.getTypeface());
        assertSame(Typeface.DEFAULT_BOLD, draw(SpannableUtils.createBlackSpannableString("Hi", true)).getTypeface());
        // Without the bold flag, a black string is 0xFF303030 and not bold.
        TextPaint black = draw(SpannableUtils.createBlackSpannableString("Hi"));
        assertEquals(0xFF303030, black.getColor());
        assertNotSame(Typeface.DEFAULT_BOLD, black.getTypeface());

        // The item id and activity id given here reach the details intent the click opens.
        SpannableString item = SpannableUtils.createSpannableItemString(mActivity, "Booth", "i-1", "a-1", Color.BLUE);
        assertEquals(Color.BLUE, draw(item).getColor());
        assertClickOpens(ItemDetailsFragmentActivity.createItemDetailsIntent("i-1", mActivity, "a-1"), item);
        User user = mGson.fromJson("{id:'u-1',firstName:'Ann',lastName:'Lee'}", User.class);
        SpannableString name = SpannableUtils.createSpannableUsernameString(mActivity, user, "a-1", Color.BLUE);
        // The username text is the first name, a space and the last name.
        assertEquals("Ann Lee", name.toString());
        assertClickOpens(ProfileDisplayFragmentActivity.createProfileActivityIntent("u-1", mActivity, "a-1"), name);
    }

    @Test
    public void activityFeedSentenceSpannedInPlace() {
        ActivityFeedItem activity = mGson.fromJson("{activityId:'a-9',userId:'u-2'}", ActivityFeedItem.class);
        // One argument of each kind, matched by position to the span type and text below. A User
        // shows its first name. A target of data type "Item" becomes an item span. A target of
        // data type "user", in lower case, becomes a username span with its name. A list of two
        // feed items reads "2 users". A number is only blackened.
        Object[] args = {
                mGson.fromJson("{id:'u-1',firstName:'Ann'}", User.class),
                mGson.fromJson("{id:'7',name:'Hall',dataType:'Item'}", ActivityTarget.class),
                mGson.fromJson("{id:'u-3',name:'Bo',dataType:'user'}", ActivityTarget.class),
                Arrays.asList(activity, activity),
                42};
        Class<?>[] spans = {ClickableUsernameSpan.class, ClickableItemSpan.class, ClickableUsernameSpan.class,
                ClickableUserListSpan.class, BlackSpan.class};
        String[] texts = {"Ann", "Hall", "Bo", "2 users", "42"};
        for (int i = 0; i < args.length; i++) {
            // "Filters: %1$s": the lead-in in black, then the argument's own span over its text
            SpannableString sentence = SpannableUtils.createActivityFeedSpan(mActivity, activity,
                    R.string.Filters_colon_value, args[i]);
            assertEquals("Filters: " + texts[i], sentence.toString());
            // "Filters: " is nine characters, and only the black span covers it.
            Object[] lead = sentence.getSpans(0, 9, Object.class);
            assertTrue(lead.length == 1 && lead[0] instanceof BlackSpan);
            // The argument's own span runs from the end of the lead-in to the end of the string.
            Object own = sentence.getSpans(9, sentence.length(), spans[i])[0];
            assertEquals(9, sentence.getSpanStart(own));
            assertEquals(sentence.length(), sentence.getSpanEnd(own));
        }

        // A target argument opens its item details with the target id "7" and the feed item's
        // activity id, whatever the format string.
        assertClickOpens(ItemDetailsFragmentActivity.createItemDetailsIntent("7", mActivity, "a-9"),
                SpannableUtils.createActivityFeedSpan(mActivity, activity, R.string.num_users, args[1]));
        Intent users = UsersFragmentActivity.createUserListIntent(mActivity);
        // The user list click passes each feed item's userId in order, duplicates kept.
        users.putStringArrayListExtra("ARGS", new ArrayList<>(Arrays.asList("u-2", "u-2")));
        assertClickOpens(users, SpannableUtils.createActivityFeedSpan(mActivity, activity, R.string.num_users, args[3]));
    }
}
