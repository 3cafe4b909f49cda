/*
 * Realm model for one bike lane, written through setters and read back for drawing. distanceTo
 * holds a distance that setDistanceTo stores with the lane.
 */
package com.jaltatia.ecobici.modelrealm;

import io.realm.RealmObject;

/**
 * One bike lane stored by Realm: its name, colour, width and encoded path.
 */
public class BikeLineRealm extends RealmObject {

    private int id;
    private String name;
    private String color;
    private String path;
    private double width;
    /**
     * On a managed object, setDistanceTo writes to Realm like any other setter and needs an open
     * write transaction.
     */
    private double distanceTo;

    /**
     * Realm requires a public no-argument constructor.
     */
    public BikeLineRealm() {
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
}
