/*
 * Keeps the bike-station records in one Realm database and serves them to the app. It can replace
 * or rebuild the whole station set from JSON, patch live status, bike and slot counts, change
 * favorite flags, and decide from stored timestamps when a new fetch is due. Every database method
 * first opens the default Realm if the shared field is still null. It does its work in a
 * transaction, and on an exception it cancels any open transaction and logs, returning an empty
 * list, false or null instead of throwing. Read methods copy managed rows into new StationRealm
 * objects. Full reloads announce themselves with a local "statusRefreshed" broadcast.
 */
package com.jaltatia.ecobici.realmdb;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.jaltatia.ecobici.modelrealm.LocationRealm;
import com.jaltatia.ecobici.modelrealm.StationRealm;
import com.jaltatia.ecobici.util.SettingsPreferences;
import com.jaltatia.ecobici.util.SharedPreferencesUtils;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.exceptions.RealmMigrationNeededException;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance holds one Realm reference for all its calls, so call close() once the instance is
 * no longer needed.
 */
public class RealmDBStations {

    private static final String TAG = "RealmDBStations";
    /**
     * Stays null if opening failed in the constructor, for example after a migration error. Each
     * method then retries opening before it touches the database.
     */
    private Realm realm = null;
    /**
     * Used to reopen Realm, to read and write the refresh timestamps, and to send the refresh
     * broadcast.
     */
    private Context context;


    public RealmDBStations(Context context) {
        if (realm == null) {
            try {
                // Set before Realm.init so that the lazy reopen in later methods still has a
                // context even if opening fails here.
                this.context = context;
                Realm.init(context);
                realm = Realm.getDefaultInstance();

            } catch (RealmMigrationNeededException e) {
                Log.i(TAG, "migration needed");
                try {
                    // Deleting the default Realm file discards all stored stations, favorites
                    // included. The field stays null, so the next method call opens a fresh, empty
                    // database.
                    Realm.deleteRealm(new RealmConfiguration.Builder().build());
                } catch (Exception ex) {
                    Log.i(TAG, "migration incomplete");
                }
                Log.i(TAG, "migration complete");
            } catch (Exception ex) {
                String error = "Error inside RealmDBStations" + ex.toString();
                Log.e("App Error", error);
            }

        }
    }

    /**
     * Replaces every stored station with the array in stationsJson. The delete and the insert run
     * in two separate transactions, so cancelling the insert does not bring back the deleted rows.
     */
    public void createStationsFromJson(String stationsJson) {
        try {

            if (realm == null) {
                Realm.init(context);
                realm = Realm.getDefaultInstance();
            }
            // Must run before beginTransaction below, because it opens and commits its own
            // transaction and Realm refuses to begin a transaction while one is already open.
            deleteStationsFromJson();

            realm.beginTransaction();
            realm.createAllFromJson(StationRealm.class, stationsJson);
            Log.d("TEMPORARY", "createStationsFromJson stations from json" + stationsJson);
            realm.commitTransaction();

            // Sent only after a successful commit, so receivers reading the database see the new
            // stations.
            sendStatusRefreshedMessage(context);
        } catch (Exception ex) {
            Log.d("TEMPORARY", " ERROR createStationsFromJson stations from json" + ex.getMessage());
            // The exception may come before beginTransaction or after commit, so cancelling only
            // when a transaction is still open avoids a second error.
            if (realm != null && realm.isInTransaction()) realm.cancelTransaction();

            String error = "Error inside RealmDBStations/createStationsFromJson" + ex.getMessage();
            Log.e("App Error", error);
        }
    }

    /**
     * Removes every StationRealm row, favorites included, in its own transaction. It is called by
     * createStationsFromJson before it inserts.
     */
    public void deleteStationsFromJson() {
        try {

            if (realm == null) {
                Realm.init(context);
                realm = Realm.getDefaultInstance();
            }

            Log.d("---MAPS ", "deleted all stations");


            realm.beginTransaction();
            realm.where(StationRealm.class).findAll().deleteAllFromRealm();
            realm.commitTransaction();

        } catch (Exception ex) {
            if (realm != null && realm.isInTransaction()) realm.cancelTransaction();

            String error = "Error inside RealmDBStations/createStationsFromJson" + ex.getMessage();
            Log.e("App Error", error);
        }
    }



