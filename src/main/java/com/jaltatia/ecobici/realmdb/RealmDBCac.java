/*
 * Keeps CAC points (name, icon, coordinates) in the default Realm. createCacFromJson replaces the
 * table from a JSON array, numbering rows with nextId. After a successful commit it broadcasts a
 * local "loadCacs" intent so listeners can reload. findAllCac returns the stored objects and
 * deleteAllCacFromRealm clears them. All methods share one lazily reopened Realm instance, which
 * close releases.
 */
package com.jaltatia.ecobici.realmdb;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaltatia.ecobici.modelrealm.CacRealm;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.exceptions.RealmMigrationNeededException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealmDBCac {

    //----------------------------------------------------------------------------------------------
    // Class Properties
    //----------------------------------------------------------------------------------------------
    private final String TAG = RealmDBCac.class.getName();
    /**
     * Null when the constructor failed; each method reopens the default instance before use.
     */
    private Realm realm = null;
    private Context mainActivity;

    /**
     * Besides the migration case, any other opening error is only logged, leaving realm null for
     * lazy reopening.
     */
    public RealmDBCac(Context context) {
        if (realm == null) {
            try {
                mainActivity = context;
                Realm.init(mainActivity);
                realm = Realm.getDefaultInstance();
            } catch (RealmMigrationNeededException e){
                Log.i(TAG, "migration needed");
                try {
                    Realm.deleteRealm(new RealmConfiguration.Builder().build());
                    //Realm file has been deleted.
                } catch (Exception ex){
                    Log.i(TAG, "migration incomplete");
                    //No Realm file to remove.
                }
                Log.i(TAG, "migration complete");
            } catch (Exception exception) {
                Log.e(TAG, exception.toString());
            }
        }

    }

    /**
     * The objects added are the managed Realm objects themselves, not copies, so they can only be
     * read while this Realm instance is open. Returns an empty list on failure.
     */
    public ArrayList<CacRealm> findAllCac() {
        ArrayList<CacRealm> cacs = new ArrayList<>();

        try {
            if (this.realm == null) {
                Realm.init(mainActivity);
                this.realm = Realm.getDefaultInstance();
            }

            this.realm.beginTransaction();

            // Find all the CACs
            cacs.addAll(this.realm.where(CacRealm.class).findAll());

            this.realm.commitTransaction();

        } catch (Exception exception) {
            if (this.realm != null && this.realm.isInTransaction()) this.realm.cancelTransaction();
            Log.e(TAG, "RealmDBStations: " + exception.getMessage());
        }

        return cacs;
    }

    public void deleteAllCacFromRealm() {

        try {
            if (realm == null) {
                Realm.init(mainActivity);
                realm = Realm.getDefaultInstance();
            }
            realm.beginTransaction();

            // Find all the CACs
            RealmResults<CacRealm> cacRealmResults = realm.where(CacRealm.class).findAll();

            // Delete all the objects
            cacRealmResults.deleteAllFromRealm();
            realm.commitTransaction();

        } catch (Exception e) {
            if (realm != null && realm.isInTransaction()) realm.cancelTransaction();
            Log.e(TAG, "RealmDBStations: " + e.getMessage());
        }

    }

    /**
     * Replaces stored CACs only when the Realm was already open; a freshly opened instance keeps
     * existing rows. A null array throws inside the try, and the exception is logged.
     */
    public void createCacFromJson(JSONArray response) {

        try {
            if (this.realm == null) {
                Realm.init(mainActivity);
                this.realm = Realm.getDefaultInstance();
            }
            else {
                deleteAllCacFromRealm();
            }

            this.realm.beginTransaction();

            for (int i = 0; i < response.length(); i++) {

                // getString and getDouble throw on a missing key. The catch then cancels the
                // transaction, so no row from this array is kept.
                JSONObject obj = response.getJSONObject(i);

                // nextId scans the table inside the open transaction, so it sees the objects
                // copied in earlier iterations and each row gets a distinct id.
                long id = nextId();

                CacRealm cacRealm = new CacRealm();

                cacRealm.setId(id);
                cacRealm.setName(obj.getString("name"));
                cacRealm.setIcon(obj.getString("icon"));
                cacRealm.setLatitude(obj.getDouble("latitude"));
                cacRealm.setLongitude(obj.getDouble("longitude"));

                this.realm.copyToRealmOrUpdate(cacRealm);
            }

            this.realm.commitTransaction();
            // Sent only after the commit succeeds, so receivers that reload on "loadCacs" find the
            // new rows.
            sendLoadCacs(mainActivity);
        } catch (Exception e) {
            if (this.realm != null && this.realm.isInTransaction()) this.realm.cancelTransaction();
            Log.e(TAG, "RealmDBStations: " + e.getMessage());
        }
    }

    /**
     * Return the next id for the CAC table
     * @return max id + 1
     */
    private long nextId() {
        // Linear scan for the largest id. Example: stored ids 1, 2 and 5 give 6; an empty table
        // gives 1. On an error it returns the largest id seen so far plus one.
        long maxId = 0;

        try {
            if (this.realm == null) {
                Realm.init(mainActivity);
                this.realm = Realm.getDefaultInstance();
            }

            for (CacRealm cacRealm : this.realm.where(CacRealm.class).findAll()) {
                if(maxId < cacRealm.getId()){
                    maxId = cacRealm.getId();
                }
            }

        } catch (Exception e){
            Log.e("Realm Exception", "nextId error : " + e);
        }

        return maxId + 1;
    }

    /**
     * Delivered through LocalBroadcastManager, so only receivers registered in this app process
     * for the "loadCacs" action get it.
     */
    private void sendLoadCacs(Context context) {
            Log.d(TAG, "Broadcasting message CAC");
            Intent intent = new Intent("loadCacs");
            // You can also include some extra data.
            intent.putExtra("message", "Load Cacs!!");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void close(){
        //Close realm
        if(this.realm != null){
            this.realm.close();
        }

    }
}
