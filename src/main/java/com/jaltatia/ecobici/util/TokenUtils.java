package com.jaltatia.ecobici.util;

import android.content.Context;
import android.util.Log;

import org.apache.amber.oauth2.client.response.OAuthJSONAccessTokenResponse;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * Keeps the user and client-credentials tokens in the keys SharedPreferencesUtils reads and
 * writes. Expiry times are in seconds, refresh times in epoch milliseconds.
 */
public class TokenUtils {

    private static final String TAG = TokenUtils.class.getName();

    public TokenUtils() {
    }

    /**
     * True while a logged-in user's stored token is within its expiry. Reads preferences only, so
     * it is safe on the main thread.
     */
    public static boolean canUseUserToken(Context context) {
        if (!SharedPreferencesUtils.getUserIsLogged(context)) {
            return false;
        }
        String token = SharedPreferencesUtils.getUserAccessToken(context);
        if (token == null || token.isEmpty()) {
            return false;
        }
        long elapsed = Calendar.getInstance().getTimeInMillis() - SharedPreferencesUtils.getUserRefreshTime(context);
        return elapsed < SharedPreferencesUtils.getUserTimeExpiresIn(context) * 1000L;
    }

    /**
     * Returns the stored client-credentials token while it is within its expiry, otherwise
     * requests a new one and stores it. Blocking network call, so call it off the main thread.
     * Returns null when the request fails.
     */
    public static synchronized String validateClientCredentialsToken(Context context) {
        long now = Calendar.getInstance().getTimeInMillis();
        String token = SharedPreferencesUtils.getClientCredentialsAccesToken(context);
        long elapsed = now - SharedPreferencesUtils.getClientCredentialsRefreshTime(context);
        if (!"".equals(token) && elapsed < SharedPreferencesUtils.getClientCredentialsExpiresIn(context) * 1000L) {
            return token;
        }
        try {
            ConfigUtil config = new ConfigUtil(context);
            JSONObject response = new JSONObject(new HTTPDataHandler().getHTTPData(config.getURL_CLIENT_CREDENTIALS_REQ_TOK()));
            token = response.getString("access_token");
            SharedPreferencesUtils.saveClientCredentialsAccesToken(context, token);
            SharedPreferencesUtils.saveClientCredentialsExpiresIn(context, response.getInt("expires_in"));
            SharedPreferencesUtils.saveClientCredentialsRefreshTime(context, now);
            Log.d(TAG, "client credentials token renewed");
            return token;
        } catch (Exception e) {
            Log.e(TAG, "Unable to request client credentials token: " + e.getMessage());
            return null;
        }
    }

    /**
     * Logs the user out locally: the user token keys are emptied and IS_LOGGED is set to false.
     */
    public static void eraseTokenPreferences(Context context) {
        SharedPreferencesUtils.saveUserAccessToken(context, "");
        SharedPreferencesUtils.saveUserRefreshToken(context, "");
        SharedPreferencesUtils.saveUserTimeExpiresIn(context, 0);
        SharedPreferencesUtils.saveUserRefreshTime(context, 0L);
        SharedPreferencesUtils.saveIsUserLogged(context, false);
    }

    /**
     * Stores the user's tokens the way UserUsageTask.writeTokenPreferences does, with the server's
     * expires_in, then marks the user logged in.
     */
    public static void saveUserTokenVariablesInSharedPreferences(Context context, OAuthJSONAccessTokenResponse response) {
        SharedPreferencesUtils.saveUserAccessToken(context, response.getAccessToken());
        SharedPreferencesUtils.saveUserRefreshToken(context, response.getRefreshToken());
        SharedPreferencesUtils.saveUserTimeExpiresIn(context, response.getExpiresIn().intValue());
        SharedPreferencesUtils.saveUserRefreshTime(context, Calendar.getInstance().getTimeInMillis());
        SharedPreferencesUtils.saveIsUserLogged(context, true);
    }
}
