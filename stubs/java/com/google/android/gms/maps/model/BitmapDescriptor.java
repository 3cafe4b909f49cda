// Stand-in for Google Play services' BitmapDescriptor (the maps library can't run here): names the
// drawable a marker is drawn with. Two descriptors of one resource are equal, so a test can compare
// a marker's icon with BitmapDescriptorFactory.fromResource(R.drawable.x).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** For the stand-in GoogleMap, which draws the drawable. */
    public int getResourceId() {
        return resourceId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BitmapDescriptor && ((BitmapDescriptor) o).resourceId == resourceId;
    }

    @Override
    public int hashCode() {
        return resourceId;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor{resource=0x" + Integer.toHexString(resourceId) + "}";
    }
}
