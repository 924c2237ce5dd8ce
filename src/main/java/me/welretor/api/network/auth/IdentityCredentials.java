/*
 * Holds the access and refresh tokens; the SerializedName annotations let Gson read them straight
 * from the token answer's snake_case fields, whatever field naming policy the Gson instance uses.
 */
package me.welretor.api.network.auth;

import com.google.gson.annotations.SerializedName;

/**
 * The tokens the identity service issued.
 */
public class IdentityCredentials {

    @SerializedName("access_token")
    private String mAccessToken;
    @SerializedName("refresh_token")
    private String mRefreshToken;

    public IdentityCredentials(String accessToken, String refreshToken) {
        mAccessToken = accessToken;
        mRefreshToken = refreshToken;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }
}
