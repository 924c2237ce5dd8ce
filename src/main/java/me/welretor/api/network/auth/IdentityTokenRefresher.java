package me.welretor.api.network.auth;

import android.support.annotation.WorkerThread;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ServiceInfo;

/**
 * Trades the stored refresh token for new credentials at the identity service.
 */
public class IdentityTokenRefresher {

    private final IdentityCredentialStore mStore;
    private final ServiceInfo mServiceInfo;

    public IdentityTokenRefresher(IdentityCredentialStore store, ServiceInfo serviceInfo) {
        mStore = store;
        mServiceInfo = serviceInfo;
    }

    /**
     * Stores the new credentials; throws a ResponseException when the service refuses.
     */
    @WorkerThread
    public void refreshToken() {
        String form = "grant_type=refresh_token&refresh_token=" + ServerApi.encode(mStore.get().getRefreshToken())
                + "&client_id=" + ServerApi.encode(mServiceInfo.getIdentityIdentifier());
        String json = ServerApi.request("POST", mServiceInfo.getIdentityUrl() + ServerApi.TOKEN_PATH, form, null);
        mStore.save(ServerApi.GSON.fromJson(json, IdentityCredentials.class));
    }
}
