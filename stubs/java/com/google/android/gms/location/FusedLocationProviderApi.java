// Stand-in for Google Play services' FusedLocationProviderApi (the services can't run here). It
// hands on to Android's own LocationManager, so fixes given to it (as Robolectric's
// ShadowLocationManager does) reach the app:
// - getLastLocation: the newest last known fix of the gps, network and fused providers;
// - requestLocationUpdates: listens to the gps and network providers on the main looper, at the
//   request's interval, passing each fix on while the client stays connected.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location newest = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.FUSED_PROVIDER}) {
            if (manager.getAllProviders().contains(provider)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        }
        return newest;
    }

    /** A listener already registered gets the new request instead of its old one. */
    public synchronized void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
                                                    final LocationListener listener) {
        final LocationManager manager = locationManager(client);
        removeLocationUpdates(client, listener);
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (client.isConnected()) {
                    listener.onLocationChanged(location);
                } else {
                    removeLocationUpdates(manager, listener);
                }
            }
        };
        forwarders.put(listener, forwarder);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, request.interval, 0f, forwarder, Looper.getMainLooper());
            }
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        removeLocationUpdates(locationManager(client), listener);
    }

    private synchronized void removeLocationUpdates(LocationManager manager, LocationListener listener) {
        android.location.LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            manager.removeUpdates(forwarder);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        if (!client.hasConnectedApi(LocationServices.API)) {
            throw new IllegalStateException("GoogleApiClient is not connected with LocationServices.API");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
