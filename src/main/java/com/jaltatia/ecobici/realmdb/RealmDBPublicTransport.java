/*
 * Stores public transport records of several kinds in one PublicTransportRealm table, tagged by a
 * type string. Point records (name, icon, coordinates) are appended by addJSONPublicTransport.
 * Line records (name, color, width, path) replace one type's rows through addJson. Reads either
 * copy rows by exact type sorted by distance (findAllTransport) or return managed station rows
 * matched by name (findPubTransport). One Realm instance is shared, reopened lazily when null, and
 * released by close.
 */
package com.jaltatia.ecobici.realmdb;

import android.content.Context;
import android.util.Log;

import com.jaltatia.ecobici.modelrealm.PublicTransportRealm;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.exceptions.RealmMigrationNeededException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealmDBPublicTransport {

    private static final String TAG = "RealmDBPublicTransport";
    Realm realm = null;
    Context mainActivity;

    /**
     * A schema mismatch deletes the default Realm file and leaves realm null, so the next method
     * call opens a new empty file.
     */
    public RealmDBPublicTransport(Context context) {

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
     * contains matches type as a substring, so a type of "BUS" also removes rows whose type is
     * "BUSWAY".
     */
    public void deleteAllRecords(String type) {

        try {
            if (realm == null) {
                Realm.init(mainActivity);
                realm = Realm.getDefaultInstance();
            }

            realm.beginTransaction();

            realm.where(PublicTransportRealm.class)
                    .contains("type", type)
                    .findAll()
                    .deleteAllFromRealm();

            realm.commitTransaction();

        }
        catch (Exception e) {
            if (realm != null && realm.isInTransaction()) realm.cancelTransaction();
            Log.e("Deleting CACs", "Unable to delete CACs: " + e);
        }

    }

    /**
     * Uses the same substring match and single transaction as deleteAllRecords.
     */
    public void deleteRecords(String type) {

        try {
            if (realm == null) {
                Realm.init(mainActivity);
                realm = Realm.getDefaultInstance();
            }
            realm.beginTransaction();

            realm.where(PublicTransportRealm.class)
                    .contains("type", type)
                    .findAll()
                    .deleteAllFromRealm();

            realm.commitTransaction();
        }
        catch (Exception e) {
            if (realm != null && realm.isInTransaction()) realm.cancelTransaction();
            Log.e("Deleting CACs", "Unable to delete CACs: " + e);
        }

    }

    /**
     * Matches exactly on type "STATION" and on the given name. It returns the managed objects
     * themselves, which stay readable only while this Realm is open. Returns an empty list on
     * failure.
     */
    public List<PublicTransportRealm> findPubTransport(String name){

        ArrayList<PublicTransportRealm> pubTransports = new ArrayList<>();
        try {
            if (realm == null) {
                Realm.init(mainActivity);
                realm = Realm.getDefaultInstance();
            }

            realm.beginTransaction();

            RealmResults<PublicTransportRealm> results = realm.where(PublicTransportRealm.class)
                    .equalTo("type", "STATION")
                    .equalTo("name", name)
                    .findAll();
            pubTransports.addAll(results);

            realm.commitTransaction();

        }
        catch (Exception e) {
            if (realm != null && realm.isInTransaction()) realm.cancelTransaction();
            Log.e("Deleting CACs", "Unable to delete CACs: " + e);
        }


        return pubTransports;
    }

    /**
     * Appends rows without deleting anything first, so calling it twice stores each record twice.
     * It sets only the point fields and the type; color, width and path are left unset. A null
     * array writes nothing.
     */
    public void addJSONPublicTransport(JSONArray jsonArray, String type) {

        Log.d(TAG, "addJSONPublicTransport");
        try {

            if (this.realm == null) {
                Realm.init(mainActivity);
                this.realm = Realm.getDefaultInstance();
            }

            if(jsonArray != null) {
                this.realm.beginTransaction();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);

                    int id = 0;
                    // Recomputed for each row inside the transaction. Example: with a current max
                    // id of 7, two new rows get 8 and 9. An empty table starts at 1.
                    if(! (this.realm.where(PublicTransportRealm.class).max("id") == null) ) {
                        id = this.realm.where(PublicTransportRealm.class).max("id").intValue();
                    }

                    id = id + 1;

                    PublicTransportRealm realmObject = new PublicTransportRealm();

                    realmObject.setId(id);
                    realmObject.setName(obj.isNull("name") ? "" : obj.getString("name"));
                    realmObject.setIcon(obj.isNull("icon") ? "" : obj.getString("icon"));
                    realmObject.setLatitude(obj.isNull("latitude") ? 0.0 : obj.getDouble("latitude"));
                    realmObject.setLongitude(obj.isNull("longitude") ? 0.0 : obj.getDouble("longitude"));
                    realmObject.setType(type);
                    this.realm.copyToRealm(realmObject);
                }
                this.realm.commitTransaction();
            }

            Log.d(TAG, "addJSONPublicTransport END");

        }
        catch (Exception exception) {
            if (this.realm != null && this.realm.isInTransaction()) this.realm.cancelTransaction();
            Log.e(TAG, "RealmDBStations: " + exception.getMessage());
        }

    }

    /**
     * Deletes the existing rows of this type first, but only when the Realm was already open. It
     * then stores line-style fields without icon or coordinates. A null array still causes that
     * deletion.
     */
    public void addJson(JSONArray transport, String type) {

        try {

            if (this.realm == null) {
                Realm.init(mainActivity);
                this.realm = Realm.getDefaultInstance();
            }
            else {
                deleteAllRecords(type);
            }

            if (transport != null) {
                this.realm.beginTransaction();

                for (int i = 0; i < transport.length(); i++) {
                    JSONObject obj = transport.getJSONObject(i);

                    int id = 1;
                    // The id is unique across the whole table, not per type, because the max is
                    // taken over all rows.
                    if(this.realm.where(PublicTransportRealm.class).max("id") != null){
                        id = this.realm.where(PublicTransportRealm.class).max("id").intValue() + 1;
                    }

                    PublicTransportRealm realmObject = new PublicTransportRealm();

                    realmObject.setId(id);
                    realmObject.setName(obj.isNull("name") ? "" : obj.getString("name"));
                    realmObject.setColor(obj.isNull("color") ? "" : obj.getString("color"));
                    realmObject.setWidth(obj.isNull("width") ? 0.0 : obj.getDouble("width"));
                    realmObject.setPath(obj.isNull("path") ? "" : obj.getString("path"));

                    realmObject.setType(type);
                    this.realm.copyToRealm(realmObject);
                }
                this.realm.commitTransaction();
            }

        } catch (Exception exception) {
            // Rolls back the inserts from this call. The earlier deleteAllRecords committed on its
            // own and stays applied.
            if (this.realm != null && this.realm.isInTransaction()) this.realm.cancelTransaction();
            Log.e(TAG, "RealmDBStations: " + exception.getMessage());
        }
    }

    /**
     * Unlike the deletes, this matches type exactly. Rows are sorted by ascending distanceTo and
     * copied into unmanaged objects that stay usable after close; the id is not copied.
     */
    public ArrayList<PublicTransportRealm> findAllTransport(String type) {

        ArrayList<PublicTransportRealm> transports = new ArrayList<PublicTransportRealm>();
        try {
            if (this.realm == null) {
                Realm.init(mainActivity);
                this.realm = Realm.getDefaultInstance();
            }

            RealmResults<PublicTransportRealm> realmTransport =
                    this.realm.where(PublicTransportRealm.class)
                            .equalTo("type", type)
                            .findAll();
            realmTransport = realmTransport.sort("distanceTo");

            for (PublicTransportRealm item : realmTransport) {
                PublicTransportRealm pubTransRealm = new PublicTransportRealm();
                pubTransRealm.setLatitude(item.getLatitude());
                pubTransRealm.setLongitude(item.getLongitude());
                pubTransRealm.setType(item.getType());
                pubTransRealm.setPath(item.getPath());
                pubTransRealm.setColor(item.getColor());
                pubTransRealm.setDistanceTo(item.getDistanceTo());
                pubTransRealm.setIcon(item.getIcon());
                pubTransRealm.setName(item.getName());
                pubTransRealm.setWidth(item.getWidth());
                transports.add(pubTransRealm);
            }
        } catch (Exception exception) {
            if (this.realm != null && this.realm.isInTransaction()) this.realm.cancelTransaction();
            Log.e(TAG, "RealmDBStations: " + exception.getMessage());
        }

        return transports;
    }

    public void close() {
        if (this.realm != null) {
            this.realm.close();
        }
    }

}
