/*
 * Keeps one IdentityCredentials object as a JSON string under a single key in the private
 * identity_credentials preferences file. get parses that string back, save replaces it and delete
 * empties the whole file.
 */
package me.welretor.api.network.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps the identity credentials in their own preferences file.
 */
public class SharedPrefIdentityCrendentialStore implements IdentityCredentialStore {

    private static final String PREFS_NAME = "identity_credentials";
    private static final String KEY_CREDENTIALS = "credentials";

    private final SharedPreferences mPrefs;

    public SharedPrefIdentityCrendentialStore(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public IdentityCredentials get() {
        // Before any save the key is absent, so the default null goes to Gson and get returns
        // null.
        return new Gson().fromJson(mPrefs.getString(KEY_CREDENTIALS, null), IdentityCredentials.class);
    }

    @Override
    public void save(IdentityCredentials credentials) {
        // commit writes to disk before returning.
        mPrefs.edit().putString(KEY_CREDENTIALS, new Gson().toJson(credentials)).commit();
    }

    @Override
    public void delete() {
        mPrefs.edit().clear().commit();
    }
}
