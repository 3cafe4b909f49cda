/*
 * Holds one recorded route as a Realm object: its measured figures (distance, time, calories,
 * coSaved), speed values kept as text, the path, and several forms of its date. Every field is a
 * plain value with a getter and setter, with no checks and no derived values, so callers must fill
 * each field themselves before saving. Realm needs the public no-argument constructor to build
 * instances when reading.
 */
package com.jaltatia.ecobici.modelrealm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RouteRealm extends RealmObject {

    private String bikeType;
    private long routes;
    /**
     * Realm keeps one object per id value, so adding a route whose id is already stored fails
     * unless the write is done as an update.
     */
    @PrimaryKey
    private int id;
    private double distance;
    private long time;
    /**
     * Both speed values are Strings, so they hold already formatted text and cannot be summed or
     * compared numerically in a query.
     */
    private String speedAv;
    private String speedMax;
    private double calories;
    private double coSaved;
    private String date;
    private String day;
    /**
     * The whole path is kept in one String; nothing here checks or parses its format.
     */
    private String path;
    private int header;

    /**
     * timeStamp is a long next to the text date and day, and week, month and year are separate
     * ints, so each part can be filtered on by itself without parsing text; nothing here keeps
     * them in step, so whoever sets one must set the others.
     */
    private long timeStamp;
    private int week;
    private int month;
    private int year;
    private int favorite;
    private String favoriteName;

    public RouteRealm() {
    }

    public String getBikeType() {
        return bikeType;
    }

    public void setBikeType(String bikeType) {
        this.bikeType = bikeType;
    }

    public long getRoutes() {
        return routes;
    }

    public void setRoutes(long routes) {
        this.routes = routes;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getSpeedAv() {
        return speedAv;
    }

    public void setSpeedAv(String speedAv) {
        this.speedAv = speedAv;
    }

    public String getSpeedMax() {
        return speedMax;
    }

    public void setSpeedMax(String speedMax) {
        this.speedMax = speedMax;
    }

    public double getCalories() {
        return calories;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public double getCoSaved() {
        return coSaved;
    }

    public void setCoSaved(double coSaved) {
        this.coSaved = coSaved;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getHeader() {
        return header;
    }

    public void setHeader(int header) {
        this.header = header;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public String getFavoriteName() {
        return favoriteName;
    }

    public void setFavoriteName(String favoriteName) {
        this.favoriteName = favoriteName;
    }
}
