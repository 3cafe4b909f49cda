/*
 * Stores and reads small app values in Android SharedPreferences, split across seven named
 * preference files chosen by the static name fields. Each method opens its file through the given
 * Context, then either writes one key through an Editor and apply(), or reads that key back with a
 * fixed default when it is absent: an empty string, 0, false, or "0" for KMZ versions. A save
 * method and its get partner agree only because both repeat the same literal key and file name, so
 * a key changed in one must be changed in the other. The settings methods instead take the key,
 * and for reads the default, from the caller.
 */
package com.jaltatia.ecobici.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All members are static and the class keeps no values of its own; every stored value lives in the
 * preference files, so every caller in the process reads what any other caller last saved.
 */
public class SharedPreferencesUtils {

    /**
     * Preference file names. Renaming one points its methods at a different, empty file, so values
     * saved under the old name stop being read and the getters fall back to their defaults.
     */
    private static String TokensSP = "tokensPreferences";
    /**
     * Holds station coordinates, public transport coordinates, the station center name and both
     * station refresh timestamps.
     */
    private static String StationsBikesAndSlotsSP = "stationsBikesAndSlotsPreferences";
    /**
     * Holds the stored version code and the welcome screen, first time entered and application
     * updated flags.
     */
    private static String AppDataSP = "appDataSharedPreferences";
    /**
     * Holds KMZ versions, each keyed by the KMZ name itself, plus the flag for showing public
     * transports.
     */
    private static String PubTransportSP = "pubTransportPreferences";
    /**
     * Holds the dialog count, the show flag and the saved date string.
     */
    private static String DialogSP = "dialogPreferences";
    /**
     * Holds values whose keys are chosen by the callers of the settings methods.
     */
    private static String SettingsSP = "settingsPreferences";
    /**
     * Holds the location updates flag and the records loaded flag.
     */
    private static String RoutesSP = "routesPreferences";

    /**
     * The mode 0 passed here and in the other token methods is the numeric value of
     * Context.MODE_PRIVATE, so the tokens file opens in the same mode as the other files. apply()
     * updates the in-memory values at once and writes to disk in the background, so a following
     * get already sees the new token.
     */
    public static void saveClientCredentialsAccesToken(Context context, String token) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(TokensSP, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("CLIENT_CREDENTIALS_ACCES_TOKEN", token);
        editor.apply();
    }

