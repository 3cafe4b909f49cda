/*
 * Realm model for one station's status: a status string, an integer id and a linked
 * AvailabilityRealm record, read and written through getters and setters. Realm builds instances
 * through the public no-argument constructor.
 */
package com.jaltatia.ecobici.modelrealm;

import io.realm.RealmObject;

public class StationStatusRealm extends RealmObject {

    private AvailabilityRealm availability;
    private String status;
    private int id;

    public StationStatusRealm() {
        super();
    }

    public AvailabilityRealm getAvailability() {
        return availability;
    }

    public void setAvailability(AvailabilityRealm availability) {
        this.availability = availability;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