    /**
     * Rebuilds the station set in a single transaction while keeping favorites. It collects the
     * ids flagged as favorite, wipes the table, inserts the new array, and then sets favorite to 1
     * again on each saved id that is still present. For example, with favorites "12" and "40" and
     * a new array that holds 12 but not 40, station 12 comes back as a favorite and 40 is gone.
     */
    public void updateStationsFromJson(JSONArray jsonArray) {
        try {

            if (realm == null) {
                Realm.init(context);
                realm = Realm.getDefaultInstance();
            }
            Log.d("calls", "response of stations -> " + jsonArray);
            realm.beginTransaction();


            //find favorites
            RealmResults<StationRealm> resultFavorites = realm.where(StationRealm.class).equalTo("favorite", 1).findAll();
            // The ids are copied into a plain list because resultFavorites is a live result and is
            // empty once the table is wiped below.
            ArrayList<String> idStationsToKeepAsFavorites = new ArrayList<>();
            for (StationRealm station : resultFavorites) {
                idStationsToKeepAsFavorites.add(station.getId());
            }

            // Create all new objects from Json data
            realm.where(StationRealm.class).findAll().deleteAllFromRealm();
            realm.createOrUpdateAllFromJson(StationRealm.class, jsonArray.toString());

            //Update Favorite attribute
            for (String idStation : idStationsToKeepAsFavorites) {
                StationRealm stationRealm = realm.where(StationRealm.class).equalTo("id", idStation).findFirst();
                if (stationRealm != null) {
                    // The row found here is managed, so the change is written by the commit below.
                    stationRealm.setFavorite(1);
                    realm.copyToRealmOrUpdate(stationRealm);
                }
            }

            realm.commitTransaction();
            // Sent only after the commit succeeds. A failure cancels the whole transaction, which
            // leaves the old stations and favorites untouched.
            sendStatusRefreshedMessage(context);

            Log.d(TAG, "updatedAllStations: Updated Stations");

        } catch (Exception ex) {
            if (realm != null && realm.isInTransaction()) realm.cancelTransaction();
            String error = "Error inside RealmDBStations/updateStationsFromJson" + ex.getMessage();
            Log.e("App Error", error);

        }
    }

    //return true if no station is stored yet or the last refresh is older than about 24 hours
    public boolean validateTimeStamp() {
        // As a side effect this also writes the current time as both the full and the bikes/slots
        // refresh timestamp whenever it returns true. A second call straight after therefore
        // returns false, so the caller should do the full fetch as soon as it gets true.
        boolean renewStations = false;
        try {

            if (realm == null) {
                Realm.init(context);
                realm = Realm.getDefaultInstance();
            }

            realm.beginTransaction();
            realm.where(StationRealm.class).count();
            // findFirst returning null is the test for an empty table, which always means a
            // refresh is needed.
            StationRealm firstStation = realm.where(StationRealm.class).findFirst();
            long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
            Log.d("---MAPS", "result2 " + firstStation);
            if (firstStation != null) {

                long lastaStationRefresh = SharedPreferencesUtils.getStationRefreshTimestamp(context);

                Log.d("---MAPS", "validate time stations (currentTimeMillis - lastaStationRefresh) --> " + (currentTimeMillis - lastaStationRefresh) + " next_refresh --> 86400400");
                Log.d("---MAPS", "lastStationsRefresh --> " + lastaStationRefresh);

                // 86,400,400 ms is 24 hours plus 400 ms, and the comparison is strict. For
                // example, last refresh 1,000,000 and now 87,400,401 gives 86,400,401, which is
                // greater, so renewStations becomes true.
                if ((currentTimeMillis - lastaStationRefresh) > 86400400) {
                    renewStations = true;

                    writeStationRefreshTimeOnSharedPreferences(Calendar.getInstance().getTimeInMillis());
                }

            } else {
                renewStations = true;
                Log.d("---MAPS", "renewStations true, first time the app enters");
                writeStationRefreshTimeOnSharedPreferences(Calendar.getInstance().getTimeInMillis());

            }
            // The transaction holds only reads. It is committed here so that the shared Realm is
            // not left inside a transaction for the next method.
            realm.commitTransaction();

        } catch (Exception ex) {
            if (realm != null && realm.isInTransaction()) realm.cancelTransaction();
            String error = "Error inside RealmDBStations/validateTimeStamp -> " + ex.getMessage();
            Log.e("App Error", error);
        }

        return renewStations;

    }

