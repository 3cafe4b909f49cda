/*
 * Static helpers that erase locally stored data: four clear Realm stores through their realmdb
 * classes, and the rest delete single shared-preferences XML files by absolute path. The methods
 * are independent of each other, so callers choose which stores to clear and in what order.
 */
package com.jaltatia.ecobici.util;

import android.content.Context;

import com.jaltatia.ecobici.realmdb.RealmDBCac;
import com.jaltatia.ecobici.realmdb.RealmDBPublicTransport;
import com.jaltatia.ecobici.realmdb.RealmDBRoutes;
import com.jaltatia.ecobici.realmdb.RealmDBStations;

import java.io.File;

public class ManageStoredData {

    /**
     * Each Realm helper is created from the given context for one call and not kept.
     */
    public static void deleteStationsFromRealm(Context mContext) {

        RealmDBStations realmStations = new RealmDBStations(mContext);

        realmStations.deleteStationsFromJson();
    }

    public static void deleteAllRoutesFromRealm(Context mContext) {
        RealmDBRoutes routes = new RealmDBRoutes(mContext);
        routes.deleteRoutes();
    }

    public static void deleteCacsFromRealm(Context mContext) {
        RealmDBCac mRealmDBCac = new RealmDBCac(mContext);

        mRealmDBCac.deleteAllCacFromRealm();
    }

    public static void deletePublicTransportFromRealm(Context mContext) {
        RealmDBPublicTransport mRealmDBPublicTransport = new RealmDBPublicTransport(mContext);
        // Public transport data is cleared in two calls, one per record kind, LINE then STATION.
        mRealmDBPublicTransport.deleteAllRecords("LINE");
        mRealmDBPublicTransport.deleteAllRecords("STATION");
    }

    /**
     * Paths are absolute and not taken from a Context. File.delete returns false instead of
     * throwing when the file is absent, and that result is not used, so nothing visible happens
     * then. Removing the file does not change a SharedPreferences instance already loaded in
     * memory by this process.
     */
    public static void deleteMyPrefsSPFile() {

        File file = new File("/data/data/be.antwerpen.velo/shared_prefs/MyPrefsFile.xml");
        file.delete();
    }

    public static void deleteTokensSPFile() {
        File file = new File("/data/data/be.antwerpen.velo/shared_prefs/tokensPreferences.xml");
        file.delete();
    }

    public static void deleteSettingsSPFile() {
        File file = new File("/data/data/be.antwerpen.velo/shared_prefs/settingsPreferences.xml");
        file.delete();
    }
    public static void deleteStationsSPFile() {
        File file = new File("/data/data/be.antwerpen.velo/shared_prefs/stationsBikesAndSlotsPreferences.xml");
        file.delete();
    }
    public static void deleteRoutesSPFile() {
        File file = new File("/data/data/be.antwerpen.velo/shared_prefs/routesPreferences.xml");
        file.delete();
    }
    public static void deleteAppSPFile() {
        File file = new File("/data/data/be.antwerpen.velo/shared_prefs/appDataSharedPreferences.xml");
        file.delete();
    }
    public static void deletePubTransportSPFile() {
        File file = new File("/data/data/be.antwerpen.velo/shared_prefs/pubTransportPreferences.xml");
        file.delete();
    }
    public static void deleteDialogSPFile() {
        File file = new File("/data/data/be.antwerpen.velo/shared_prefs/dialogPreferences.xml");
        file.delete();
    }



}
