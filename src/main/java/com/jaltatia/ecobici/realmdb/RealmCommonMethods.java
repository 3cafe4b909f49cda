/*
 * Base class with one shared routine that deletes every stored object of a given Realm model class
 * in a single write transaction. It opens the default Realm from the context when no instance is
 * passed in.
 */
package com.jaltatia.ecobici.realmdb;

import android.content.Context;
import android.util.Log;

import io.realm.Realm;

public abstract class RealmCommonMethods {

    public void deleteAllData(Class myClass, Realm realm, Context mainActivity) {

        try {
            if (realm == null) {
                Realm.init(mainActivity);
                realm = Realm.getDefaultInstance();
            }
            realm.beginTransaction();
            realm.where(myClass).findAll().deleteAllFromRealm();
            realm.commitTransaction();
        } catch (Exception e) {
            // Rolls back a failed write so the Realm is not left inside an open transaction; the
            // error is only logged.
            if (realm != null && realm.isInTransaction()) realm.cancelTransaction();
            Log.e("Deleting" + myClass.toString(), "Unable to delete " + myClass.toString() + " : " + e);
        }

    }
}
