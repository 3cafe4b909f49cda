package com.jaltatia.ecobici.modelrealm;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

import org.parceler.Parcel;

/**
 * A station's position, the "location" object of its JSON. Passed in a Parcel with its station
 * through LocationRealm$$Parcelable.
 */
@RealmClass
@Parcel(value = Parcel.Serialization.BEAN, analyze = LocationRealm.class)
public class LocationRealm extends RealmObject {

    private double lat;
    private double lon;

    /**
     * Realm requires a public no-argument constructor.
     */
    public LocationRealm() {
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
