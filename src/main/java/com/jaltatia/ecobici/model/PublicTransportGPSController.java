/*
 * Keeps a list of public-transport items sorted by distance from the device's position and shows
 * it in a ListView. The constructor reads a starting position through getLocation, which registers
 * this object for location updates from the network provider and, when the network gave no fix,
 * from GPS. If either provider is enabled, the constructor measures and sorts the given items and
 * installs a new adapter. Each onLocationChanged then updates the current coordinates, measures
 * and sorts the same list in place again, and installs another new adapter. Although it extends
 * Service, it is built directly with an activity as its context. stopUsingGPS ends the updates and
 * enableGPS starts them again.
 */
package com.jaltatia.ecobici.model;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.jaltatia.ecobici.adapter.PublicTransportArrayAdapter;
import com.jaltatia.ecobici.modelrealm.PublicTransportRealm;

import java.util.ArrayList;
import java.util.List;

public class PublicTransportGPSController extends Service implements LocationListener {
    /**
     * The items being measured. The constructor assigns them only after getLocation, and they must
     * be non-null before onLocationChanged or getDistances runs, since both iterate them.
     */
    private ArrayList<PublicTransportRealm> mPublicTransports;
    private PublicTransportArrayAdapter mAdapter;
    private final ListView listView;

    private final Context mContext;

    // flag for GPS status
    boolean isGPSEnabled = false;

    // flag for network status
    boolean isNetworkEnabled = false;

    // flag for GPS status
    boolean canGetLocation = false;

    /**
     * Last-known fix read during getLocation. The network fix is read first, and once one is found
     * the GPS provider is not consulted.
     */
    Location location; // location
    /**
     * Reference point for measuring. It stays 0.0 until a fix arrives, so with a provider enabled
     * but no fix the items are measured from latitude 0, longitude 0.
     */
    private double currentLat, currentLon;
    /**
     * Holds only the most recent item's distance during a pass.
     */
    private float distanceBetweenPoints;

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 5; // 5 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 3; // 3 seconds

    // Declaring a Location Manager
    protected LocationManager locationManager;

    /**
     * The passed adapter is kept in mAdapter, while the list gets a fresh adapter built over
     * mTransport.
     */
    public PublicTransportGPSController(FragmentActivity activity,
                                        ListView listView,
                                        PublicTransportArrayAdapter publicTransportArrayAdapter,
                                        ArrayList<PublicTransportRealm> mTransport) {
        this.mContext = activity;
        this.listView = listView;
        this.mAdapter = publicTransportArrayAdapter;
        mPublicTransports = null;
        getLocation();

        this.mPublicTransports = mTransport;

        // canGetLocation becomes true as soon as either provider is enabled, even when no
        // last-known fix exists.
        if(canGetLocation()) {
            getDistances();
            PublicTransportArrayAdapter adapter = new PublicTransportArrayAdapter(mContext,
                        android.R.id.list, mPublicTransports);
            adapter.setNotifyOnChange(false);
            this.listView.setAdapter(adapter);   //Update de List
        }
    }

    public Location getLocation() {
        try {
            locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With neither provider enabled, no updates are requested and canGetLocation is left
            // as it was.
            if (!isGPSEnabled && !isNetworkEnabled) {
                // no network provider is enabled
            } else {
                this.canGetLocation = true;
                // First get location from Network Provider
                if (isNetworkEnabled) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            currentLat = location.getLatitude();
                            currentLon = location.getLongitude();
                        }
                    }
                }
                // if GPS Enabled get lat/long using GPS Services
                if (isGPSEnabled) {

                    // GPS updates are requested only when the network gave no last-known fix. With
                    // both providers enabled and a network fix available, only network updates are
                    // registered.
                    if (location == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location != null) {
                                currentLat = location.getLatitude();
                                currentLon = location.getLongitude();
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Failures such as a SecurityException without location permission are printed and
            // clear canGetLocation. The location found so far, possibly null, is still returned.
            this.canGetLocation = false;
            e.printStackTrace();
        }
        return location;
    }

    /**
     * Stop using GPS listener Calling this function will stop using GPS in your app
     * */
    public void stopUsingGPS(){
        // removeUpdates with this listener stops updates from every provider it was registered on.
        if(locationManager != null){
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Registers with one provider only: network if the last getLocation found it enabled,
     * otherwise GPS. Nothing happens before getLocation has set locationManager.
     */
    public void enableGPS() {
        if(locationManager != null) {
            if (isNetworkEnabled) {
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

            }else if (isGPSEnabled) {
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            }
        }
    }

    /**
     * Function to check GPS/wifi enabled
     * @return boolean
     * */
    public boolean canGetLocation() {
        return this.canGetLocation;
    }


    /**
     * Function to show settings alert dialog
     * On pressing Settings button will lauch Settings Options
     * */
    public void showSettingsAlert(){
        // The Settings button opens the system location settings screen through the activity
        // context, and Cancel just dismisses the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

        // Setting Dialog Title
        alertDialog.setTitle("GPS is settings");

        // Setting Dialog Message
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(intent);
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }


    @Override
    public void onLocationChanged(Location location) {
        String latS = Double.toString( location.getLatitude() );
        String longS = Double.toString( location.getLongitude() );
        // The new fix becomes the reference point for measuring again below.
        currentLat = location.getLatitude();
        currentLon = location.getLongitude();

        getDistances();

        // On each fix, mAdapter is replaced by a new adapter over the freshly sorted list instead
        // of refreshing the existing one.
        mAdapter = new PublicTransportArrayAdapter(mContext,
                android.R.id.list, mPublicTransports);
        mAdapter.setNotifyOnChange(false);
        listView.setAdapter(mAdapter);   //Update de List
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
        // Returning null means no client can bind to this service.
        return null;
    }

    private void getDistances() {
        // Measures from the current position to each item in meters and stores the value on the
        // item, then sorts the whole list.
        for(int index = 0; index < mPublicTransports.size(); index++) {
            distanceBetweenPoints = calculateDistance(currentLat, currentLon,
                                     mPublicTransports.get(index).getLatitude(),
                                     mPublicTransports.get(index).getLongitude());
            mPublicTransports.get(index).setDistanceTo(distanceBetweenPoints);
        }

        sortDistance(mPublicTransports);
    }

    /**
     * Runs the same pass as the private overload, but on the caller's list, which is updated in
     * place and returned.
     */
    public ArrayList<PublicTransportRealm> getDistances(ArrayList <PublicTransportRealm> listToAdapt) {
        for(int index = 0; index < listToAdapt.size(); index++) {
            distanceBetweenPoints = calculateDistance(currentLat, currentLon,
                    listToAdapt.get(index).getLatitude(),
                    listToAdapt.get(index).getLongitude());
            listToAdapt.get(index).setDistanceTo(distanceBetweenPoints);
        }

        sortDistance(listToAdapt);

        return listToAdapt;
    }

    /**
     * Unlike DistanceController's version, zero coordinates are measured normally. The result is
     * in meters from the first point to the second.
     */
    public float calculateDistance(double sLatitude, double sLongitude,
                                  double latitude, double longitude) {
        float result[] = new float[1];


        Location.distanceBetween(sLatitude, sLongitude, latitude, longitude, result);

        return result[0];
    }

    public void sortDistance (List<PublicTransportRealm> transport) {
        try {
            PublicTransportRealm.sortPublicTransport(transport);

        } catch (Exception e) {
            // A failed sort is logged under the tag "sortDistance" and not rethrown.
            Log.e("sortDistance", "Unable to Sort PublicTransports: " + e);
        }
    }


}
