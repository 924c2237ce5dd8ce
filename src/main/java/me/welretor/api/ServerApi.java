/*
 * Talks to the event platform in two ways. Identity service calls (login with an auth code,
 * identity logout) call the callback's onStart and then go through one lazily started Volley
 * queue, which delivers the outcome to the callback. v2 API calls go through requestV2, which
 * builds the URL from ServiceInfo and authorizes it either with the stored identity access token
 * or with an OAuth 1 signature. A boolean resource picks which, and then the blocking request
 * runs. call runs such blocking work on a new thread and posts the result or error back to the
 * main thread.
 */
package me.welretor.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.network.auth.IdentityCredentials;
import me.welretor.api.network.auth.IdentityRequestProgressDialogCallback;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.api.services.ResponseException;
import me.welretor.model.User;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.exception.OAuthException;

import org.apache.commons.io.IOUtils;

/**
 * The calls to the event platform: the identity service (through Volley) and the v2 API.
 */
public class ServerApi {

    public static final String TOKEN_PATH = "oauth2/token";
    /**
     * The platform's JSON names fields in upper camel case ("FirstName").
     */
    public static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();

    /**
     * Created on first use by requestQueue; that method is synchronized, so concurrent first calls
     * create and start only one queue.
     */
    private static RequestQueue sRequestQueue;

    /**
     * The application instance is set in its constructor, so these static methods need no caller
     * context.
     */
    private static Context context() {
        return WelreTorApplication.getInstance();
    }

    /**
     * A fresh ServiceInfo per call, read from resources each time.
     */
    private static ServiceInfo serviceInfo() {
        return new ServiceInfo(context());
    }

    private static synchronized RequestQueue requestQueue() {
        if (sRequestQueue == null) {
            // With NoCache, no answer is reused and every request goes to the network.
            sRequestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            sRequestQueue.start();
        }
        return sRequestQueue;
    }

    private static boolean isIdentityService() {
        return context().getResources().getBoolean(R.bool.identity_service_authentication);
    }

    private static String accessToken() {
        // Needs stored credentials, since the store's get returns null when there are none.
        return new SharedPrefIdentityCrendentialStore(context()).get().getAccessToken();
    }

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this path is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Exchanges the identity service's auth code for tokens, stores them and hands on the user
     * they belong to.
     */
    public static void loginWithAuthCode(final String code, final IdentityRequestProgressDialogCallback<User> callback) {
        final ServiceInfo serviceInfo = serviceInfo();
        final String redirectUri = context().getString(R.string.sso_url_IS_redirect_uri);
        // The callback is passed as the error listener; success reaches it through deliverResponse
        // below.
        Request<User> request = new Request<User>(Request.Method.POST, serviceInfo.getIdentityUrl() + TOKEN_PATH, callback) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("grant_type", "authorization_code");
                params.put("code", code);
                params.put("client_id", serviceInfo.getIdentityIdentifier());
                params.put("redirect_uri", redirectUri);
                return params;
            }

