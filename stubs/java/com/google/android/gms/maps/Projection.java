// Stand-in for Google Play services' Projection (the maps library can't run here): a flat mapping
// between LatLng and pixels of the map view, 256 * 2^zoom pixels for 360 degrees on both axes,
// the camera target at the centre of the view; bearing and tilt are ignored.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    static final double PIXELS_PER_DEGREE_AT_ZOOM_0 = 256.0 / 360.0;

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    static double pixelsPerDegree(float zoom) {
        return PIXELS_PER_DEGREE_AT_ZOOM_0 * Math.pow(2, zoom);
    }

    public Point toScreenLocation(LatLng location) {
        double scale = pixelsPerDegree(camera.zoom);
        return new Point((int) Math.round(width / 2.0 + (location.longitude - camera.target.longitude) * scale),
                (int) Math.round(height / 2.0 - (location.latitude - camera.target.latitude) * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = pixelsPerDegree(camera.zoom);
        return new LatLng(camera.target.latitude - (point.y - height / 2.0) / scale,
                camera.target.longitude + (point.x - width / 2.0) / scale);
    }
}