    /**
     * Decides whether live bikes and slots are due, without touching the database or writing any
     * timestamp. It uses the context argument, not the field. The interval comes from
     * SettingsPreferences and is read outside the try, so a failure there propagates to the
     * caller. For example, interval 60,000, last refresh 10,000 and now 70,001 give 60,001, which
     * is greater, so it returns true.
     */
    public boolean validateTimeStampOfStationsList(Context context) {

        long nextStationsListRefreshMilis = SettingsPreferences.getRefreshTime(context);
        boolean refreshStationsList = false;
        try {

            long currentTime = Calendar.getInstance().getTimeInMillis();
            long lastStationsBikesAndSlotsRefresh = SharedPreferencesUtils.getStationBikesAndSlotsOnlyRefreshTimestamp(context);

            // The caller is expected to record the refresh through
            // writeStationRefreshBikesAndSlotsOnlyTimeOnSharedPreferences. Otherwise this keeps
            // returning true.
            if ((currentTime - lastStationsBikesAndSlotsRefresh) > nextStationsListRefreshMilis) {

                refreshStationsList = true;
            }
        } catch (Exception ex) {
            String error = "Error inside RealmDBStations/validateTimeStampOfStationsList ->" + ex.getMessage();
            Log.e("App Error", error);
        }

        return refreshStationsList;
    }


    /**
     * A full refresh also resets the bikes/slots timestamp, so a status-only refresh is not
     * triggered right after a complete reload.
     */
    private void writeStationRefreshTimeOnSharedPreferences(long currentTimeMillis) {
        SharedPreferencesUtils.saveStationRefreshTimestamp(context, currentTimeMillis);
        writeStationRefreshBikesAndSlotsOnlyTimeOnSharedPreferences(currentTimeMillis);
    }

    /**
     * Public so that callers can record a status-only refresh on its own, which is what
     * validateTimeStampOfStationsList measures against.
     */
    public void writeStationRefreshBikesAndSlotsOnlyTimeOnSharedPreferences(long currentTimeMillis) {
        SharedPreferencesUtils.saveStationBikesAndSlotsOnlyRefreshTimestamp(context, currentTimeMillis);
    }


    /**
     * Returns copies of the stations whose favorite equals 1. If a row lacks a location, the
     * exception stops the loop and the list holds only the stations copied so far.
     */
    public ArrayList<StationRealm> findFavorites() {

        ArrayList<StationRealm> stationRealmList = new ArrayList<>();
        try {

            if (realm == null) {
                Realm.init(context);
                realm = Realm.getDefaultInstance();
            }
            realm.beginTransaction();
            RealmResults<StationRealm> stations = realm.where(StationRealm.class).equalTo("favorite", 1).findAll();
            for (StationRealm station : stations) {
                //NEEDED TO COPY ONLY FAVORITES
                StationRealm stationRealm = new StationRealm();
                stationRealm.setSlots(station.getSlots());
                stationRealm.setBikes(station.getBikes());
                stationRealm.setStatus(station.getStatus());
                stationRealm.setFavorite(station.getFavorite());
                stationRealm.setAddress(station.getAddress());
                stationRealm.setAddressNumber(station.getAddressNumber());
                stationRealm.setAltitude(station.getAltitude());
                stationRealm.setDistrictCode(station.getDistrictCode());
                stationRealm.setDistrictName(station.getDistrictName());
                stationRealm.setIcon(station.getIcon());
                stationRealm.setId(station.getId());
                // The location is copied into a new LocationRealm too, so the copy does not point
                // at the managed location row.
                LocationRealm location = new LocationRealm();
                location.setLat(station.getLocation().getLat());
                location.setLon(station.getLocation().getLon());
                stationRealm.setLocation(location);
                stationRealm.setName(station.getName());
                stationRealm.setStationType(station.getStationType());
                stationRealm.setStatus(station.getStatus());
                stationRealm.setTimeInMillis(station.getTimeInMillis());
                stationRealm.setZipCode(station.getZipCode());
                stationRealmList.add(stationRealm);
            }

            Log.d("TEMPORARY","get Stations from realm --> "+stations);


            realm.commitTransaction();

        } catch (Exception ex) {
            if (realm != null && realm.isInTransaction()) realm.cancelTransaction();
            String error = "Error inside RealmDBStations/findFavorites -> " + ex.getMessage();
            Log.e("App Error", error);

        }

        return stationRealmList;
    }

