package com.jaltatia.ecobici.services.route;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;

import com.jaltatia.ecobici.MainActivity;
import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.services.route.controller.RouteController;
import com.jaltatia.ecobici.services.route.controller.chrono.CustomChronometerController;
import com.jaltatia.ecobici.util.ConstantsMain;
import com.jaltatia.ecobici.util.ExceptionHandler;
import com.jaltatia.ecobici.util.UtilsMain;

/**
 * A bound and started service that is promoted to a foreground service when location updates have
 * been requested and all clients unbind.
 */
public class LocationUpdatesService extends Service{

    private static final String PACKAGE_NAME =
            "com.jaltatia.ecobici.service.route";
    private static final String TAG = LocationUpdatesService.class.getSimpleName();
    private static final String CHANNEL_ID = "channel_01";
    private static final String EXTRA_STARTED_FROM_NOTIFICATION = PACKAGE_NAME +
            ".started_from_notification";

    /**
     * The identifier for the notification displayed for the foreground service.
     */
    private static final int NOTIFICATION_ID = 12345678;

    private final IBinder mBinder = new LocalBinder();

    /**
     * Used to check whether the bound activity has really gone away and not unbound as part of an
     * orientation change. We create a foreground service notification only if the former takes
     * place.
     */
    private boolean mChangingConfiguration = false;

    private Handler mServiceHandler;

    private LocationManager locationManager;
    private LocationListener locationListener;

    private RouteController routeController;

    private Location location;

    private CustomChronometerController chronometerController;

    public LocationUpdatesService() {
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        // The handler runs on its own HandlerThread, off the main thread, and onDestroy clears its
        // queue and ends the thread.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        mServiceHandler = new Handler(handlerThread.getLooper());

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Android O requires a Notification Channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            // Create the channel for the notification
            NotificationChannel mChannel =
                    new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);

