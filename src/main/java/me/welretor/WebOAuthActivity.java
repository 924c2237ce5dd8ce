/*
 * Runs an in-app WebView sign-in or web flow chosen by the MODE extra (LinkedIn OAuth, two kinds
 * of SSO, or an add-event page) and returns the outcome to the caller through setResult and
 * finish. onCreate reads the mode and loads the starting URL. CustomWebViewClient then watches
 * every navigation and page finish for that mode's callback. It hands callback URLs to
 * processResult, or hands the SSO callback page's HTML to processSSOData through the HTMLOUT
 * JavaScript interface. Any launch failure goes through onError, which cancels and closes the
 * activity.
 */
package me.welretor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.image.Utils;
import me.welretor.social.LinkedIn;
import me.welretor.ui.util.UIUtils;
import me.welretor.ui.util.WebMicroAppHelper;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("Registered")
public class WebOAuthActivity extends AppCompatActivity {

  public static final String INTENT_RESULT_TOKEN = "TOKEN";
  public static final String INTENT_RESULT_SECRET = "SECRET";
  public static final String INTENT_RESULT_USER = "USER";
  public static final String INTENT_RESULT_USER_ID = "USER_ID";
  public static final String INTENT_RESULT_USER_EMAIL = "USER_EMAIL";
  public static final String INTENT_ARG_LINKEDIN_SAVE_USER = "LINKEDIN_SAVE_USER";
  public static final String INTENT_RESULT_GLOBAL_USER_ID = "GLOBAL_USER_ID";
  public static final String IS_ANDROID_AUTH_CALLBACK = "https://android.vendor.example/auth/callback";
  public static final String INTENT_RESULT_IS_AUTH_CODE = "IS_AUTH_CODE";
  private static final String TAG = WebOAuthActivity.class.getSimpleName();
  public static final String STATE_CODE = "25475892";
  public static final String INTENT_ARG_MODE = "MODE";
  public static final int MODE_LINKEDIN = 2;
  public static final int MODE_SSO = 3;
  public static final int MODE_ADD_EVENT = 4;
  public static final int MODE_SSO_IS = 5;

  private WebView webView;
  private int mode;
  private LinkedIn linkedIn;
  private String linkedInCallbackUrl;
  private boolean savedLinkedInUser;
  private String encodedCallback;
  private String linkedInAuthorizedURL;
  private boolean isIdentityService;
  /**
   * Written by the WebView client on the UI thread and read in processSSOData, which the WebView
   * calls on its own background thread, hence volatile; it is true only between the SSO callback
   * page finishing and the next page starting.
   */
  private volatile boolean ssoCallbackPageLoaded;
  private View mLoadingSpinner;
  @Inject ServiceInfo serviceInfo;

  /**
   * The IntDef-annotated parameter lets lint reject any mode other than the four MODE_ constants.
   */
  public static Intent createIntent(Context context, @ModeTypes int mode) {
    Intent intent = new Intent(context, WebOAuthActivity.class);
    intent.putExtra(INTENT_ARG_MODE, mode);
    return intent;
  }

