package me.welretor.api.network.auth;

public interface IdentityCredentialStore {

    /**
     * @return the stored credentials, or null when there are none
     */
    IdentityCredentials get();

    void save(IdentityCredentials credentials);

    void delete();
}
