/*
 * Holds a CAC point's name, icon and coordinates as a Realm record; fields are written through
 * setters, and id is the only one this class reads back.
 */
package com.jaltatia.ecobici.modelrealm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One CAC point stored by Realm. RealmDBCac gives each the next free id.
 */
public class CacRealm extends RealmObject {

    /**
     * As the Realm primary key, an id value may belong to only one stored CacRealm.
     */
    @PrimaryKey
    private long id;
    private String name;
    private String icon;
    private double latitude;
    private double longitude;

    public CacRealm() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