  /**
   * Called from page JavaScript with the callback page's HTML. The mode and flag checks stop any
   * other page or mode from producing a result. A result is set only when both the global user id
   * and the password token were found; otherwise the activity stays open.
   */
  @SuppressLint("JavascriptInterface")
  @JavascriptInterface
  public void processSSOData(String html) {
    if (mode != MODE_SSO || !ssoCallbackPageLoaded) {
      return;
    }
    try {

      String token = getSSOProperty("PasswordToken", html);
      String email = getSSOProperty("EmailAddress", html);
      String globalUserId = getSSOProperty("GlobalUserId", html);

      if (!StringUtils.isEmpty(globalUserId) && !StringUtils.isEmpty(token)) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_ARG_MODE, mode);
        intent.putExtra(INTENT_RESULT_TOKEN, token);
        intent.putExtra(INTENT_RESULT_USER_EMAIL, email);
        intent.putExtra(INTENT_RESULT_GLOBAL_USER_ID, globalUserId);
        setResult(RESULT_OK, intent);
        finish();
      }
    } catch (Exception e) {
      onError(e);
    }
  }

  private class CustomWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      if (isSSOUrlReadyToProcess(url) || isLinkedInReadyToProcess(url)) {
        processResult(url);
      } else if(!WebMicroAppHelper.doesUrlContainDDUseBrowser(url)) {
        webView.loadUrl(url);
      } else {
        Utils.browseWebsite(WebOAuthActivity.this, url);
      }

      return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      // Reset on each navigation so HTML from a later, non-callback page is ignored by
      // processSSOData.
      ssoCallbackPageLoaded = false;
      mLoadingSpinner.setVisibility(View.VISIBLE);
      webView.setVisibility(View.INVISIBLE);
      super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      // SSO_IS callbacks are also caught here, in case the redirect arrives as a finished page
      // instead of an overridden navigation.
      if (isSSOUrlReadyToProcess(url)) {
        processResult(url);
      }
      else if (url.toLowerCase(Locale.US).contains("callback.aspx") && mode == MODE_SSO
          && StringUtils.equals(Uri.parse(url).getAuthority(), Uri.parse(createSSOUrl()).getAuthority())) {
        // Hand the SSO site's callback page's HTML to processSSOData through the HTMLOUT interface
        ssoCallbackPageLoaded = true;
        // Only reaches processSSOData when HTMLOUT was registered in onCreate; otherwise the
        // script has no such object to call.
        webView
            .loadUrl("javascript:window.HTMLOUT.processSSOData('<head>'+document.documentElement.outerHTML+'</head>');");

      }
      mLoadingSpinner.setVisibility(View.GONE);
      webView.setVisibility(View.VISIBLE);  }

    private boolean isSSOUrlReadyToProcess(String url) {
      // Only the SSO_IS mode treats the fixed auth callback prefix as a result.
      return url.startsWith(IS_ANDROID_AUTH_CALLBACK) && mode == MODE_SSO_IS;
    }

    private boolean isLinkedInReadyToProcess(String url) {
      // Throws if linkedInCallbackUrl is null, since startsWith needs a non-null argument.
      return mode == MODE_LINKEDIN && url.startsWith(linkedInCallbackUrl);
    }
  }

  @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Injection must come first because serviceInfo is needed when SSO_IS builds its URL.
    WelreTorApplication.getInstance().appComponent().inject(this);
    isIdentityService = getResources().getBoolean(R.bool.identity_service_authentication);

    setContentView(R.layout.web_oauth);

    mLoadingSpinner = findViewById(R.id.loading_spinner);

    final WelreTorApplication app = (WelreTorApplication) getApplication();

    linkedInCallbackUrl = app.getLinkedInCallbackUrl();
    try {
      encodedCallback = URLEncoder.encode(linkedInCallbackUrl, "utf-8");
    } catch (UnsupportedEncodingException e) {
      DDLog.e("Problems Encoding callback", e);
    }

    // The authorize URL template takes three arguments in order: app id, the fixed state code, and
    // the URL-encoded callback.
    linkedInAuthorizedURL =
        String.format(app.getLinkedInAuthorizeUrl(), app.getLinkedInAppId(), STATE_CODE, encodedCallback);

    savedLinkedInUser = getIntent().getBooleanExtra(INTENT_ARG_LINKEDIN_SAVE_USER, false);
    // The callback finishes the activity either way: with the LinkedIn result intent as RESULT_OK,
    // or as RESULT_CANCELED when that intent is null.
    linkedIn = new LinkedIn(this, new LinkedIn.LoginCallback() {

      @Override
      public void onResult(Intent linkedInIntent) {
        if (linkedInIntent != null) {
          setResult(RESULT_OK, linkedInIntent);
          finish();
        } else {
          setResult(RESULT_CANCELED);
          finish();
        }

      }
    });
    linkedIn.setSaveUser(savedLinkedInUser);

    webView = (WebView) findViewById(R.id.webOAuthView);

    webView.getSettings().setJavaScriptEnabled(true);

    webView.setWebViewClient(new CustomWebViewClient());
    webView.setWebChromeClient(new WebChromeClient());
    // The activity is exposed to page JavaScript as HTMLOUT only when this check returns false,
    // and MODE_SSO depends on that bridge to deliver its result.
    if(!UIUtils.isTwitterOffForSecurity(this)) {
      webView.addJavascriptInterface(this, "HTMLOUT");
    }
    // Clearing cookies before any load makes each flow start without an existing web session.
    clearCookies();

    // A missing or unknown mode reads as -1 and falls to the else branch, which cancels
    // immediately.
    mode = getIntent().getIntExtra(INTENT_ARG_MODE, -1);
    if (mode == MODE_LINKEDIN) {
      launchOAuthLinkedIn();
    } else if (mode == MODE_SSO) {
      launchOAuthSSO();
    } else if (mode == MODE_ADD_EVENT) {
      launchAddEvent();
    } else if (mode == MODE_SSO_IS){
      launchSSOIS();
    } else {
      setResult(RESULT_CANCELED);
      finish();
    }
  }

  private void launchSSOIS() {
    try {
      String ssoUrl = createSSOISUrl();
      webView.loadUrl(ssoUrl);
    } catch (Exception e) {
      onError(e);
    }
  }

  private String createSSOISUrl() {
    // Concatenates the identity base URL, the identifier-formatted SSO path, and the redirect_uri
    // parameter, in that order.
    return serviceInfo.getIdentityUrl()
        + getResources().getString(R.string.sso_url_IS, serviceInfo.getIdentityIdentifier())
        + "redirect_uri="
        + getResources().getString(R.string.sso_url_IS_redirect_uri);
  }

  private void clearCookies() {
    CookieManager.getInstance().removeAllCookies(null);
  }

  private void launchOAuthSSO() {
    try {
      String ssoUrl = createSSOUrl();
      webView.loadUrl(ssoUrl);
    } catch (Exception e) {
      onError(e);
    }
  }

  private void launchAddEvent() {
    try {
      // With identity-service auth, the stored access token is sent as a Bearer Authorization
      // header. Otherwise the URL itself is OAuth-signed by ServerApi.
      if (isIdentityService){
        SharedPrefIdentityCrendentialStore identityCrendentialStore = new SharedPrefIdentityCrendentialStore(WelreTorApplication.getInstance());
        String accessToken = identityCrendentialStore.get().getAccessToken();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer "+ accessToken);

        webView.loadUrl(createAddEventUrl(),headers);
      } else {
        String addEventUrl = createAddEventUrl();
        addEventUrl = ServerApi.signWithOauth(addEventUrl);
        webView.loadUrl(addEventUrl);
      }
    } catch (Exception e) {
      onError(e);
    }
  }

  private String createAddEventUrl() {
    return getString(R.string.add_event_flow_url);
  }

  private String createSSOUrl() {
    return getResources().getString(R.string.sso_url, StateManager.getBundleId(getBaseContext()));
  }

  protected void launchOAuthLinkedIn() {
    if (StringUtils.isEmpty(linkedInAuthorizedURL)) {
      setResult(RESULT_CANCELED);
      finish();
    } else {
      webView.loadUrl(linkedInAuthorizedURL);
    }
  }

  /**
   * LinkedIn hands the URL to LinkedIn.processResult, whose LoginCallback finishes the activity.
   * SSO_IS returns the "code" query value; for example, a callback ending in "?code=abc" yields
   * IS_AUTH_CODE "abc", and no code yields null. MODE_SSO does nothing here because its result
   * comes from processSSOData. Any other mode only sets RESULT_CANCELED.
   */
  protected void processResult(String url) {
    if (mode == MODE_LINKEDIN) {
      linkedIn.processResult(url);
    } else if (mode == MODE_SSO_IS) {
      Uri callbackUri = Uri.parse(url);
      Intent intent = new Intent();
      intent.putExtra(INTENT_ARG_MODE, mode);
      intent.putExtra(INTENT_RESULT_IS_AUTH_CODE, callbackUri.getQueryParameter("code"));
      setResult(RESULT_OK, intent);
      finish();
    } else if(mode != MODE_SSO) {
      setResult(RESULT_CANCELED);
    }
  }

  protected void onError(Exception e) {
    DDLog.e(TAG, e.getMessage(), e);
    setResult(RESULT_CANCELED);
    finish();
  }

  private String getSSOProperty(String property, String source) {
    String searchString = property + "=[.@0-9a-zA-Z_-]+";
    Pattern p = Pattern.compile(searchString, Pattern.CASE_INSENSITIVE);
    Matcher m = p.matcher(source);
    String result = "";
    if (m.find()) {
      result = m.group();
      if (result != null) {
        return result.replaceAll("(?i)" + property + "\\=", "");
      } else {
        return "";
      }
    }
    return result;
  }

  /**
   * CLASS retention keeps the constraint available to lint and tooling without keeping it at
   * runtime.
   */
  @Retention(value = RetentionPolicy.CLASS)
  @IntDef({ MODE_LINKEDIN, MODE_SSO, MODE_ADD_EVENT, MODE_SSO_IS })
  public @interface ModeTypes {}
}
