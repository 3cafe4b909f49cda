// Stand-in for Google Play services' CameraUpdateFactory (the maps library can't run here). The
// moves are worked out with the stand-in's flat projection (see Projection).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                CameraPosition c = map.getCameraPosition();
                return new CameraPosition(target, c.zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                CameraPosition c = map.getCameraPosition();
                return new CameraPosition(target, zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                CameraPosition c = map.getCameraPosition();
                return new CameraPosition(c.target, zoom, c.tilt, c.bearing);
            }
        };
    }

    /** Moves the camera by the given pixels (positive y moves it south). */
    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                CameraPosition c = map.getCameraPosition();
                double scale = Projection.pixelsPerDegree(c.zoom);
                LatLng target = new LatLng(c.target.latitude - yPixel / scale, c.target.longitude + xPixel / scale);
                return new CameraPosition(target, c.zoom, c.tilt, c.bearing);
            }
        };
    }

    /** Centres the bounds and takes the largest zoom that fits them in the view less the padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                CameraPosition c = map.getCameraPosition();
                // A map view that is not laid out yet counts as 256 by 256 pixels here
                // (GoogleMap.width and height), whereas Google Play services throws for
                // newLatLngBounds before layout.
                double width = Math.max(1, map.width() - 2 * padding);
                double height = Math.max(1, map.height() - 2 * padding);
                double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
                double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
                double fit = Math.min(width / (lngSpan * Projection.PIXELS_PER_DEGREE_AT_ZOOM_0),
                        height / (latSpan * Projection.PIXELS_PER_DEGREE_AT_ZOOM_0));
                LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                        (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
                return new CameraPosition(center, (float) (Math.log(fit) / Math.log(2)), c.tilt, c.bearing);
            }
        };
    }
}
