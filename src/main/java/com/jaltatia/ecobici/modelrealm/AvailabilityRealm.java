package com.jaltatia.ecobici.modelrealm;

import io.realm.RealmObject;

/**
 * Bikes and free slots of a station, the "availability" object of its status JSON.
 */
public class AvailabilityRealm extends RealmObject {

    private int bikes;
    private int slots;

    /**
     * Realm requires a public no-argument constructor.
     */
    public AvailabilityRealm() {
    }
}
