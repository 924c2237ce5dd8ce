package me.welretor.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.welretor.WebOAuthActivity;

@RunWith(RobolectricTestRunner.class)
public class LinkedInTest {

    private final List<Intent> mResults = new ArrayList<>();

    private Intent process(String url) {
        LinkedIn linkedIn = new LinkedIn(new Activity(), new LinkedIn.LoginCallback() {
            @Override
            public void onResult(Intent linkedInIntent) {
                mResults.add(linkedInIntent);
            }
        });
        linkedIn.setSaveUser(true);
        linkedIn.processResult(url);
        return mResults.get(mResults.size() - 1);
    }

    @Test
    public void passesTheCodeOnlyForOurStateWithoutError() {
        Intent intent = process("welretor://linkedin?code=abc&state=" + WebOAuthActivity.STATE_CODE);
        assertEquals("abc", intent.getStringExtra(WebOAuthActivity.INTENT_RESULT_TOKEN));
        assertTrue(intent.getBooleanExtra(WebOAuthActivity.INTENT_ARG_LINKEDIN_SAVE_USER, false));

        assertNull(process("welretor://linkedin?code=abc&state=1"));
        assertNull(process("welretor://linkedin?code=abc"));
        assertNull(process("welretor://linkedin?error=user_cancelled_login&state=" + WebOAuthActivity.STATE_CODE));
        assertEquals(4, mResults.size());
    }
}
