/*
 * Services the host app provides to React plugins: configuration, access tokens, the current user
 * and event as JSON, local table queries, URL handling and analytics logging. The fragment reads
 * getPrimaryColor for its action bar and passes the instance to its binding package.
 */
package me.welretor.reactsdk;

import com.facebook.react.bridge.ReadableMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface ReactSDK {
    String getApiRootUrl();
    String getConfigSetting();
    void triggerDataSync(ReactUtils.DataSyncCallback callback);
    void logOut();
    String requestAccessToken();
    String refreshAccessToken() throws Exception;
    JSONObject getCurrentEvent() throws JSONException;
    JSONObject getCurrentUser() throws JSONException;
    /**
     * Results come back as a JSONArray, paged by offset and limit.
     */
    JSONArray queryLocal(String table, String[] columns, String whereClause, String[] whereArgs, String sortOrder, int offset, int limit) throws Exception;
    String getPrimaryColor();
    void openURL(String url) throws Exception;
    boolean canOpenURL(String url) throws Exception;
    void dismissLandingPage(boolean isPermanent);
    void logCardView(String cardId, ReadableMap params);
    void logPageView(String pageId, ReadableMap params);
    void logUserAction(String actionType, ReadableMap params);
    void logCheckpoint(String checkpoint, ReadableMap params);
    void logState(String state, ReadableMap params);
}
