/*
 * Serves the React side of the app with native data and actions. It hands out and refreshes
 * identity access tokens, runs paged queries against the app's content provider and turns each row
 * into JSON, and checks and opens in-app route URLs. It serializes the current user, event and
 * configuration with one shared Gson parser, logs out and restarts onboarding, records metrics and
 * starts a data sync. The constructor has to run first, because it injects serviceInfo and builds
 * the content URI that the token refresh, API URL and query methods read.
 */
package me.welretor.external;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.WorkerThread;

import com.android.volley.VolleyError;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.api.model.v2.services.DataDumpFetcher;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.network.auth.IdentityCredentialStore;
import me.welretor.api.network.auth.IdentityRequestProgressDialogCallback;
import me.welretor.api.network.auth.IdentityTokenRefresher;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.api.services.ResponseException;
import me.welretor.events.DismissLandingPageEvent;
import me.welretor.image.Utils;
import me.welretor.model.Admin;
import me.welretor.model.Configuration;
import me.welretor.model.Route;
import me.welretor.model.User;
import me.welretor.reactsdk.ReactSDK;
import me.welretor.reactsdk.ReactUtils;
import me.welretor.reactsdk.model.ReactCurrentEvent;
import me.welretor.ui.SyncStatusUpdaterFragment;
import me.welretor.ui.onboarding.OnboardingFlowActivity;
import me.welretor.util.DDLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReactSDKImpl implements ReactSDK {

    /**
     * Base provider URI ending in the react_query_local path; queryLocal adds the table as a query
     * parameter on each call.
     */
    private final Uri contentUri;

    /**
     * Filled by the application's injection component inside the constructor and read by
     * refreshAccessToken and getApiRootUrl.
     */
    @Inject ServiceInfo serviceInfo;

    private Context mContext ;
    private Gson mGson;

    public ReactSDKImpl(Context context){
        // Keeps the application context so the instance can outlive any activity; it must be the
        // WelreTorApplication for the cast below to succeed.
        mContext = context.getApplicationContext();
        ((WelreTorApplication)mContext).appComponent().inject(this);
        mGson = Utils.createGsonParser();
        String contentAuthority = mContext.getResources().getString(R.string.provider_authority);
        contentUri = Uri.parse("content://" + contentAuthority).buildUpon().appendPath("react_query_local").build();
    }

    @Override
    public String requestAccessToken(){
        // Builds a fresh store on each call, so a token saved by refreshAccessToken is the one
        // returned next time.
        IdentityCredentialStore identityCredentialStore = new SharedPrefIdentityCrendentialStore(mContext);
        DDLog.d("DD", "returning token");
        return identityCredentialStore.get().getAccessToken();
    }

    @Override
    public String refreshAccessToken(){
        IdentityCredentialStore ics = new SharedPrefIdentityCrendentialStore(mContext);
        IdentityTokenRefresher refresher = new IdentityTokenRefresher(ics, serviceInfo);
        // The token is read back from the store only after refreshToken returns, so the caller
        // gets whatever the store holds at that point.
        refresher.refreshToken();
        return ics.get().getAccessToken();
    }

    @Override
    @WorkerThread
    public JSONArray queryLocal(String tableName, String[] columnsToFetch, String where, String[] whereArgs, String sortOrder, int offset, int limit) throws Exception {
        // The table travels as the Table query parameter, and paging rides on the sort-order
        // argument: sortOrder "name", limit 20 and offset 40 become "name LIMIT 20 OFFSET 40".
        Uri newUri = contentUri.buildUpon().appendQueryParameter("Table", tableName).build();
        //Todo: Pass offset and limit apart from sortOrder
        Cursor cursor = mContext.getContentResolver().query(newUri, columnsToFetch, where, whereArgs, sortOrder + " LIMIT " + limit + " OFFSET " + offset);
        // A null cursor reaches the caller as null, not as an empty array.
        if(cursor == null) return null;

        JSONArray result = new JSONArray();
        try{
            // Adds one JSON object per row in cursor order; the finally block closes the cursor
            // even if building a row throws.
            while(cursor.moveToNext()){
                result.put(getJsonObjectFromCursor(cursor));
            }
        } finally{
            cursor.close();
        }

        return result;
    }

    @Override
    public boolean canOpenURL(String url) throws Exception {
        // Only the route's type decides: a URL is openable unless RouteHelper classifies it as
        // ERROR.
        return canOpenURL(RouteHelper.getRouteModelFromRoute(url).getType());
    }

    private boolean canOpenURL(Route.RouteType routeType){
        return routeType != Route.RouteType.ERROR;
    }

    @Override
    public void openURL(String url) throws Exception {
        Route.RouteType routeType = RouteHelper.getRouteModelFromRoute(url).getType();
        // URLs that can't be opened are ignored without an error.
        if(canOpenURL(routeType)){
            Intent startActivity = RouteHelper.getIntentFromRoute(url,mContext,null);
            // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK;
            // setFlags replaces any flags RouteHelper set, while leave-event routes keep them
            // unchanged.
            if (routeType != Route.RouteType.LEAVE_EVENT){
                startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            }
            mContext.startActivity(startActivity);
        }
    }

    @Override
    public JSONObject getCurrentUser() throws JSONException {
        User currentUser = StateManager.getUser(mContext);
        // Serializes through WebUser, so the JSON carries WebUser's fields rather than User's.
        WebUser webUser = new WebUser(currentUser);
        return new JSONObject(mGson.toJson(webUser, WebUser.class));
    }

    @Override
    public JSONObject getCurrentEvent() throws JSONException {
        Admin currentEvent = EventConfigManager.getInstance(mContext).getEventConfig();
        // Gson output is parsed back into a JSONObject, so fields Gson leaves out are absent from
        // the result.
        return new JSONObject(mGson.toJson(toReactCurrentEvent(currentEvent)));
    }

    /**
     * Copies just six fields of the event config, so nothing else from Admin reaches the React
     * side.
     */
    private ReactCurrentEvent toReactCurrentEvent(Admin currentEvent) {
        ReactCurrentEvent ret = new ReactCurrentEvent();
        ret.setBundleId(currentEvent.getBundleId());
        ret.setEventId(currentEvent.getId());
        ret.setDescription(currentEvent.getDescription());
        ret.setName(currentEvent.getName());
        ret.setStartDate(currentEvent.getStartDate());
        ret.setEndDate(currentEvent.getEndDate());

        return ret;
    }

    @Override
    public String getApiRootUrl() {
        return serviceInfo.getApiV2Url();
    }

    @Override
    public String getConfigSetting() {
        // Returned as a JSON string, unlike getCurrentEvent, which returns a parsed object.
        Configuration config = EventConfigManager.getInstance(mContext).getEventConfig().getConfiguration();
        return mGson.toJson(config);
    }

    @Override
    public String getPrimaryColor() {
        return StateManager.getPrimaryColor(mContext);
    }

    @Override
    public void logOut() {
        // A boolean resource picks the path: identity-service logout, or the v2 logout that sends
        // the push registration id.
        final boolean isIdentity = mContext.getResources().getBoolean(R.bool.identity_service_authentication);
        final String deviceId = StateManager.getPushRegistrationId(mContext);
        WelreTorApplication.getInstance().setLoggedOut(false);
        if (isIdentity) {
            logoutIS();
        } else {
            logoutV2(deviceId);
        }
    }

    private void logoutIS() {
        // Both outcomes lead to onboarding, but only a successful identity logout deletes the
        // stored credentials; on error they remain.
        ServerApi.logoutIS(new IdentityRequestProgressDialogCallback<String>(mContext, R.string.logging_out) {
            @Override
            public void handleResult(String result) {
                IdentityCredentialStore store = new SharedPrefIdentityCrendentialStore(mContext);
                store.delete();
                startOnBoarding();
            }

            @Override
            public void handleError(VolleyError volleyError) {
                startOnBoarding();
            }
        });
    }

    private void logoutV2(String deviceId) {
        // Onboarding starts whether or not the server accepts the logout.
        ServerApi.logout(deviceId, new NetworkRequestProgressDialogCallback<Boolean>(mContext, R.string.logging_out) {
            @Override
            public void onResult(ApiResponse<Boolean> response) {
                startOnBoarding();
            }

            @Override
            public void onError(ResponseException exception) {
                startOnBoarding();
            }
        });
    }

    private void startOnBoarding() {
        Intent intent = new Intent(mContext, OnboardingFlowActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the existing task, so onboarding becomes its
        // root and Back cannot return to earlier screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void logUserAction(String name, ReadableMap attributes) {
        // The five log methods differ only in the metric type they pass: action, checkpoint,
        // state, view and impression.
        logMetric("action", name, attributes);
    }

    @Override
    public void logCheckpoint(String name, ReadableMap attributes) {
        logMetric("checkpoint", name, attributes);
    }

    @Override
    public void logState(String name, ReadableMap attributes) {
        logMetric("state", name, attributes);
    }
    
    @Override
    public void logPageView(String name, ReadableMap attributes) {
        logMetric("view", name, attributes);
    }

    @Override
    public void logCardView(String name, ReadableMap attributes) {
        logMetric("impression", name, attributes);
    }

    @Override
    public void dismissLandingPage(boolean isPermanent) {
        DismissLandingPageEvent.Companion.post(isPermanent);
    }

    /**
     * Builds one metric in order: the type, then every attribute as metadata, then the name as
     * identifier, then tracking. The attributes map must be non-null.
     */
    public void logMetric(String type, String name, ReadableMap attributes) {
        MetricBuilder builder = MetricBuilder.create();
        builder.setMetricType(type);

        // add in the attributes
        HashMap<String, Object> attrMap = attributes.toHashMap();
        for(Map.Entry<String, Object> entry:attrMap.entrySet()) {
            builder.addMetadata(entry.getKey(), entry.getValue());
        }

        builder.setIdentifier(name);

        // track event
        builder.track();
    }

    @Override
    public void triggerDataSync(final ReactUtils.DataSyncCallback callback) {
        // Progress is not forwarded: only final success or error reaches the React callback, and
        // resultData is dropped.
        DataDumpFetcher.fetchDump(new SyncStatusUpdaterFragment.OnFinishedCallback(){

            @Override
            public void onSuccess(Bundle resultData) {
                callback.onFinished();
            }

            @Override
            public void onError(Bundle resultData) {
                callback.onError();
            }

            @Override
            public void onRunning() {
            }
        });
    }

    private JSONObject getJsonObjectFromCursor(Cursor cursor) throws JSONException {
        JSONObject obj = new JSONObject();

        // Each value is converted by the type stored in the current row, so one column can yield
        // different JSON types across rows.
        int count = cursor.getColumnCount();
        String[] columns = cursor.getColumnNames();

        for(int i=0;i<count;i++){
            int type = cursor.getType(i);
            switch (type) {
                case Cursor.FIELD_TYPE_NULL:
                    // In org.json, putting a null value removes the key, so null columns are left
                    // out of the object.
                    obj.put(columns[i],null);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    obj.put(columns[i], cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    obj.put(columns[i], cursor.getFloat(i));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    obj.put(columns[i], cursor.getString(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    //Todo: Should be able to expose this as an array to javascript
                    obj.put(columns[i], cursor.getBlob(i));
                    break;
            }
        }

        return obj;
    }

}
