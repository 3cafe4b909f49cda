/*
 * Holds aggregate figures for a set of routes as a Realm object: distance as a double, route count
 * as a long, and calories, time and coSaved as preformatted Strings that cannot be added to
 * directly.
 */
package com.jaltatia.ecobici.modelrealm;

import io.realm.RealmObject;

public class RouteTotalRealm extends RealmObject {

    /**
     * Distinct int codes 1, 2 and 3 naming a kind of total; this class neither stores nor reads
     * them, so no field of an object records which kind it holds.
     */
    public static final int TOTAL_ROUTES_ALL = 1;
    public static final int TOTAL_ROUTES_WEEK = 2;
    public static final int TOTAL_ROUTES_MONTH = 3;

    private double totalDistance;
    private long totalRoutes;
    private String totalCalories;
    private String totalTime;
    private String totalCOSaved;

    public RouteTotalRealm() {
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public long getTotalRoutes() {
        return totalRoutes;
    }

    public void setTotalRoutes(long totalRoutes) {
        this.totalRoutes = totalRoutes;
    }

    public String getTotalCalories() {
        return totalCalories;
    }

    public void setTotalCalories(String totalCalories) {
        this.totalCalories = totalCalories;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public String getTotalCOSaved() {
        return totalCOSaved;
    }

    public void setTotalCOSaved(String totalCOSaved) {
        this.totalCOSaved = totalCOSaved;
    }
}