    /**
     * Returns copies of stations whose stationType contains "BIKE". Realm's contains is a
     * case-sensitive substring match, so types that do not contain those exact capitals are left
     * out.
     */
    public ArrayList<StationRealm> getAllStations() {

        ArrayList<StationRealm> stationRealmList = new ArrayList<>();

        try {
            if (realm == null) {
                Realm.init(context);
                realm = Realm.getDefaultInstance();
            }


            realm.beginTransaction();
            RealmResults<StationRealm> stations = realm.where(StationRealm.class).contains("stationType", "BIKE").findAll();
            for (StationRealm station : stations) {
                StationRealm stationRealm = new StationRealm();
                stationRealm.setSlots(station.getSlots());
                stationRealm.setBikes(station.getBikes());
                stationRealm.setStatus(station.getStatus());
                stationRealm.setFavorite(station.getFavorite());
                stationRealm.setAddress(station.getAddress());
                stationRealm.setAddressNumber(station.getAddressNumber());
                stationRealm.setAltitude(station.getAltitude());
                stationRealm.setDistrictCode(station.getDistrictCode());
                stationRealm.setDistrictName(station.getDistrictName());
                stationRealm.setIcon(station.getIcon());
                stationRealm.setId(station.getId());
                LocationRealm location = new LocationRealm();
                location.setLat(station.getLocation().getLat());
                location.setLon(station.getLocation().getLon());
                stationRealm.setLocation(location);
                stationRealm.setName(station.getName());
                stationRealm.setStationType(station.getStationType());
                stationRealm.setStatus(station.getStatus());
                stationRealm.setTimeInMillis(station.getTimeInMillis());
                stationRealm.setZipCode(station.getZipCode());
                stationRealmList.add(stationRealm);
            }
            realm.commitTransaction();
        } catch (Exception ex) {
            if (realm != null && realm.isInTransaction()) realm.cancelTransaction();
            String error = "Error inside RealmDBStations/getAllStations -> " + ex.toString();
            Log.e("App Error", error);
        }

        return stationRealmList;
    }

    // sets the favorite flag and stores the station
    public void updateFavorite(StationRealm stationRealm, int favorite) {
        try {
            if (realm == null) {
                Realm.init(context);
                realm = Realm.getDefaultInstance();
            }
            realm.beginTransaction();
            stationRealm.setFavorite(favorite);
            realm.copyToRealmOrUpdate(stationRealm);
            realm.commitTransaction();
        } catch (Exception ex) {
            if (realm != null && realm.isInTransaction()) realm.cancelTransaction();
            String error = "Error inside RealmDBStations/updateFavorite -> " + ex.getMessage();
            Log.e("App Error", error);
        }
    }


    //addFavorite
    public void addFavorite(StationRealm stationRealm) {
        try {

            if (realm == null) {
                Realm.init(context);
                realm = Realm.getDefaultInstance();
            }
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(stationRealm);
            realm.commitTransaction();
        } catch (Exception ex) {
            if (realm != null && realm.isInTransaction()) realm.cancelTransaction();
            String error = "Error inside RealmDBStations/addFavorite -> " + ex.getMessage();
            Log.e("App Error", error);
        }
    }


    /**
     * Has the same body as addFavorite. Whatever favorite value the caller put on the object is
     * what gets stored.
     */
    public void deleteFavorite(StationRealm stationRealm) {
        try {
            if (realm == null) {
                Realm.init(context);
                realm = Realm.getDefaultInstance();
            }
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(stationRealm);
            realm.commitTransaction();
        } catch (Exception ex) {
            if (realm != null && realm.isInTransaction()) realm.cancelTransaction();
            String error = "Error inside RealmDBStations/deleteFavorite -> " + ex.getMessage();
            Log.e("App Error", error);

        }
    }

