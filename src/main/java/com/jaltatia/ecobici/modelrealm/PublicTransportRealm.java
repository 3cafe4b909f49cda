/*
 * Holds one public transport entry as a Realm record, with a getter and setter for each field
 * except id, which can only be set. The static comparator reads only distanceTo, so callers set
 * the distance on each entry before sortPublicTransport reorders the list.
 */
package com.jaltatia.ecobici.modelrealm;

import io.realm.RealmObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A public transport entry stored by Realm: a point (name, icon, latitude, longitude) or a line
 * (name, color, width, path). type tells the kinds apart, for example "STATION" or "LINE".
 */
public class PublicTransportRealm extends RealmObject {

    /**
     * Ascending by distanceTo, so the nearest entry comes first.
     */
    private static Comparator<PublicTransportRealm> COMPARATOR = new Comparator<PublicTransportRealm>() {
        @Override
        public int compare(PublicTransportRealm lhs, PublicTransportRealm rhs) {
            // Double.compare gives a negative value when lhs is nearer: distances 80.0 and 120.5
            // return below zero, so the 80.0 entry is placed first.
            return Double.compare(lhs.getDistanceTo(), rhs.getDistanceTo());
        }
    };
    private int id;
    private String name;
    private String icon;
    private String type;
    private String color;
    private String path;
    private double latitude;
    private double longitude;
    private double width;
    /**
     * Not computed from latitude and longitude here; it holds what setDistanceTo last stored, 0.0
     * on a new entry, so unset entries compare as equal and sort ahead of any positive distance.
     */
    private double distanceTo;

    public PublicTransportRealm() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getDistanceTo() {
        return distanceTo;
    }

    public void setDistanceTo(double distanceTo) {
        this.distanceTo = distanceTo;
    }

    /**
     * Sorts the list in place by distance.
     */
    public static void sortPublicTransport(List<PublicTransportRealm> transportList) {
        // Collections.sort is stable, so entries at equal distance keep their order; the list must
        // allow set, or the sort throws.
        Collections.sort(transportList, COMPARATOR);
    }
}
