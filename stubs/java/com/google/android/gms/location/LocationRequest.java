// Stand-in for Google Play services' LocationRequest (the services can't run here). Only the
// interval is passed on to Android's LocationManager (see FusedLocationProviderApi); it has no
// counterpart for priority or fastest interval, so those have no effect.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    long interval = 60 * 60 * 1000;

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
