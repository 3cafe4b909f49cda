/*
 * Wraps one int in a Realm object so a plain number can be stored and read back as its own record.
 */
package com.jaltatia.ecobici.modelrealm;

import io.realm.RealmObject;

public class RealmInt extends RealmObject {

    private int val;

    public RealmInt() {
    }

    public RealmInt(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }

    public void setVal(int val) {
        this.val = val;
    }
}
