/*
 * Robolectric tests of WebOAuthActivity per mode: they check the first URL each mode loads in its
 * WebView, then play the page's part by calling the WebViewClient or the JavaScript interface
 * directly, and read the result code and extras the activity finishes with. Helpers start an
 * activity for a mode, reach the WebView's shadow, feed a URL to shouldOverrideUrlLoading, and
 * assert that an activity is finishing with a given result code.
 */
package me.welretor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import me.welretor.api.ServerApi;
import me.welretor.api.network.auth.IdentityCredentials;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebOAuthActivityTest {

    /**
     * createIntent sets the mode, and setup runs the lifecycle up to resume, so the first page
     * load has been requested before the test looks.
     */
    private static WebOAuthActivity start(int mode) {
        return Robolectric.buildActivity(WebOAuthActivity.class,
                WebOAuthActivity.createIntent(RuntimeEnvironment.getApplication(), mode)).setup().get();
    }

    private static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webOAuthView));
    }

    private static void follow(Activity activity, String url) {
        web(activity).getWebViewClient().shouldOverrideUrlLoading(activity.findViewById(R.id.webOAuthView), url);
    }

    /**
     * Asserts finishing and the code before returning the result intent, which is null when the
     * activity set no data.
     */
    private static Intent result(Activity activity, int resultCode) {
        assertTrue(activity.isFinishing());
        assertEquals(resultCode, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void loginModesReturnTheirCallbackData() {
        WebOAuthActivity ssoIs = start(WebOAuthActivity.MODE_SSO_IS);
        assertTrue(web(ssoIs).getLastLoadedUrl().startsWith(
                "http://127.0.0.1:8089/identity/oauth2/authorize?client_id=welretor-android&response_type=code&redirect_uri="));
        // The callback URL with a code query parameter ends the login with RESULT_OK and that code
        // as the extra.
        follow(ssoIs, WebOAuthActivity.IS_ANDROID_AUTH_CALLBACK + "?code=c-1");
        assertEquals("c-1", result(ssoIs, Activity.RESULT_OK).getStringExtra(WebOAuthActivity.INTENT_RESULT_IS_AUTH_CODE));

        WebOAuthActivity sso = start(WebOAuthActivity.MODE_SSO);
        assertEquals("http://127.0.0.1:8089/sso/welretor-demo", web(sso).getLastLoadedUrl());
        // The activity registers itself as the JavaScript interface HTMLOUT, so the test calls
        // processSSOData directly instead of through script.
        WebOAuthActivity html = (WebOAuthActivity) web(sso).getJavascriptInterface("HTMLOUT");
        String page = "<head>PasswordToken=t-1 EmailAddress=ann@x.example GlobalUserId=g-1</head>";
        html.processSSOData(page); // not the callback page yet: ignored
        web(sso).getWebViewClient().onPageFinished(sso.findViewById(R.id.webOAuthView), "https://x.example/Callback.aspx");
        html.processSSOData(page); // another site's callback page: ignored
        assertFalse(sso.isFinishing());
        // A finished page on the SSO host's callback path makes the activity inject the script
        // that posts the page's HTML to HTMLOUT; only after that is the same HTML accepted.
        web(sso).getWebViewClient().onPageFinished(sso.findViewById(R.id.webOAuthView), "http://127.0.0.1:8089/sso/Callback.aspx");
        assertTrue(web(sso).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processSSOData("));
        // The PasswordToken, EmailAddress and GlobalUserId values in the head markup become the
        // token, email and global user id extras.
        html.processSSOData(page);
        Intent ssoResult = result(sso, Activity.RESULT_OK);
        assertEquals("t-1", ssoResult.getStringExtra(WebOAuthActivity.INTENT_RESULT_TOKEN));
        assertEquals("ann@x.example", ssoResult.getStringExtra(WebOAuthActivity.INTENT_RESULT_USER_EMAIL));
        assertEquals("g-1", ssoResult.getStringExtra(WebOAuthActivity.INTENT_RESULT_GLOBAL_USER_ID));

        WebOAuthActivity linkedIn = Robolectric.buildActivity(WebOAuthActivity.class, WebOAuthActivity.createIntent(RuntimeEnvironment
                .getApplication(), WebOAuthActivity.MODE_LINKEDIN).putExtra(WebOAuthActivity.INTENT_ARG_LINKEDIN_SAVE_USER, true)).setup().get();
        // The authorize URL ends with a fixed state value and the app-scheme redirect URI,
        // URL-encoded.
        assertTrue(web(linkedIn).getLastLoadedUrl().endsWith("&state=25475892&redirect_uri=welretor%3A%2F%2Flinkedin"));
        follow(linkedIn, "welretor://linkedin?code=k-1&state=25475892");
        Intent token = result(linkedIn, Activity.RESULT_OK);
        assertEquals("k-1", token.getStringExtra(WebOAuthActivity.INTENT_RESULT_TOKEN));
        // The save-user flag from the starting intent comes back in the result.
        assertTrue(token.getBooleanExtra(WebOAuthActivity.INTENT_ARG_LINKEDIN_SAVE_USER, false));
        // A state that differs from the one sent, or an error parameter, each end the activity as
        // cancelled with no result data.
        for (String refused : new String[]{"code=k-1&state=1", "error=user_cancelled_login&state=25475892"}) {
            WebOAuthActivity activity = start(WebOAuthActivity.MODE_LINKEDIN);
            follow(activity, "welretor://linkedin?" + refused);
            assertNull(result(activity, Activity.RESULT_CANCELED));
        }
        // Mode 0 makes the activity finish cancelled during setup, without result data.
        assertNull(result(start(0), Activity.RESULT_CANCELED));
    }

    @Test
    public void addEventCarriesTheTokenAndOtherLinksStayOrGoToTheBrowser() {
        // With identity credentials saved, the add-event page loads with the access token in a
        // Bearer Authorization header.
        new SharedPrefIdentityCrendentialStore(RuntimeEnvironment.getApplication())
                .save(new IdentityCredentials("acc-1", "ref-1"));
        WebOAuthActivity activity = start(WebOAuthActivity.MODE_ADD_EVENT);
        assertEquals("http://127.0.0.1:8089/add-event", web(activity).getLastLoadedUrl());
        assertEquals("Bearer acc-1", web(activity).getLastAdditionalHttpHeaders().get("Authorization"));

        String next = "http://127.0.0.1:8089/add-event/next";
        follow(activity, next);
        // A same-host link is loaded in place, while a link with ddusebrowser=true goes out as an
        // ACTION_VIEW intent and is not loaded; the activity stays open either way.
        follow(activity, "https://x.example/help?ddusebrowser=true");
        assertEquals(next, web(activity).getLastLoadedUrl());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://x.example/help?ddusebrowser=true", browser.getDataString());
        assertFalse(activity.isFinishing());

        // Without the identity service the page is signed with OAuth 1: the app's key, the user's token
        StateManager.setUser(activity, ServerApi.GSON.fromJson("{Id:'u1',Token:'tok',TokenSecret:'sec'}", User.class));
        // The private flag and method are reached by reflection to force the OAuth 1 path on an
        // activity already set up.
        ReflectionHelpers.setField(activity, "isIdentityService", false);
        ReflectionHelpers.callInstanceMethod(activity, "launchAddEvent");
        Uri signed = Uri.parse(web(activity).getLastLoadedUrl());
        assertEquals("/add-event", signed.getPath());
        assertEquals(activity.getString(R.string.oauth_consumer_key), signed.getQueryParameter("oauth_consumer_key"));
        assertEquals("tok", signed.getQueryParameter("oauth_token"));
        // Only the presence of a signature is checked, not its value.
        assertTrue(signed.getQueryParameter("oauth_signature").length() > 0);
    }
}
