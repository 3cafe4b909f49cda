package com.jaltatia.ecobici.model;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.fragment.app.FragmentActivity;

/**
 * Keeps the distances of the adapter's stations or transports current on each location update,
 * sorted by searchType through DistanceController. onBind returns null, so the class cannot be
 * bound as a service.
 */
public class StationsGPSController extends Service implements LocationListener {
    private Object mAdapter;
    private final DistanceController distanceController;

    private final Context mContext;

    // flag for GPS status
    boolean isGPSEnabled = false;

    // flag for network status
    boolean isNetworkEnabled = false;

    // flag for GPS status
    boolean canGetLocation = false;

    Location location; // location
    private double currentLat, currentLon;

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 5; // 5 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 3; // 3 seconds

    // Declaring a Location Manager
    protected LocationManager locationManager;

    /**
     * searchType is "DISTANCE", "STATION" or "STATE"; null sorts by distance.
     */
    public StationsGPSController(FragmentActivity activity, Object adapter, String searchType) {
        this.mContext = activity;
        this.mAdapter = adapter;
        this.distanceController = new DistanceController(searchType);
        getLocation();

        if (canGetLocation) {
            distanceController.updateDistance(mAdapter, currentLat, currentLon);
        }
    }

    public StationsGPSController(FragmentActivity activity, Object adapter) {
        this(activity, adapter, null);
    }

    /**
     * Registers this listener with the enabled providers and seeds currentLat and currentLon from
     * the last known fix. Without a fix they stay 0.0 until onLocationChanged.
     */
    private void getLocation() {
        try {
            locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);

            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (isGPSEnabled || isNetworkEnabled) {
                this.canGetLocation = true;
                // First get location from Network Provider
                if (isNetworkEnabled) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        currentLat = location.getLatitude();
                        currentLon = location.getLongitude();
                    }
                }
                // GPS is used only when the network provider gave no last known location.
                if (isGPSEnabled && location == null) {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location != null) {
                        currentLat = location.getLatitude();
                        currentLon = location.getLongitude();
                    }
                }
            }
        } catch (Exception e) {
            // Failures such as a SecurityException without location permission are only printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLat = location.getLatitude();
        currentLon = location.getLongitude();

        distanceController.updateDistance(mAdapter, currentLat, currentLon);
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public DistanceController getDistanceController() {
        return distanceController;
    }

    public double getCurrentLat() {
        return currentLat;
    }

    public double getCurrentLon() {
        return currentLon;
    }

    public Object getmAdapter() {
        return mAdapter;
    }
}