            // Set the Notification Channel for the Notification Manager.
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }
        // The listener is created once, so the same instance given to requestLocationUpdates can
        // later be removed in stopUsingGPS.
        locationListener = getLocationListener();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // Called when the service is started by calling startService(Intent)
        boolean startedFromNotification = intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION,
                false);
        // We got here because the user decided to remove location updates from the notification.
        if (startedFromNotification) {
            // This stops the chronometer, adds the end marker, removes location updates and stops
            // the service.
            stopRouteService();
            stopSelf();
        }
        // Tells the system to not try to recreate the service after it has been killed.
        return START_NOT_STICKY;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This is reset to false in onBind and onRebind, so it only affects an unbind that follows
        // a configuration change.
        mChangingConfiguration = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Called when a client binds with this service. The service should cease to be a
        // foreground service when that happens.
        Log.i(TAG, "onBind()");
        // Passing true also removes the foreground notification.
        stopForeground(true);
        mChangingConfiguration = false;
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        // Called when a client returns to the foreground and binds once again with this service.
        // The service should cease to be a foreground service when that happens.
        Log.i(TAG, "onRebind()");
        stopForeground(true);
        mChangingConfiguration = false;
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "Last client unbound from service");
        // Called when the last client unbinds from this service. If this method is called due
        // to a configuration change, we do nothing. Otherwise, we make this service a
        // foreground service.
        if (!mChangingConfiguration) {
            Log.d(TAG, "Starting foreground service");
            // Start the service in foreground.
            startForeground(NOTIFICATION_ID, getNotification());
        }
        return true; // Ensures onRebind() is called when a client re-binds.
    }

    @Override
    public void onDestroy() {
        Log.d("---MAPS", " destroy threads!!!!");
        // This drops every pending message and callback on the handler thread.
        mServiceHandler.removeCallbacksAndMessages(null);
        mServiceHandler.getLooper().quit();
    }

    /**
     * Makes a request for location updates. preparing the service to do location tracking
     */
    public boolean startRouteService(FragmentActivity fragmentActivity, RouteController.OnRouteLocationChangedListener onRouteLocationChangedListener) {
        // Order matters here. The controllers must exist before the chronometer starts.
        // setUpLocation must fill location before startRoute reads it. Exceptions inside
        // startRoute are caught there and do not reach the catch below.
        Log.d(TAG, "startRouteService");
        try {

            routeController = new RouteController(fragmentActivity, onRouteLocationChangedListener);
            chronometerController = new CustomChronometerController(this);

            chronometerController.initChrono();
            // Starting the service as well as binding it keeps it running after all clients
            // unbind. onStartCommand does nothing else unless the notification extra is set.
            startService(new Intent(getApplicationContext(), LocationUpdatesService.class));

            setUpLocation();
            routeController.startRoute(location);
            return true;
        }catch (Exception e){
            ExceptionHandler.printExceptionMessage(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e);
            Toast.makeText(this, "Service was NOT started. Please check LOG for more info. ", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Stops the route and removes location updates from the LocationManager.
     */
    public void stopRouteService() {
        Log.i(TAG, "Removing location updates");
        try {
            // If startRouteService never ran, both controllers are null and the exception is only
            // logged. The finally block still removes updates and stops the service.
            chronometerController.stopChrono();
            routeController.stopRoute(location);
        }catch (Exception e){
            ExceptionHandler.printExceptionMessage(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e);

        }finally {
            stopUsingGPS();
            stopSelf();
        }

    }

    public void setUpLocation() {
        Log.d(TAG, "setUpLocation");
        try {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            if (locationManager != null) {
                // The last GPS fix is tried first, then the network fix. location stays null if
                // neither provider has one.
                location = getLocationByProvider(locationManager, LocationManager.GPS_PROVIDER);
                if(location == null){
                    location = getLocationByProvider(locationManager, LocationManager.NETWORK_PROVIDER);
                }

            }
            Log.d(TAG, "Location acquired");
        }catch (Exception e){
            ExceptionHandler.printExceptionMessage(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e);
        }
    }

    private Location getLocationByProvider(LocationManager locationManager, String locationProvider) {
        // Updates are always requested from GPS_PROVIDER, at most every 1000 ms and 10 m.
        // locationProvider only chooses which last-known fix is returned.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, ConstantsMain.MIN_TIME_BW_UPDATES,ConstantsMain.MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
        return locationManager.getLastKnownLocation(locationProvider);
    }

    /**
     * Class used for the client Binder.  Since this service runs in the same process as its
     * clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {
        public LocationUpdatesService getService() {
            // Clients run in the same process and receive this instance directly.
            return LocationUpdatesService.this;
        }
    }


    public RouteController getRouteController() {
        return routeController;
    }

    public CustomChronometerController getChronometerController() {
        return chronometerController;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Returns the {@link NotificationCompat} used as part of the foreground service.
     */
    private Notification getNotification() {
        Intent intent = new Intent(this, LocationUpdatesService.class);

        intent.putExtra(EXTRA_STARTED_FROM_NOTIFICATION, true);

        // Tapping the notification opens MainActivity.
        PendingIntent pendingIntent = getActivityPendingIntent(this, MainActivity.class);

        // CHANNEL_ID must match the channel created in onCreate. setOngoing keeps the user from
        // swiping the notification away.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentText(getResources().getString(R.string.route_notification_service_body))
                .setContentTitle(UtilsMain.getApplicationName(this))
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_service_notification)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .build();
    }

    private PendingIntent getActivityPendingIntent(Service context, Class cls) {
        Intent intent = new Intent(context, cls);
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    private LocationListener getLocationListener(){
        return new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Log.d(TAG, "onLocationChanged");
                doOnLocationChanged(location);
            }

            @Override
            public void onProviderDisabled(String provider) {
                Log.d(TAG, "onProviderDisabled");
            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.d(TAG, "onProviderEnabled");
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.d(TAG, "onStatusChanged");
            }
        };
    }

    private void doOnLocationChanged(Location locationParam) {

        // The stored location is passed as the previous point before it is overwritten, so
        // distance is measured from the last fix. If there was no previous fix, the controller
        // logs the exception and drops this fix, but the fix still becomes the previous point for
        // the next update.
        routeController.doOnLocationChanged(locationParam, location);
        location = locationParam;
    }

    private void stopUsingGPS(){
        Log.d(TAG, "stopUsingGPS");
        // locationManager is null until setUpLocation has run.
        if (locationManager != null)
            locationManager.removeUpdates(locationListener);

    }
}