    /**
     * Returns an empty string rather than null when nothing has been saved, so callers detect a
     * missing token by checking for emptiness.
     */
    public static String getClientCredentialsAccesToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(TokensSP, 0);
        return sharedPreferences.getString("CLIENT_CREDENTIALS_ACCES_TOKEN", "");
    }

    /**
     * Saved as an int under its own key, separate from the client credentials refresh time, so
     * each must be saved by its own call.
     */
    public static void saveClientCredentialsExpiresIn(Context context, int expiresInToken) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(TokensSP, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("CLIENT_CREDENTIALS_EXPIRES_IN", expiresInToken);
        editor.apply();
    }

    /**
     * Returns 0 when unset, which reads the same as a saved value of 0.
     */
    public static int getClientCredentialsExpiresIn(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(TokensSP, 0);
        return sharedPreferences.getInt("CLIENT_CREDENTIALS_EXPIRES_IN", 0);
    }

    /**
     * Saved as a long, so it can hold values too large for an int.
     */
    public static void saveClientCredentialsRefreshTime(Context context, long refreshTime) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(TokensSP, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("CLIENT_CREDENTIALS_REFRESH_TIME", refreshTime);
        editor.apply();
    }

    /**
     * Returns 0 when no refresh time has been saved.
     */
    public static long getClientCredentialsRefreshTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(TokensSP, 0);
        return sharedPreferences.getLong("CLIENT_CREDENTIALS_REFRESH_TIME", 0);
    }

    /**
     * Uses a different key from the client credentials token in the same file, so the user token
     * and the client token are kept and replaced independently.
     */
    public static void saveUserAccessToken(Context context, String token) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(TokensSP, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("USER_ACCESS_TOKEN", token);
        editor.apply();
    }

    /**
     * Returns an empty string when no user token has been saved.
     */
    public static String getUserAccessToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(TokensSP, 0);
        return sharedPreferences.getString("USER_ACCESS_TOKEN", "");
    }

    /**
     * The key is USER_ACCESS_REFRESH_TOKEN, and getUserRefreshToken must read that exact string to
     * find the value.
     */
    public static void saveUserRefreshToken(Context context, String refreshToken) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(TokensSP, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("USER_ACCESS_REFRESH_TOKEN", refreshToken);
        editor.apply();
    }

    /**
     * Returns an empty string when no refresh token has been saved.
     */
    public static String getUserRefreshToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(TokensSP, 0);
        return sharedPreferences.getString("USER_ACCESS_REFRESH_TOKEN", "");
    }

    /**
     * The parameter is a boxed Long and putLong unboxes it, so a null argument throws
     * NullPointerException; callers must pass a value.
     */
    public static void saveUserRefreshTime(Context context, Long refreshTime) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(TokensSP, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("USER_ACCESS_REFRESH_TIME", refreshTime);
        editor.apply();
    }

    /**
     * Returns a primitive long, 0 when unset, even though the save method takes a Long.
     */
    public static long getUserRefreshTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(TokensSP, 0);
        return sharedPreferences.getLong("USER_ACCESS_REFRESH_TIME", 0);
    }

    /**
     * Saved under USER_ACCESS_EXPIRES_IN_TOKEN, a key distinct from the client credentials expiry.
     */
    public static void saveUserTimeExpiresIn(Context context, int expiresIn) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(TokensSP, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("USER_ACCESS_EXPIRES_IN_TOKEN", expiresIn);
        editor.apply();
    }

    /**
     * Returns 0 when no user expiry has been saved.
     */
    public static int getUserTimeExpiresIn(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(TokensSP, 0);
        return sharedPreferences.getInt("USER_ACCESS_EXPIRES_IN_TOKEN", 0);
    }

    /**
     * The logged-in flag lives in the tokens file alongside the tokens.
     */
    public static void saveIsUserLogged(Context context, boolean isLogged) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(TokensSP, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("IS_LOGGED", isLogged);
        editor.apply();
    }

    /**
     * Defaults to false, so before any save the user reads as not logged in.
     */
    public static boolean getUserIsLogged(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(TokensSP, 0);
        return sharedPreferences.getBoolean("IS_LOGGED", false);
    }

    /**
     * Saved to the app data file in private mode, like the other app data values.
     */
    public static void saveStoredVersionCode(Context context, int versionCode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AppDataSP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("STORED_VERSION_CODE", versionCode);
        editor.apply();
    }

    /**
     * Returns 0 on a first run, so it differs from any positive version code the caller compares
     * it with.
     */
    public static int getStoredVersionCode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AppDataSP, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("STORED_VERSION_CODE", 0);
    }

    /**
     * Latitude is kept as a string, not a number.
     */
    public static void saveStationLat(Context context, String lat) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(StationsBikesAndSlotsSP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("STATION_LAT", lat);
        editor.apply();
    }

    /**
     * Returns an empty string when unset; passing that to Double.parseDouble would throw
     * NumberFormatException, so callers must check for emptiness before parsing.
     */
    public static String getStationLat(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(StationsBikesAndSlotsSP, Context.MODE_PRIVATE);
        return sharedPreferences.getString("STATION_LAT", "");
    }

    /**
     * Saved separately from latitude, so a pair is only consistent when both are saved.
     */
    public static void saveStationLon(Context context, String lon) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(StationsBikesAndSlotsSP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("STATION_LON", lon);
        editor.apply();
    }

    /**
     * Returns an empty string when unset, the same as the latitude getter.
     */
    public static String getStationLon(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(StationsBikesAndSlotsSP, Context.MODE_PRIVATE);
        return sharedPreferences.getString("STATION_LON", "");
    }

    /**
     * Saved to the routes file, not the stations file.
     */
    public static void saveLocationUpdates(Context context, boolean updatesRepeat) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(RoutesSP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("KEY_REQUESTING_LOCATION_UPDATES", updatesRepeat);
        editor.apply();
    }

    /**
     * Defaults to false when the flag was never saved.
     */
    public static boolean getLocationUpdates(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(RoutesSP, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("KEY_REQUESTING_LOCATION_UPDATES", false);
    }

    /**
     * This timestamp and the bikes-and-slots-only timestamp use separate keys in the same file, so
     * updating one leaves the other unchanged.
     */
    public static void saveStationRefreshTimestamp(Context context, long timestamp) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(StationsBikesAndSlotsSP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("STATION_REFRESH_TIMESTAMP", timestamp);
        editor.apply();
    }

    /**
     * Returns 0 when no refresh has been recorded.
     */
    public static long getStationRefreshTimestamp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(StationsBikesAndSlotsSP, Context.MODE_PRIVATE);
        return sharedPreferences.getLong("STATION_REFRESH_TIMESTAMP", 0);
    }

    /**
     * Kept apart from the full station refresh timestamp, under its own key.
     */
    public static void saveStationBikesAndSlotsOnlyRefreshTimestamp(Context context, long timestamp) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(StationsBikesAndSlotsSP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("STATION_BIKES_AND_SLOTS_ONLY_REFRESH_TIMESTAMP", timestamp);
        editor.apply();
    }

    /**
     * Returns 0 when unset.
     */
    public static long getStationBikesAndSlotsOnlyRefreshTimestamp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(StationsBikesAndSlotsSP, Context.MODE_PRIVATE);
        return sharedPreferences.getLong("STATION_BIKES_AND_SLOTS_ONLY_REFRESH_TIMESTAMP", 0);
    }

    /**
     * Public transport coordinates go to the stations file, not the public transport file, under
     * keys distinct from the station coordinates.
     */
    public static void savePublicTransportLatitude(Context context, String publicTransportLatitude) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(StationsBikesAndSlotsSP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("PUB_TRANSPORT_LAT", publicTransportLatitude);
        editor.apply();
    }

    /**
     * Returns an empty string when unset.
     */
    public static String getPublicTransportLatitude(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(StationsBikesAndSlotsSP, Context.MODE_PRIVATE);
        return sharedPreferences.getString("PUB_TRANSPORT_LAT", "");
    }

    /**
     * Stored as a string under its own key, separate from the latitude.
     */
    public static void savePublicTransportLongitude(Context context, String publicTransportLongitude) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(StationsBikesAndSlotsSP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("PUB_TRANSPORT_LON", publicTransportLongitude);
        editor.apply();
    }

    /**
     * Returns an empty string when unset.
     */
    public static String getPublicTransportLongitude(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(StationsBikesAndSlotsSP, Context.MODE_PRIVATE);
        return sharedPreferences.getString("PUB_TRANSPORT_LON", "");
    }

    /**
     * Stored in the stations file next to the station coordinates.
     */
    public static void saveStationCenterName(Context context, String centerName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(StationsBikesAndSlotsSP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("STATION_CENTER_NAME", centerName);
        editor.apply();
    }

    /**
     * Returns an empty string when no center name has been saved.
     */
    public static String getStationCenterName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(StationsBikesAndSlotsSP, Context.MODE_PRIVATE);
        return sharedPreferences.getString("STATION_CENTER_NAME", "");
    }

    /**
     * Saved to the routes file together with the location updates flag.
     */
    public static void saveRecordsLoaded(Context context, boolean recordsLoaded) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(RoutesSP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("RECORDS_LOADED", recordsLoaded);
        editor.apply();
    }

    /**
     * Defaults to false before any save.
     */
    public static boolean getRecordsLoaded(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(RoutesSP, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("RECORDS_LOADED", false);
    }

    /**
     * Saved to the app data file.
     */
    public static void saveWelcomeScreenShown(Context context, boolean welcomeScreenShown) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AppDataSP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("WELCOME_SCREEN_SHOWN", welcomeScreenShown);
        editor.apply();
    }

    /**
     * Defaults to false, so before any save the welcome screen reads as not yet shown.
     */
    public static boolean getWelcomeScreenShown(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AppDataSP, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("WELCOME_SCREEN_SHOWN", false);
    }

    /**
     * The KMZ name itself is the key, and the string "0" is returned when none is stored. These
     * keys share the file with SHOW_PUB_TRANSPORTS; a KMZ of that name would hit a boolean entry
     * and getString would throw ClassCastException.
     */
    public static String getVersionOfKMZFromSharedPreferences(Context context, String KMZname) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PubTransportSP, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KMZname, "0");
    }

    /**
     * The version comes before the name in the parameters, so swapping the two arguments stores
     * under the wrong key.
     */
    public static void saveVersionOfKMZFromSharedPreferences(Context context, String version, String KMZname) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PubTransportSP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KMZname, version);
        editor.apply();
    }

    /**
     * Shares the public transport file with the KMZ version entries.
     */
    public static void saveShowPubTransports(Context context, boolean showPubTransport) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PubTransportSP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("SHOW_PUB_TRANSPORTS", showPubTransport);
        editor.apply();
    }

    /**
     * Defaults to false before any save.
     */
    public static boolean getShowPubTransports(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PubTransportSP, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("SHOW_PUB_TRANSPORTS", false);
    }

    /**
     * Saved as an int in the dialog file.
     */
    public static void saveCountDialog(Context context, int countDialog) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DialogSP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("COUNTDIALOG", countDialog);
        editor.apply();
    }

    /**
     * Returns 0 when no count has been saved.
     */
    public static int getCountDialog(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DialogSP, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("COUNTDIALOG", 0);
    }

    /**
     * Saved under a key separate from the count, so each is updated by its own call.
     */
    public static void saveShowDialog(Context context, boolean shouldShow) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DialogSP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("SHOWDIALOG", shouldShow);
        editor.apply();
    }

    /**
     * Defaults to false before any save.
     */
    public static boolean getShowDialog(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DialogSP, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("SHOWDIALOG", false);
    }

    /**
     * The date is saved as the caller's string with no format check, so readers must parse it the
     * same way it was written.
     */
    public static void saveCurrentDateDialog(Context context, String currentDate) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DialogSP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("CURRENTDATEDIALOG", currentDate);
        editor.apply();
    }

    /**
     * Returns an empty string when no date has been saved.
     */
    public static String getCurrentDateDialog(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DialogSP, Context.MODE_PRIVATE);
        return sharedPreferences.getString("CURRENTDATEDIALOG", "");
    }

    /**
     * Saved to the app data file.
     */
    public static void saveFirstTimeEntered(Context context, boolean enteredFirstTime) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AppDataSP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("FIRST_TIME_ENTERED", enteredFirstTime);
        editor.apply();
    }

    /**
     * Defaults to false, so before any save this reads false.
     */
    public static boolean getFirstTimeEntered(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AppDataSP, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("FIRST_TIME_ENTERED", false);
    }

    /**
     * Saved to the app data file under HAS_APPLICATION_BEEN_UPDATED.
     */
    public static void saveHasApplicationbeenUpdated(Context context, boolean hasBeenUpdated) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AppDataSP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("HAS_APPLICATION_BEEN_UPDATED", hasBeenUpdated);
        editor.apply();
    }

    /**
     * Defaults to false before any save.
     */
    public static boolean getHasApplicationbeenUpdated(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AppDataSP, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("HAS_APPLICATION_BEEN_UPDATED", false);
    }

    /**
     * The key and default come from the caller. This method, getStartUpScreen and getMapType all
     * run getInt on the settings file, so the same key read through any of them returns the same
     * value.
     */
    public static int getSettingsValueID(Context context, String key, int defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SettingsSP, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defaultValue);
    }

    /**
     * The chained edit().putInt().apply() behaves the same as the separate editor steps used in
     * the other save methods.
     */
    public static void saveSettingsValueID(Context context, String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SettingsSP, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(key, value).apply();
    }

    /**
     * Reading a key that a settings method saved as an int or long throws ClassCastException, so
     * string and number settings need distinct keys.
     */
    public static String getDistanceUnits(Context context, String key, String defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SettingsSP, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defaultValue);
    }

    /**
     * Saves the string under the caller's key in the settings file.
     */
    public static void setDistanceUnit(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SettingsSP, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * Returns the caller's default only when the key is absent from the settings file.
     */
    public static int getStartUpScreen(Context context, String key, int defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SettingsSP, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defaultValue);
    }

    /**
     * Saves the int under the caller's key in the settings file.
     */
    public static void setStartUpScreen(Context context, String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SettingsSP, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(key, value).apply();
    }

    /**
     * Returns the caller's default only when the key is absent.
     */
    public static int getMapType(Context context, String key, int defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SettingsSP, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defaultValue);
    }

    /**
     * Saves the int under the caller's key in the settings file.
     */
    public static void setMapType(Context context, String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SettingsSP, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(key, value).apply();
    }

    /**
     * Uses getLong, so a key saved with putInt by another settings method throws
     * ClassCastException here.
     */
    public static long getRefreshTime(Context context, String key, long defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SettingsSP, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, defaultValue);
    }

    /**
     * Saves the long under the caller's key in the settings file.
     */
    public static void setRefreshTime(Context context, String key, long value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SettingsSP, Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong(key, value).apply();
    }
}