            @Override
            protected Response<User> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The tokens and the user come from the same JSON: the tokens by their
                    // access_token and refresh_token names, the user from the "user" member.
                    JsonObject json = JsonParser.parseString(new String(response.data, "UTF-8")).getAsJsonObject();
                    // Tokens are saved on Volley's worker thread during parsing, so they are
                    // stored before the callback gets the user.
                    new SharedPrefIdentityCrendentialStore(context()).save(GSON.fromJson(json, IdentityCredentials.class));
                    return Response.success(GSON.fromJson(json.get("user"), User.class), null);
                } catch (Exception e) {
                    // Any failure here, such as malformed JSON or a missing "user" member, reaches
                    // the callback's handleError as a ParseError.
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(User user) {
                callback.onResponse(user);
            }
        };
        callback.onStart();
        requestQueue().add(request);
    }

    /**
     * Ends the session at the identity service, which then forgets its tokens.
     */
    public static void logoutIS(IdentityRequestProgressDialogCallback<String> callback) {
        // Read before queueing, so the header carries the token stored at this moment.
        final String accessToken = accessToken();
        // The callback serves as both listener and error listener, and the answer body is
        // delivered as a String.
        StringRequest request = new StringRequest(Request.Method.POST, serviceInfo().getIdentityUrl() + "oauth2/logout", callback, callback) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Collections.singletonMap("Authorization", "Bearer " + accessToken);
            }
        };
        callback.onStart();
        requestQueue().add(request);
    }

    /**
     * Ends the v2 session of this device.
     */
    public static void logout(final String deviceId, NetworkRequestProgressDialogCallback<Boolean> callback) {
        call(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any failure throws and reaches the callback as an error, so true only means the
                // server gave a 2xx answer.
                requestV2("POST", "/logout?deviceId=" + encode(deviceId));
                return true;
            }
        }, callback);
    }

    /**
     * Signs the url's query with OAuth 1, with the app's consumer key and the user's token.
     */
    public static String signWithOauth(String url) throws OAuthException {
        Context context = context();
        OAuthConsumer consumer = new DefaultOAuthConsumer(context.getString(R.string.oauth_consumer_key),
                context.getString(R.string.oauth_consumer_secret));
        User user = StateManager.getUser(context);
        // Needs a signed-in user, since getUser returns null before login.
        consumer.setTokenWithSecret(user.getToken(), user.getTokenSecret());
        return consumer.sign(url);
    }

    public static String getEventConfig() {
        return requestV2("GET", "/event/config");
    }

    public static String getDataDump() {
        return requestV2("GET", "/event/dump");
    }

    /**
     * Marks the item as the user's favourite, or no longer.
     */
    public static void setFavorite(String itemId, boolean isFavorite) {
        // PUT marks the item and DELETE unmarks it; the answer body is ignored and a non-2xx
        // answer throws ResponseException.
        requestV2(isFavorite ? "PUT" : "DELETE", "/favorites/" + encode(itemId));
    }

    /**
     * Runs the call off the main thread and gives its answer to the callback on the main thread.
     */
    public static <T> void call(final Callable<T> call, final NetworkRequestProgressDialogCallback<T> callback) {
        callback.onStart();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Exactly one of response and error is non-null when posting; a call returning
                // null still gives a non-null ApiResponse.
                ApiResponse<T> response = null;
                ResponseException error = null;
                try {
                    response = new ApiResponse<>(call.call());
                } catch (ResponseException e) {
                    error = e;
                } catch (Exception e) {
                    // Any other exception gets code 0, so the callback only ever receives a
                    // ResponseException.
                    error = new ResponseException(0, e.getMessage(), e);
                }
                final ApiResponse<T> result = response;
                final ResponseException exception = error;
                // Posting to the main looper lets deliver dismiss the dialog and touch the UI.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.deliver(result, exception);
                    }
                });
            }
        }).start();
    }

    private static String requestV2(String method, String path) {
        String url = serviceInfo().getApiV2Url() + path;
        // Identity service mode sends the stored access token as a bearer header; otherwise the
        // URL itself is OAuth-signed and no header is sent.
        if (isIdentityService()) {
            return request(method, url, null, accessToken());
        }
        try {
            return request(method, signWithOauth(url), null, null);
        } catch (OAuthException e) {
            // OAuth failures get code 0, like network failures in request.
            throw new ResponseException(0, e.getMessage(), e);
        }
    }

    /**
     * A blocking HTTP request; the body when the answer is 2xx, else a ResponseException.
     */
    public static String request(String method, String url, String form, String accessToken) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            if (accessToken != null) {
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            }
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // try-with-resources closes the stream, so the whole form is written before the
                // response code is read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            int code = connection.getResponseCode();
            // E.g. 204 passes and returns its empty body, while 301 or 404 throw with that code
            // and the method and URL in the message.
            if (code < 200 || code >= 300) {
                throw new ResponseException(code, method + " " + url + ": HTTP " + code, null);
            }
            return IOUtils.toString(connection.getInputStream(), "UTF-8");
        } catch (IOException e) {
            // I/O failures get code 0, which keeps them apart from the HTTP status codes thrown
            // above.
            throw new ResponseException(0, e.getMessage(), e);
        }
    }
}
