// Stand-in for Google Play services' Polyline (the maps library can't run here): a line kept by
// the stand-in GoogleMap, which lists it in getPolylines() until remove().
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<Polyline> owner;
    private List<LatLng> points;
    private final float width;
    private final int color;

    /** Made by GoogleMap.addPolyline; owner is the map's list of lines. */
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.owner = owner;
        this.points = new ArrayList<>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
    }

    /** A copy: changing it changes the line only when given back to setPoints. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public void remove() {
        owner.remove(this);
    }
}
