package com.jaltatia.ecobici.util.oauth;

/**
 * Holds the constants used by the OAuth2 module
 */
public interface OAuthConstants {

    /**
     * Preference file name. Data written under an old name is not read through a new one.
     */
    final String CREDENTIALS_STORE_PREF_FILE = "oauth";
    /**
     * Shared log tag for the OAuth module.
     */
    final String TAG = "OAuthModule";
}
