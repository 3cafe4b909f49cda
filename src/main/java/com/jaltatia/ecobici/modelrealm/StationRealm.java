/*
 * Describes a bike station as a Realm object that Parceler also moves through Parcels using its
 * bean getters and setters. Besides the stored fields it keeps a creation time that Realm does not
 * persist, and a distance that the object only holds as callers set it. Three static comparators
 * back sortStations, which orders a list in place by distance, name or bike count.
 */
package com.jaltatia.ecobici.modelrealm;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.parceler.Parcel;

@RealmClass
@Parcel(value = Parcel.Serialization.BEAN, analyze = StationRealm.class)
public class StationRealm extends RealmObject {

    /**
     * Orders by distanceTo ascending through Double.compare, so a station at 0.4 sorts before one
     * at 1.2.
     */
    private static Comparator<StationRealm> COMPARATOR = new Comparator<StationRealm>() {
        @Override
        public int compare(StationRealm lhs, StationRealm rhs) {
            return Double.compare(lhs.getDistanceTo(), rhs.getDistanceTo());
        }
    };
    /**
     * Orders by name ignoring case, so "centro" and "Centro" compare equal; both names must be
     * non-null.
     */
    private static Comparator<StationRealm> COMPARATOR_BY_NAME = new Comparator<StationRealm>() {
        @Override
        public int compare(StationRealm lhs, StationRealm rhs) {
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    };
    /**
     * Subtracting lhs from rhs sorts by bikes descending: for lhs with 2 and rhs with 5 the result
     * is 3, so the station with 5 bikes comes first.
     */
    private static Comparator<StationRealm> COMPARATOR_BY_STATE = new Comparator<StationRealm>() {
        @Override
        public int compare(StationRealm lhs, StationRealm rhs) {
            return rhs.getBikes() - lhs.getBikes();
        }
    };
    /**
     * A String primary key, so Realm stores at most one station per id value.
     */
    @PrimaryKey
    private String id;
    private String name;
    private String address;
    private String addressNumber;
    private String zipCode;
    private String districtCode;
    private String districtName;
    /**
     * Integer rather than int so an unknown altitude can be null; the Parcel wrapper writes a
     * marker to keep that null.
     */
    private Integer altitude;
    private String stationType;
    @Ignore
    private long timeInMillis;
    private double distanceTo;
    private LocationRealm location;
    private int slots;
    private int bikes;
    private int favorite;
    private String status;
    private String icon;

    public StationRealm() {
        // Do not delete this no-argument constructor. Realm requires it.
        timeInMillis = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Copies identity, address, district, type, location, counts and distance from another
     * station, but not favorite, status or icon, which keep 0 and null; the location reference is
     * shared, and timeInMillis is set to now rather than copied.
     */
    public StationRealm(StationRealm stationRealm) {
        timeInMillis = Calendar.getInstance().getTimeInMillis();
        this.id = stationRealm.getId();
        this.name = stationRealm.getName();
        this.address = stationRealm.getAddress();
        this.addressNumber = stationRealm.getAddressNumber();
        this.zipCode = stationRealm.getZipCode();
        this.districtCode = stationRealm.getDistrictCode();
        this.districtName = stationRealm.getDistrictName();
        this.altitude = stationRealm.getAltitude();
        this.stationType = stationRealm.getStationType();
        this.location = stationRealm.getLocation();
        this.bikes = stationRealm.getBikes();
        this.slots = stationRealm.getSlots();
        this.distanceTo = stationRealm.getDistanceTo();
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getSlots() {
        return slots;
    }

    public void setSlots(int slots) {
        this.slots = slots;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getBikes() {
        return bikes;
    }

    public void setBikes(int bikes) {
        this.bikes = bikes;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddressNumber() {
        return addressNumber;
    }

    public void setAddressNumber(String addressNumber) {
        this.addressNumber = addressNumber;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public Integer getAltitude() {
        return altitude;
    }

    public void setAltitude(Integer altitude) {
        this.altitude = altitude;
    }

    public String getStationType() {
        return stationType;
    }

    public void setStationType(String stationType) {
        this.stationType = stationType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public void setTimeInMillis(long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }

    public LocationRealm getLocation() {
        return location;
    }

    public void setLocation(LocationRealm location) {
        this.location = location;
    }

    public double getDistanceTo() {
        return distanceTo;
    }

    public void setDistanceTo(double distanceTo) {
        this.distanceTo = distanceTo;
    }

    /**
     * Sorts the list of stations by distance.
     */
    public static void sortStations(List<StationRealm> stationsList) {
        // Delegates to the two-argument form with "DISTANCE".
        sortStations(stationsList, "DISTANCE");
    }

    /**
     * Sorts the list in place; "DISTANCE", "STATION" and "STATE" pick the comparator, matched
     * case-sensitively, and any other value falls back to distance. sortOrder must not be null,
     * since equals is called on it. Collections.sort is stable, so stations with equal keys keep
     * their prior order.
     */
    public static void sortStations(List<StationRealm> stationsList, String sortOrder) {
        if (sortOrder.equals("DISTANCE"))
            Collections.sort(stationsList, COMPARATOR);
        else if (sortOrder.equals("STATION"))
            Collections.sort(stationsList, COMPARATOR_BY_NAME);
        else if (sortOrder.equals("STATE"))
            Collections.sort(stationsList, COMPARATOR_BY_STATE);
        else
            Collections.sort(stationsList, COMPARATOR);

    }
}