    /**
     * Patches status, bikes and slots on stations already stored, matched by id. Ids that are not
     * found are skipped, and no station is created. The inner catch swallows the error, so
     * executeTransaction still commits. For example, if the third element is malformed, the first
     * two updates are saved and the rest are skipped. No broadcast is sent and no timestamp is
     * written here.
     */
    public void updateJSONStatus(final JSONArray statusJSONArray) {
        try {

            if (realm == null) {
                Realm.init(context);
                realm = Realm.getDefaultInstance();
            }

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    try {
                        for (int i = 0; i < statusJSONArray.length(); i++) {
                            JSONObject station = statusJSONArray.getJSONObject(i);

                            StationRealm stationRealm = realm.where(StationRealm.class).equalTo("id", String.valueOf(station.getString("id"))).findFirst();
                            if (stationRealm != null) {
                                String status = (station.getString("status") == null ? "0" : station.getString("status"));
                                stationRealm.setStatus(status);
                                // Expects each element to carry an "availability" object with
                                // integer "bikes" and "slots". A missing key throws, which ends
                                // the loop through the inner catch.
                                stationRealm.setBikes((station.getJSONObject("availability").getInt("bikes")));
                                stationRealm.setSlots(station.getJSONObject("availability").getInt("slots"));
                            }
                        }
                    } catch (Exception ex) {
                        String error = "Error inside RealmDBStations/updateJSONStatus -> " + ex.getMessage();
                        Log.e("App Error", error);
                    }
                }
            });
        } catch (Exception ex) {
            // Reached only when opening Realm or the transaction itself fails, since errors inside
            // execute are already caught.
            String error = "Error inside RealmDBStations/updateJSONStatus" + ex;
            Log.e("Realm error: ", error);
        }


    }

    /**
     * Returns copies of stations whose name contains the searched text as a case-sensitive
     * substring. The copying matches findFavorites.
     */
    public ArrayList<StationRealm> findListStationsByName(String stationSearched) {

        ArrayList<StationRealm> stationRealmList = new ArrayList<>();

        try {
            if (realm == null) {
                Realm.init(context);
                realm = Realm.getDefaultInstance();
            }

            realm.beginTransaction();
            RealmResults<StationRealm> stations = realm.where(StationRealm.class).contains("name", stationSearched).findAll();
            for (StationRealm station : stations) {
                StationRealm stationRealm = new StationRealm();
                stationRealm.setSlots(station.getSlots());
                stationRealm.setBikes(station.getBikes());
                stationRealm.setStatus(station.getStatus());
                stationRealm.setFavorite(station.getFavorite());
                stationRealm.setAddress(station.getAddress());
                stationRealm.setAddressNumber(station.getAddressNumber());
                stationRealm.setAltitude(station.getAltitude());
                stationRealm.setDistrictCode(station.getDistrictCode());
                stationRealm.setDistrictName(station.getDistrictName());
                stationRealm.setIcon(station.getIcon());
                stationRealm.setId(station.getId());
                LocationRealm location = new LocationRealm();
                location.setLat(station.getLocation().getLat());
                location.setLon(station.getLocation().getLon());
                stationRealm.setLocation(location);
                stationRealm.setName(station.getName());
                stationRealm.setStationType(station.getStationType());
                stationRealm.setStatus(station.getStatus());
                stationRealm.setTimeInMillis(station.getTimeInMillis());
                stationRealm.setZipCode(station.getZipCode());
                stationRealmList.add(stationRealm);
            }
            realm.commitTransaction();

        } catch (Exception ex) {
            if (realm != null && realm.isInTransaction()) realm.cancelTransaction();
            String error = "Error inside RealmDBStations/findListStationsByName -> " + ex.getMessage();
            Log.e("App Error", error);

        }

        return stationRealmList;
    }

    /**
     * Looks up the first station whose name matches exactly and returns its coordinates. If no
     * station matches, findFirst gives null, the resulting exception is caught, and null is
     * returned.
     */
    public LatLng getLatLngStation(String stationSearched) {

        StationRealm stationRealm = new StationRealm();
        LatLng latLng = null;

        try {
            if (realm == null) {
                Realm.init(context);
                realm = Realm.getDefaultInstance();
            }

            realm.beginTransaction();
            stationRealm = realm.where(StationRealm.class).equalTo("name", stationSearched).findFirst();
            latLng = new LatLng(stationRealm.getLocation().getLat(), stationRealm.getLocation().getLon());
            realm.commitTransaction();
        } catch (Exception e) {
            if (realm != null && realm.isInTransaction()) realm.cancelTransaction();
            String error = "Error inside RealmDBStations/getLatLngStation -> " + "Error getting LatLng";
            Log.e("App Error", error);

        }

        return latLng;
    }

    /**
     * The field keeps the closed instance after this, so the null checks in other methods will not
     * reopen it. Call this only when the object is done.
     */
    public void close() {
        if (realm != null)
            realm.close();
    }


    /**
     * Receivers registered with LocalBroadcastManager for the "statusRefreshed" action are told
     * that the full station set changed. The broadcast stays inside the app's own process.
     */
    private static void sendStatusRefreshedMessage(Context context) {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("statusRefreshed");
        // You can also include some extra data.
        intent.putExtra("message", "Status refreshed!");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


}
