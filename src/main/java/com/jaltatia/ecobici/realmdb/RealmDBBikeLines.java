/*
 * Stores bike lines from a JSON array as BikeLineRealm rows in the default Realm and reads them
 * back sorted by distance. One Realm instance is opened in the constructor and reused by every
 * method. Each method reopens it lazily if the constructor left it null. addJson clears the table
 * before inserting, but only when the instance already existed. findAllBikeLines returns detached
 * copies. Call close when done so the instance is released.
 */
package com.jaltatia.ecobici.realmdb;

import android.content.Context;
import android.util.Log;

import com.jaltatia.ecobici.modelrealm.BikeLineRealm;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.exceptions.RealmMigrationNeededException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealmDBBikeLines extends RealmCommonMethods {

    private static final String TAG = "RealmDBBikeLines";
    /**
     * Stays null if opening failed in the constructor; each method then retries Realm.init and
     * getDefaultInstance before use.
     */
    Realm realm = null;
    Context mainActivity;

    public RealmDBBikeLines(Context context) {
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
            }
        }

    }
    /**
     * Runs as its own committed transaction, so the deletion stands even if a later insert in
     * addJson fails.
     */
    public void deleteAllBikeLines() {

        try {
            if (realm == null) {
                Realm.init(mainActivity);
                realm = Realm.getDefaultInstance();
            }
            realm.beginTransaction();
            realm.where(BikeLineRealm.class).findAll().deleteAllFromRealm();
            realm.commitTransaction();
        }
        catch (Exception e) {
            if (realm != null && realm.isInTransaction()) realm.cancelTransaction();
            Log.e("Deleting Bike Lines", "Unable to delete bike lines: " + e);
        }

    }

    public void addJson(JSONArray response) {

        try {
            if (this.realm == null) {
                Realm.init(mainActivity);
                this.realm = Realm.getDefaultInstance();
            }
            else {
                // The old rows are cleared before the null check on response, so a null array
                // leaves the table empty.
                deleteAllBikeLines();
            }

            if (response != null) {
                this.realm.beginTransaction();

                for (int i = 0; i < response.length(); i++) {
                    JSONObject obj = response.getJSONObject(i);

                    // Each new id is the current max plus one. The max is read inside the open
                    // transaction, so rows copied earlier in this loop count. Example: after the
                    // table is cleared, the three objects get ids 1, 2 and 3.
                    int id = 1;
                    if(this.realm.where(BikeLineRealm.class).max("id") != null){
                        id = this.realm.where(BikeLineRealm.class).max("id").intValue() + 1;
                    }

                    BikeLineRealm realmObject = new BikeLineRealm();

                    realmObject.setId(id);
                    // JSONObject.isNull is also true for a missing key, so absent or null fields
                    // fall back to "" or 0.0 instead of throwing.
                    realmObject.setName(obj.isNull("name") ? "" : obj.getString("name"));
                    realmObject.setColor(obj.isNull("color") ? "" : obj.getString("color"));
                    realmObject.setWidth(obj.isNull("width") ? 0.0 : obj.getDouble("width"));
                    realmObject.setPath(obj.isNull("path") ? "" : obj.getString("path"));

                    this.realm.copyToRealm(realmObject);
                }

                this.realm.commitTransaction();
            }

        } catch (Exception exception) {
            // Cancelling undoes every row inserted in this call. The earlier deletion was
            // committed separately and is not undone.
            if (this.realm != null && this.realm.isInTransaction()) this.realm.cancelTransaction();
            Log.e(TAG, "RealmDBStations: " + exception.getMessage());
        }
    }

    /**
     * Sorts by distanceTo in ascending order and copies each row into a new unmanaged object, so
     * the list stays readable after close. The id is not copied. The method returns an empty or
     * partial list if anything fails.
     */
    public ArrayList<BikeLineRealm> findAllBikeLines() {

        ArrayList<BikeLineRealm> bikeLines = new ArrayList<BikeLineRealm>();
        try {
            if (this.realm == null) {
                Realm.init(mainActivity);
                this.realm = Realm.getDefaultInstance();
            }

            RealmResults<BikeLineRealm> realmLines = this.realm.where(BikeLineRealm.class).findAll();
            realmLines = realmLines.sort("distanceTo");

            for (BikeLineRealm item : realmLines) {
                BikeLineRealm realmResponse = new BikeLineRealm();
                realmResponse.setPath(item.getPath());
                realmResponse.setColor(item.getColor());
                realmResponse.setDistanceTo(item.getDistanceTo());
                realmResponse.setName(item.getName());
                realmResponse.setWidth(item.getWidth());
                bikeLines.add(realmResponse);
            }
        } catch (Exception exception) {
            if (this.realm != null && this.realm.isInTransaction()) this.realm.cancelTransaction();
            Log.e(TAG, "RealmDBStations: " + exception.getMessage());
        }

        return bikeLines;
    }

    public void close() {
        if (this.realm != null) {
            this.realm.close();
        }
    }

}
