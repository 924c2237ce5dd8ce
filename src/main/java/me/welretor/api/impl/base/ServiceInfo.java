package me.welretor.api.impl.base;

import android.content.Context;

import me.welretor.R;

/**
 * Where the event platform's services are, read from resources.
 */
public class ServiceInfo {

    private final String mApiV2Url;
    private final String mIdentityUrl;
    private final String mIdentityIdentifier;

    public ServiceInfo(Context context) {
        mApiV2Url = context.getString(R.string.api_v2_url);
        mIdentityUrl = context.getString(R.string.identity_url);
        mIdentityIdentifier = context.getString(R.string.identity_identifier);
    }

    public String getApiV2Url() {
        return mApiV2Url;
    }

    /**
     * @return the identity service's root, ending with "/"
     */
    public String getIdentityUrl() {
        return mIdentityUrl;
    }

    /**
     * @return this app's client id at the identity service
     */
    public String getIdentityIdentifier() {
        return mIdentityIdentifier;
    }
}
