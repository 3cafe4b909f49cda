/*
 * Shows stations on a Google map as markers with bike and slot counts, refreshes their status on a
 * timer, and draws recorded rides and direction routes over the same map. On start it connects a
 * GoogleApiClient for fused location and binds LocationUpdatesService; once connected and
 * permitted, it reads the last known location, centres the camera and requests periodic updates.
 * The updateStations runnable is posted on a main-thread Handler from onResume and from the
 * broadcast receiver. It reloads station status when the refresh period has run out and then
 * redraws markers through TaskLoadAndMapStations. Ride recording goes through the bound service's
 * route and chronometer controllers, which call back into this fragment to extend polylines, place
 * start and end icons and pass distance and speed to popUpRoute. Several route methods dereference
 * mService, so they rely on the service connection having arrived first.
 */
package com.jaltatia.ecobici.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.model.PopUpRoute;
import com.jaltatia.ecobici.modelrealm.StationRealm;
import com.jaltatia.ecobici.realmdb.RealmDBStations;
import com.jaltatia.ecobici.services.route.LocationUpdatesService;
import com.jaltatia.ecobici.services.route.controller.RouteController;
import com.jaltatia.ecobici.task.TaskLoadStationsAndStatus;
import com.jaltatia.ecobici.util.ExceptionHandler;
import com.jaltatia.ecobici.util.FlavourDialogUtils;
import com.jaltatia.ecobici.util.GMapV2Direction;
import com.jaltatia.ecobici.util.SettingsPreferences;
import com.jaltatia.ecobici.util.SharedPreferencesUtils;
import com.jaltatia.ecobici.util.Utils;
import com.jaltatia.ecobici.util.UtilsMain;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own GoogleApiClient callback and fused LocationListener, so connection
 * results and location fixes arrive here. The camera is moved from onConnected's one-time
 * last-location read, not from the periodic fixes.
 */
public class MapFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    // Constants
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    /**
     * Request code shared by the Play services error dialog and startResolutionForResult;
     * onActivityResult reconnects only when a result with this code comes back RESULT_OK.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    private static final String TAG = MapFragment.class.getName();

    /**
     * These are static, so the last known position and the camera target outlive a single fragment
     * instance. centerMap writes CENTER_LOCATION and animateCamera reads it.
     */
    protected static LatLng CENTER_LOCATION, myPosition;

    // Views
    protected View mapView;
    /**
     * Handed to TaskLoadStationsAndStatus; updateStations and the broadcast receiver hide it, and
     * both check it for null first.
     */
    protected ProgressBar spinnerRefreshInfo;
    /**
     * Created once in onActivityCreated and kept when the view is rebuilt; it shows the ride
     * chronometer, distance and speed.
     */
    protected PopUpRoute popUpRoute;

    // Fragments
    protected SupportMapFragment mapFragment;

    // Maps
    protected GoogleMap map;

    // Data
    protected ArrayList<StationRealm> listStations;
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Station markers currently on the map. TaskLoadAndMapStations removes and clears them before
     * adding a fresh set, so each redraw replaces the previous markers instead of stacking them.
     */
    protected ArrayList<Marker> markerStations = new ArrayList<>();
    /**
     * Kept from onCreateOptionsMenu so route code can toggle the clear_routes item; it is null
     * until the menu has been created.
     */
    protected Menu menuItems;
    /**
     * Title of the station whose info window should open after a redraw; the empty string means
     * none. onActivityCreated may overwrite it from the nameMarker argument.
     */
    protected String tappedMarkerTitle = "";
    /**
     * Passed to Utils.selectIcon to choose marker icons; the two filter buttons set it to BIKE or
     * SLOT and then trigger a redraw.
     */
    protected String imageFilter = "BIKE";
    private ImageView recButton;
    private ImageView stopButton;
    private ImageView showSlotsButton;
    private ImageView showBikesButton;
    /**
     * Set by prepareRouteDrawing and cleared by stopRoute. While it is true, clear_routes is
     * disabled and onResume tries to rebuild the route.
     */
    protected boolean isRecording = false;
    /**
     * Read and reset by the broadcast receiver, so the spinner is hidden on one broadcast only.
     */
    protected boolean stopSpinner = false;
    /**
     * refreshTime is the refresh period in milliseconds, read from settings and used as the repost
     * delay of updateStations. timeToRefresh is what remains of that period since the stored
     * refresh, and a negative value triggers a status reload.
     */
    protected long refreshTime, timeToRefresh = 0;
    /**
     * Set and cleared only by mServiceConnection; it is null before the bind completes and after
     * the connection is lost.
     */
    protected LocationUpdatesService mService = null;
    /**
     * The single directions polyline on screen; GetDirectionsAsyncTask removes it before adding
     * the next one.
     */
    private Polyline newPolyline;
    /**
     * Created in onResume and set to null in onPause; updateStations reposts itself on it.
     */
    protected Handler handler;
    private LocationRequest mLocationRequest;
    /**
     * The fused request asks for a fix about once a minute (60 * 1000 ms) and accepts fixes no
     * more often than every 5000 ms.
     */
    private long UPDATE_INTERVAL = 60 * 1000, FASTEST_INTERVAL = 5000; /* 5 secs */
    /**
     * forceRefresh makes the next updateStations run reload status whatever timeToRefresh holds,
     * and the run resets it. shouldCenterMap gates only the camera moves in updateCurrentLocation.
     */
    boolean forceRefresh = false, shouldCenterMap = true;
    protected PlacesClient placesClient;

    /**
     * The client is built here, before onStart calls connectClient, so every connect attempt finds
     * mGoogleApiClient already set.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpGoogleAPIClient();
    }

    /**
     * The layout is inflated only once per instance and mapView is reused afterwards, but a new
     * SupportMapFragment is committed into R.id.map on each call. On a fresh start the map
     * fragment is retained across configuration changes. On restore, timeToRefresh is recomputed
     * from the stored refresh timestamp.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        getActivity().setTitle(getResources().getString(R.string.map_title));
        if (mapView == null) {
            mapView = inflater.inflate(R.layout.main_map, container, false);
            initButtonMap(mapView);
        }
        // Get time to refresh on map
        refreshTime = SettingsPreferences.getRefreshTime(getContext());
        mapFragment = SupportMapFragment.newInstance();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.map, mapFragment);
        transaction.commit();
        if (savedInstanceState == null) {
            mapFragment.setRetainInstance(true);
        } else {
            updateTimeToRefresh();
        }
        return mapView;
    }

    /**
     * Turns on the my-location layer only when the map exists, the fragment is attached and fine
     * location is granted; otherwise it does nothing, so it can be called before the map is ready.
     */
    void enableMyLocation() {
        Log.d(TAG, "getMyLocation");
        if (map != null && getActivity() != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
    }

    /**
     * Registers this fragment for both connection callbacks. The connection itself is made later,
     * from onStart and after permission or resolution results.
     */
    private void setUpGoogleAPIClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * Wires the slot and bike filter buttons. Each button swaps both button images, stores the
     * filter and redraws markers from the local database without a network reload. recButton and
     * stopButton are only looked up here.
     */
    private void initButtonMap(View v) {
        Log.d(TAG, "initButtonMap");
        recButton = v.findViewById(R.id.route_rec);
        showSlotsButton = v.findViewById(R.id.show_slots);
        showSlotsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBikesButton.setImageDrawable(getResources().getDrawable(R.drawable.show_bikes_off));
                showSlotsButton.setImageDrawable(getResources().getDrawable(R.drawable.show_slots_on));
                imageFilter = "SLOT";
                new TaskLoadAndMapStations(getActivity()).execute();
            }
        });
        showBikesButton = v.findViewById(R.id.show_bicycles);
        showBikesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBikesButton.setImageDrawable(getResources().getDrawable(R.drawable.show_bikes_on));
                showSlotsButton.setImageDrawable(getResources().getDrawable(R.drawable.show_slots_off));
                imageFilter = "BIKE";
                new TaskLoadAndMapStations(getActivity()).execute();
            }
        });
        stopButton = v.findViewById(R.id.route_stop);
    }

    /**
     * A fresh Handler is made on each resume because onPause discards the old one. updateStations
     * is posted at once, so markers and any stale status load immediately and the periodic cycle
     * restarts.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        handler = new Handler();
        handler.removeCallbacksAndMessages(null);
        Log.d("MAPS**", "MapFragment onResume update stations");
        handler.removeCallbacks(updateStations);
        handler.post(updateStations);
        // Runs only when a ride was in progress. recreateRouteIfNeeded also requires the service
        // to be running and bound.
        if (isRecording) {
            recreateRouteIfNeeded();
        }
    }

    protected void setTappedMarker(String name) {
        tappedMarkerTitle = name;
    }

    protected String getTappedMarker() {
        return tappedMarkerTitle;
    }

    /**
     * Starts recording through the bound service and passes a listener that draws into this map.
     * The stop button and the chronometer link are set up only if the service reports that the
     * start succeeded. mService must already be bound.
     */
    protected void drawRoute(View v) {
        Log.d(TAG, "drawRoute");
        if (mService.startRouteService(getActivity(), getOnRouteLocationChangedListener())) {
            popUpRoute.setOnTimeChangeListener(mService.getChronometerController().getOnTimeChangeListener());
            popUpRoute.setOnChronometerTickListener();
            recButton = v.findViewById(R.id.route_rec);
            stopButton.setVisibility(View.VISIBLE);
            recButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The order matters. The service stops first, then the chronometer and buttons reset, and then
     * the save dialog reads the service's final chronometer time and route list. Any exception is
     * only logged, and isRecording then stays true.
     */
    protected void stopRoute() {
        Log.d(TAG, "stopRoute");
        try {
            mService.stopRouteService();
            hideAndStopRoute();
            saveRoute();
            isRecording = false;
        } catch (Exception e) {
            // The anonymous class's enclosing method supplies this method's name for the log
            // message.
            ExceptionHandler.printExceptionMessage(this.getClass().getSimpleName(), new Object() {
            }.getClass().getEnclosingMethod().getName(), e);
        }
    }

    /**
     * Detaches the chronometer listener before stopping the chronometer, then restores the record
     * button; the service is not touched.
     */
    protected void hideAndStopRoute() {
        popUpRoute.removeOnTimeChangeListener();
        popUpRoute.stopChrono();
        recButton.setBackgroundResource(R.drawable.ic_rec);
        stopButton.setVisibility(View.INVISIBLE);
        recButton.setVisibility(View.VISIBLE);
    }

    /**
     * Adapter through which the route controller draws on this fragment: each callback forwards to
     * a private drawing method or to popUpRoute. A new instance is created on every call, both
     * from drawRoute and when the service connects.
     */
    private RouteController.OnRouteLocationChangedListener getOnRouteLocationChangedListener() {
        return new RouteController.OnRouteLocationChangedListener() {
            @Override
            public Polyline drawPolyline(Polyline polyline, double lat, double lon) {
                return MapFragment.this.drawRoutePolyline(polyline, lat, lon);
            }

            @Override
            public void centerMap(Location startLocation) {
                // Reads the map field at callback time, not at the time the listener was created.
                MapFragment.this.centerRouteMap(startLocation, map);
            }

            @Override
            public Polyline addInitialPolyline(double lat, double lon) {
                return MapFragment.this.addInitialRoutePolyline(lat, lon);
            }

            @Override
            public Marker addPolylineIcon(int mode, double lat, double lon) {
                return MapFragment.this.addRoutePolylineIcon(mode, lat, lon);
            }

            @Override
            public void drawDistance(float distance) {
                popUpRoute.drawDistance(distance);
            }

            @Override
            public void drawSpeed(float speed) {
                popUpRoute.drawSpeed(speed);
            }
        };
    }

    /**
     * The chronometer time is read first, so the dialog carries the ride's duration. The dialog is
     * offered only when the service has a location and a route list.
     */
    public void saveRoute() {
        long chronoTime = mService.getChronometerController().getChronometerTime();
        if (mService.getLocation() != null && mService.getRouteController().getRouteList() != null) {
            FlavourDialogUtils.saveRouteDialog(
                    getActivity().getResources().getString(R.string.save_route),
                    getActivity().getResources().getString(R.string.want_to_save_route),
                    R.string.ok,
                    R.string.cancel,
                    chronoTime)
                    .show(getActivity().getSupportFragmentManager(), "save route dialog");
        }
    }

    /**
     * Starts a ride's polyline with its first point, 8 screen pixels wide; drawRoutePolyline
     * appends the later points. map must already be set.
     */
    private Polyline addInitialRoutePolyline(double lat, double lon) {
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.add(new LatLng(lat, lon))
                .width(8)
                .color(getResources().getColor(R.color.purple_poyline));
        return map.addPolyline(polylineOptions);
    }

    /**
     * Persists the route with the given duration through the route controller, then offers the
     * route detail dialog. Nothing happens when the service has no location.
     */
    public void saveRoutePressed(long chronoTime) {
        Log.d(TAG, "Before saving");
        if (mService.getLocation() != null) {
            mService.getRouteController().saveRoute(chronoTime, getActivity());
            Log.d(TAG, "Added to route list");
            FlavourDialogUtils.routeDetailDialog(
                    getActivity().getResources().getString(R.string.route_detail),
                    getActivity().getResources().getString(R.string.see_route_detail),
                    R.string.ok,
                    R.string.cancel)
                    .show(getActivity().getSupportFragmentManager(), "route detail dialog");
        }
    }

    /**
     * getPoints returns a snapshot of the vertices, so a point is appended by copying the list,
     * adding one point and setting the list back. The cost grows with route length: the nth fix
     * rewrites n points.
     */
    private Polyline drawRoutePolyline(Polyline polyline, double lat, double lon) {
        List<LatLng> points = polyline.getPoints();
        points.add(new LatLng(lat, lon));
        polyline.setPoints(points);
        return polyline;
    }

    /**
     * Animates to the start location at zoom 17. A null location or map is caught and logged.
     */
    private void centerRouteMap(Location startLocation, GoogleMap map) {
        Log.d(TAG, "centerMap");
        try {
            // update camera on map
            map.animateCamera(CameraUpdateFactory.newCameraPosition(
                            new CameraPosition.Builder()
                                    .target(new LatLng(startLocation.getLatitude(), startLocation.getLongitude()))
                                    .zoom(17)      // Sets the zoom
                                    .build())
            );
        } catch (Exception e) {
            ExceptionHandler.printExceptionMessage(this.getClass().getSimpleName(), new Object() {
            }.getClass().getEnclosingMethod().getName(), e);
        }
    }

    /**
     * mode chooses the start or end drawable; any other mode leaves icon null, which gives the
     * default marker. The marker click listener is replaced on each call with one that hides the
     * info window and returns true. That consumes the click, so no default info window or camera
     * move happens, for every marker on the map including station markers. Returns null when
     * adding fails.
     */
    private Marker addRoutePolylineIcon(int mode, double latitude, double longitude) {
        Log.d(TAG, "addPolylineIcon");
        BitmapDescriptor icon = null;
        try {
            if (mode == RouteController.ROUTE_MARKER_START) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_start);
            } else if (mode == RouteController.ROUTE_MARKER_END) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_end);
            }
            Marker marker = map.addMarker(new MarkerOptions()
                    .position(new LatLng(latitude, longitude))
                    .icon(icon)
                    .title(getActivity().getResources().getString(R.string.tours)));
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                @Override
                public boolean onMarkerClick(Marker marker) {
                    marker.hideInfoWindow();
                    return true;
                }
            });
            return marker;
        } catch (Exception e) {
            ExceptionHandler.printExceptionMessage(this.getClass().getSimpleName(), new Object() {
            }.getClass().getEnclosingMethod().getName(), e);
        }
        return null;
    }



    /**
     * Hands loading of the route map screen to the route controller and retitles the activity.
     */
    public void showRouteDetailPressed() {
        mService.getRouteController().loadRouteMap(getActivity().getSupportFragmentManager());
        getActivity().setTitle(getResources().getString(R.string.route_detail));
    }

    /**
     * Sets up the UI for a ride in progress: clears the previous ride's drawing, sets the
     * recording flag, disables clear_routes, initialises the popup and chronometer, and shows the
     * stop button. The chronometer listener is linked only when the service already has a
     * chronometer controller.
     */
    protected void prepareRouteDrawing() {
        clearRoutes();
        isRecording = true;
        if (menuItems != null) {
            menuItems.findItem(R.id.clear_routes).setEnabled(false);
        }
        popupInit();
        stopButton.setVisibility(View.VISIBLE);
        recButton.setVisibility(View.INVISIBLE);
        if(mService.getChronometerController() != null) {
            popUpRoute.setOnTimeChangeListener(mService.getChronometerController().getOnTimeChangeListener());
            popUpRoute.setOnChronometerTickListener();
        }
    }

    /**
     * Removes the route controller's polylines and start/end markers from the map and empties the
     * controller's own lists. It does nothing until the service and its route controller exist.
     */
    protected void clearRoutes() {
        if (mService != null && mService.getRouteController() != null) {
            removePolylines(mService.getRouteController().getPolylineRoutes());
            removeMarkers(mService.getRouteController().getMarkerInitEndRoutes());
        }
    }

    /**
     * Ignored until the service and its route controller exist.
     */
    protected void setBikeType(String bikeType) {
        if (mService != null && mService.getRouteController() != null) {
            mService.getRouteController().setBikeType(bikeType);
        }
    }

    /**
     * Removes each marker from the map and then clears the caller's list in place, so the same
     * list can be refilled; null or empty lists are left alone. An exception partway through is
     * logged and leaves the list uncleared.
     */
    protected void removeMarkers(ArrayList<Marker> markersToRemove) {
        Log.d(TAG, "removeMarkers");
        try {
            if (markersToRemove != null && !markersToRemove.isEmpty()) {
                for (Marker marker : markersToRemove) {
                    marker.remove();
                }
                markersToRemove.clear();
            }
        } catch (Exception e) {
            ExceptionHandler.printExceptionMessage(this.getClass().getSimpleName(), new Object() {
            }.getClass().getEnclosingMethod().getName(), e);
        }
    }

    /**
     * Same contract as removeMarkers, applied to polylines.
     */
    protected void removePolylines(ArrayList<Polyline> polylines) {
        try {
            if (polylines != null && !polylines.isEmpty()) {
                for (Polyline polyline : polylines) {
                    polyline.remove();
                }
                polylines.clear();
            }
        } catch (Exception e) {
            ExceptionHandler.printExceptionMessage(this.getClass().getSimpleName(), new Object() {
            }.getClass().getEnclosingMethod().getName(), e);
        }

    }

    /**
     * Attaches the popup to mapView and resets its chronometer; popUpRoute must exist, which
     * onActivityCreated ensures.
     */
    protected void popupInit() {
        Log.d(TAG, "popupInit");
        popUpRoute.init(mapView);
        popUpRoute.initChrono();
    }

    /**
     * Keeps the menu so route code can enable or disable clear_routes outside
     * onPrepareOptionsMenu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.main_map, menu);
        menuItems = menu;
    }

    /**
     * Runs before each menu display, so clear_routes follows isRecording even when no direct
     * toggle was made.
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu");
        final MenuItem item = menu.findItem(R.id.clear_routes);
        if (isRecording) {
            item.setEnabled(false);
        } else {
            item.setEnabled(true);
        }
    }

    /**
     * The client connects and the service binds on start. onStop undoes both, unbinding whenever
     * the bind was requested, even if its connection has not arrived yet.
     */
    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        connectClient();
        mBound = getActivity().bindService(new Intent(getActivity(), LocationUpdatesService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * With BIND_AUTO_CREATE, a service that was only bound and never started ends when its last
     * client unbinds. recreateRouteIfNeeded therefore checks whether it is still running.
     */
    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        if (mBound) {
            getActivity().unbindService(mServiceConnection);
            mBound = false;
        }
        super.onStop();
    }

    /**
     * popUpRoute is created only once per instance, so a rebuilt view keeps the chronometer state.
     * A nameMarker argument selects the station whose info window TaskLoadAndMapStations opens.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        Context ctx = getActivity().getBaseContext();
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (popUpRoute == null) {
            popUpRoute = new PopUpRoute(inflater, getActivity());
            Log.d(TAG, "onActivityCreated: Initialize popUpRoute");
        } else {
            Log.d(TAG, "onActivityCreated: popUpRoute already initialized due to screen orientation changes");
        }
        if (getArguments() != null) {
            tappedMarkerTitle = getArguments().getString("nameMarker");
        }
    }

    /**
     * Only the Play services resolution request is handled. After the user resolves the problem,
     * the client connects again; other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "onActivityResult");
        // Decide what to do based on the original request code
        switch (requestCode) {
            case CONNECTION_FAILURE_RESOLUTION_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    mGoogleApiClient.connect();
                }
                break;
        }
    }

    /**
     * Stops the refresh cycle by dropping every pending callback and then the handler itself.
     * Fused updates are removed before disconnecting, because removeLocationUpdates needs a
     * connected client. onResume builds a new handler and onStart reconnects.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Connects only when Play services is usable; otherwise the availability check has already
     * shown its error dialog and the client stays disconnected.
     */
    protected void connectClient() {
        Log.d(TAG, "connectClient");
        if (isGooglePlayServicesAvailable()) {
            if (mGoogleApiClient != null) {
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * On failure, the library's error dialog is shown through ErrorDialogFragment, and its
     * resolution result comes back under CONNECTION_FAILURE_RESOLUTION_REQUEST. getErrorDialog
     * returns null for errors the user cannot resolve, and then no dialog appears.
     */
    private boolean isGooglePlayServicesAvailable() {
        Log.d(TAG, "isGooglePlayServicesAvailable");
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity());
        if (ConnectionResult.SUCCESS == resultCode) {
            Log.d("Location Updates", "Google Play services is available.");
            return true;
        } else {
            Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), resultCode, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            if (errorDialog != null) {
                ErrorDialogFragment errorFragment = new ErrorDialogFragment();
                errorFragment.setDialog(errorDialog);
                errorFragment.show(getActivity().getSupportFragmentManager(), "Location Updates");
            }
            return false;
        }
    }

    /**
     * Location is read only when permission is held. Otherwise checkOutLocationPermissions asks
     * for it, and a grant reaches connectClient again through onRequestPermissionsResult.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected");
        if (checkOutLocationPermissions()) {
            updateCurrentLocation();
        }
    }

    /**
     * Reacts only to this fragment's fine-location request, and only when the first result is a
     * grant. An empty result array, as after a cancelled request, does nothing.
     */
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        String methodEnclosed = new Object() {
        }.getClass().getEnclosingMethod().getName();
        Log.d(TAG, methodEnclosed + ": Permissions were granted with Request Code: " + requestCode);
        if (requestCode == MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                connectClient();
            }
        }
    }

    /**
     * Passes when either fine or coarse location is granted, and requests fine location only when
     * both are missing. For example, coarse granted with fine denied returns true without a
     * request.
     */
    protected boolean checkOutLocationPermissions() {
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            return false;
        }
        return true;
    }

    /**
     * Uses the fused provider's last known fix. With a fix, myPosition is stored and the camera is
     * centred. Without one, the camera goes to the default position and a GPS settings prompt may
     * appear. Periodic updates are requested in both cases, and shouldCenterMap gates only the
     * camera moves.
     */
    protected void updateCurrentLocation() {
        if (null != mGoogleApiClient) {
            if (!mGoogleApiClient.isConnected()) {
                connectClient();
            }
            android.location.Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (currentLocation != null) {
                myPosition = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                if (shouldCenterMap) {
                    centerMap();
                }
            } else {
                if (shouldCenterMap) {
                    centerDefaultPosition();
                }
                showSettingsAlertGPSIfNedeed();
            }
            startLocationUpdates();
        }
    }

    /**
     * Prompts only when the GPS provider in particular is off, so a device that is still locating
     * by network gets the dialog too. Errors, such as a detached fragment, are logged.
     */
    protected void showSettingsAlertGPSIfNedeed() {
        try {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                boolean enabledGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!enabledGPS) {
                    showSettingsAlertGPS();
                }
            }
        } catch (Exception ex) {
            Log.e("GPS exception: ", ex.getMessage());
        }
    }

    /**
     * Reads the default coordinates and zoom from string resources; a malformed value makes
     * parseDouble or parseFloat throw. myPosition is set even when map is null, so a later
     * centerMap falls back to this point.
     */
    protected void centerDefaultPosition() {
        Double latitudeDbl = Double.parseDouble(getString(R.string.default_lat));
        Double longitudeDbl = Double.parseDouble(getString(R.string.default_lon));
        Float zoom = Float.parseFloat(getString(R.string.default_zoom));
        myPosition = new LatLng(latitudeDbl, longitudeDbl);
        if(map != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(myPosition, zoom));
        }
    }

    // Start location Updates
    protected void startLocationUpdates() {
        Log.d(TAG, "startLocationUpdates");
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        // Fixes are delivered to onLocationChanged until onPause removes the request; the client
        // must be connected at this point.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        Log.d(TAG, "End startLocationUpdates");
    }

    /**
     * Packs both coordinates and the travel mode as strings under GetDirectionsAsyncTask's keys,
     * and doInBackground parses them back into doubles. The local map variable shadows the
     * GoogleMap field, so the task is given this.map.
     */
    protected void findDirections(double fromPositionDoubleLat, double fromPositionDoubleLong, double toPositionDoubleLat, double toPositionDoubleLong, String mode) {
        try {
            if (UtilsMain.validateGoogleServices(getActivity())) {
                Map<String, String> map = new HashMap<String, String>();
                map.put(GetDirectionsAsyncTask.USER_CURRENT_LAT, String.valueOf(fromPositionDoubleLat));
                map.put(GetDirectionsAsyncTask.USER_CURRENT_LONG, String.valueOf(fromPositionDoubleLong));
                map.put(GetDirectionsAsyncTask.DESTINATION_LAT, String.valueOf(toPositionDoubleLat));
                map.put(GetDirectionsAsyncTask.DESTINATION_LONG, String.valueOf(toPositionDoubleLong));
                map.put(GetDirectionsAsyncTask.DIRECTIONS_MODE, mode);

                new GetDirectionsAsyncTask(this, this.map, getActivity()).execute(map);
            }
        } catch (Exception ex) {
            Log.e("FlavorMapFragment", "Error " + ex.toString());
        }
    }

    /**
     * Picks the camera target in priority order: a station position stored in preferences, then a
     * stored public transport position, then myPosition, and otherwise bounds that fit every
     * loaded station. For example, when a station latitude is stored, the transport pair and
     * myPosition are ignored on that call.
     */
    protected void centerMap() {
        Log.d(TAG, "centerMap");
        try {
            if (!SharedPreferencesUtils.getStationLat(getContext()).equals("")) {
                Double latitudeDbl = Double.parseDouble(SharedPreferencesUtils.getStationLat(getContext()));
                Double longitudeDbl = Double.parseDouble(SharedPreferencesUtils.getStationLon(getContext()));
                CENTER_LOCATION = new LatLng(latitudeDbl, longitudeDbl);
                animateCamera();
                // Clearing the pair with empty strings makes a stored target centre the map only
                // once; the next call falls through to the following branch.
                SharedPreferencesUtils.saveStationLat(getContext(), "");
                SharedPreferencesUtils.saveStationLon(getContext(), "");
            } else if (!SharedPreferencesUtils.getPublicTransportLatitude(getContext()).equals("")) {
                Double latitudeDbl = Double.parseDouble(SharedPreferencesUtils.getPublicTransportLatitude(getContext()));
                Double longitudeDbl = Double.parseDouble(SharedPreferencesUtils.getPublicTransportLongitude(getContext()));
                CENTER_LOCATION = new LatLng(latitudeDbl, longitudeDbl);
                animateCamera();
                SharedPreferencesUtils.savePublicTransportLatitude(getContext(), "");
                SharedPreferencesUtils.savePublicTransportLongitude(getContext(), "");
            } else if (myPosition != null) {
                CENTER_LOCATION = new LatLng(myPosition.latitude, myPosition.longitude);
                animateCamera();
            } else {
                // Fits every station in listStations with 50 pixels of padding. An empty list
                // makes build() throw, and a bounds update before map layout also throws; both are
                // caught and logged.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (StationRealm m : listStations)
                    builder.include(new LatLng(m.getLocation().getLat(), m.getLocation().getLon()));
                CameraUpdate camUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
                this.map.animateCamera(camUpdate);
            }
        } catch (Exception ex) {
            Log.e("FlavorMapFragment", "Error " + ex.toString());
        }
    }

    /**
     * Jumps straight to CENTER_LOCATION at zoom 80, which the map clamps to its maximum, then
     * animates out to zoom 15 over 2000 ms. In landscape with a station selected, scrolling by
     * -150 pixels moves the camera up, so the marker sits lower on screen and has more space above
     * it for its info window.
     */
    protected void animateCamera() {
        Log.d(TAG, "animateCamera");
        try {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(CENTER_LOCATION, 80));
            map.animateCamera(CameraUpdateFactory.zoomTo(15f), 2000, null);
            int orientation = getActivity().getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (!tappedMarkerTitle.equals("")) {
                    map.animateCamera(CameraUpdateFactory.scrollBy(0f, -150));
                }
            }
        } catch (Exception ex) {
            Log.e("FlavorMapFragment", "Error " + ex.toString());
        }
    }

    /**
     * Only informs the user; the client tries to restore a suspended connection by itself.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "onConnectionSuspended");
        if (cause == CAUSE_SERVICE_DISCONNECTED) {
            Toast.makeText(getActivity(), "Disconnected. Please re-connect.", Toast.LENGTH_SHORT).show();
        } else if (cause == CAUSE_NETWORK_LOST) {
            Toast.makeText(getActivity(), "Network lost. Please re-connect.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only logs, so the periodic fixes requested in startLocationUpdates neither move the camera
     * nor update myPosition.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "onLocationChanged");
    }

    /**
     * Starts the library's resolution flow when one exists, and the result reports back through
     * onActivityResult. Failures without a resolution are ignored.
     */
    @SuppressWarnings("all")
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(TAG, "onConnectionFailed");
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(getActivity(), CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }

    /**
     * Re-enables clear_routes after the user declines to save the route.
     */
    public void cancelSaveRoutePressed() {
        menuItems.findItem(R.id.clear_routes).setEnabled(true);
    }

    /**
     * Gives the milliseconds left until station data is due: the refresh period minus the time
     * elapsed since the stored refresh timestamp. For example, refreshTime 60000 with the last
     * refresh 90000 ms ago gives 60000 - 90000 = -30000, which makes updateStations reload.
     */
    private void updateTimeToRefresh() {
        long refreshTimestamp = SharedPreferencesUtils.getStationRefreshTimestamp(getContext());
        long calendarNow = Calendar.getInstance().getTimeInMillis();
        timeToRefresh = refreshTime - (calendarNow - refreshTimestamp);
    }

    /**
     * Runs on the handler's thread: it recomputes timeToRefresh, starts a worker thread and
     * reposts itself refreshTime ms later, removing any pending copy first. The worker reloads
     * status when the period has elapsed or forceRefresh is set; otherwise it hides a visible
     * spinner. In both cases it redraws markers from the database.
     */
    public Runnable updateStations = new Runnable() {

        @Override
        public void run() {

            Thread thread = new Thread() {

                @Override
                public void run() {
                    super.run();
                    Log.d("---MAPS", "UPDATESTATIONS");
                    // Setting Long.MAX_VALUE before execute blocks a second reload until
                    // updateTimeToRefresh recomputes the value.
                    if (timeToRefresh < 0 || forceRefresh) {
                        Log.d("---MAPS", "updateStations time to refresh" + timeToRefresh);
                        TaskLoadStationsAndStatus task = createTaskLoadStationsAndStatus();
                        timeToRefresh = Long.MAX_VALUE;
                        forceRefresh = false;
                        task.execute();
                    } else if (spinnerRefreshInfo != null && spinnerRefreshInfo.getVisibility()==View.VISIBLE) {
                        // The spinner is a view, so hiding it is posted to the UI thread from this
                        // worker thread.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                spinnerRefreshInfo.setVisibility(View.GONE);
                            }
                        });
                    }
                    new TaskLoadAndMapStations(getActivity()).execute();
                }
            };
            // Recomputed before the worker starts, so the worker's check uses the current elapsed
            // time.
            updateTimeToRefresh();
            thread.start();

            handler.removeCallbacks(updateStations);
            Log.d("---MAPS", " PostDelayed in update stations NEXT REFRESH --> " + refreshTime);
            handler.postDelayed(updateStations, refreshTime);
        }
    };

    /**
     * Builds the status reload task and gives it the refresh spinner.
     */
    TaskLoadStationsAndStatus createTaskLoadStationsAndStatus() {
        return new TaskLoadStationsAndStatus(getActivity(), spinnerRefreshInfo);
    }

    /**
     * Fetches a route between two points on a worker thread and draws it as one blue polyline 15
     * pixels wide, replacing the previous one. Parameters arrive as a string map under the keys
     * below. A failure is stored in exception and reported as a toast after the progress dialog
     * closes. As an inner class, it writes the fragment's newPolyline directly.
     */
    class GetDirectionsAsyncTask extends AsyncTask<Map<String, String>, Object, ArrayList> {
        public static final String USER_CURRENT_LAT = "user_current_lat";
        public static final String USER_CURRENT_LONG = "user_current_long";
        public static final String DESTINATION_LAT = "destination_lat";
        public static final String DESTINATION_LONG = "destination_long";
        public static final String DIRECTIONS_MODE = "directions_mode";

        private Fragment mFragment;
        private Context mContext;
        private GoogleMap mMap;
        private Exception exception;
        private ProgressDialog progressDialog;

        public GetDirectionsAsyncTask(Fragment fragment, GoogleMap map, Context context) {
            super();
            mFragment = fragment;
            mMap = map;
            mContext = context;
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(mFragment.getActivity());
            progressDialog.setMessage(mContext.getResources().getString(R.string.calculating_directions));
            progressDialog.show();

        }

        @Override
        public void onPostExecute(ArrayList result) {
            progressDialog.dismiss();
            if (exception == null) {
                if (newPolyline != null) {
                    newPolyline.remove();
                }
                PolylineOptions polylineOptions = new PolylineOptions().width(15).color(Color.BLUE);
                for (int index = 0; index < result.size(); index++) {
                    polylineOptions.add((LatLng) result.get(index));
                }
                newPolyline = mMap.addPolyline(polylineOptions);
            } else {
                processException();
            }
        }

        /**
         * Parses the strings back into coordinates, fetches the directions document with the API
         * key from resources, and extracts its point list through GMapV2Direction. Any exception,
         * such as a missing key in the map or a parse error, is stored for onPostExecute and null
         * is returned.
         */
        @Override
        protected ArrayList doInBackground(Map<String, String>... params) {
            Map<String, String> paramMap = params[0];
            try {
                LatLng fromPosition = new LatLng(Double.valueOf(paramMap.get(USER_CURRENT_LAT)),
                        Double.valueOf(paramMap.get(USER_CURRENT_LONG)));
                LatLng toPosition = new LatLng(Double.valueOf(paramMap.get(DESTINATION_LAT)),
                        Double.valueOf(paramMap.get(DESTINATION_LONG)));
                GMapV2Direction md = new GMapV2Direction();
                String apiKey = mContext.getString(R.string.gm_api_key);
                return md.getDirection(
                        md.getDocument(fromPosition, toPosition, paramMap.get(DIRECTIONS_MODE), apiKey));
            } catch (Exception e) {
                exception = e;
                return null;
            }
        }

        private void processException() {
            Toast.makeText(
                    mContext,
                    mContext.getString(R.string.error_when_retrieving_data),
                    Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Reads all stations through RealmDBStations off the UI thread into the shared listStations,
     * then on the UI thread replaces the station markers with one marker per station. isCancelled
     * is set only in onCancelled, which AsyncTask calls instead of onPostExecute.
     */
    public class TaskLoadAndMapStations extends AsyncTask<String, Void, Void> {
        private final String TAG = TaskLoadAndMapStations.class.getName();
        boolean isCancelled = false;
        private Context context;

        public TaskLoadAndMapStations(Context context) {
            this.context = context;
        }

        @Override // second thread
        protected Void doInBackground(String... params) {
            Log.d(TAG, "doInBackground");
            try {
                if (isCancelled == false) {
                    // Load all stations on list
                    RealmDBStations dbStations = new RealmDBStations(context);
                    // Assigned on the worker thread and read later on the UI thread by
                    // onPostExecute and centerMap.
                    listStations = dbStations.getAllStations();
                    Log.d("TEMPORARY", "TaskLoadAndMapStations list of stations to show on map --> " + listStations);
                }

            } catch (Exception ex) {
                Log.e(TAG, "Error on LoadAndAddMapStations: " + ex.toString());
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            isCancelled = true;
        }

        @Override // primary thread
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            try {
                // A failed read leaves the previous listStations in place, and that list is drawn
                // again; nothing is drawn only while the list is still null.
                if (isCancelled == false && listStations != null) {
                    // draw icons on map
                    Log.d("TEMPORARY", "onPostExecute markersStations --> " + markerStations);
                    removeMarkers(markerStations);
                    Log.d("TEMPORARY", "onPostExecute markersStations after remove them --> " + markerStations);
                    MarkerOptions markerOptions;
                    Marker marker;
                    String snippet;
                    for (StationRealm station : listStations) {
                        // The snippet packs the bike and slot counts with a pipe between them, so
                        // 7 bikes and 12 slots give 7|12.
                        snippet = station.getBikes() + "|" + station.getSlots();
                        // imageFilter decides which icon Utils.selectIcon returns for the station.
                        BitmapDescriptor icon = Utils.selectIcon(station, imageFilter, getActivity());
                        markerOptions = new MarkerOptions()
                                .position(new LatLng(station.getLocation().getLat(), station.getLocation().getLon()))
                                .title(station.getName())
                                .snippet(snippet)
                                .icon(icon);
                        // Add new Marker to map and add marker in a list
                        marker = map.addMarker(markerOptions);
                        markerStations.add(marker);
                        // show infoWindow from stations select in the list
                        if (tappedMarkerTitle.equals(marker.getTitle())) {
                            // is visible?
                            Point screenLocation = map.getProjection().toScreenLocation(marker.getPosition());
                            // Opens the info window only for the tapped station, and only when its
                            // projected screen point has positive x and y, that is, right of and
                            // below the map's top-left corner.
                            if (screenLocation.x > 0 && screenLocation.y > 0) {
                                marker.showInfoWindow();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "Error on LoadAndAddMapStations: " + ex.toString());
            }
        }
    }

    /**
     * Wraps an already built Dialog so the fragment manager can show it; onCreateDialog returns
     * the stored instance. It is static and public with an empty constructor, as the framework
     * needs to re-create fragments.
     */
    public static class ErrorDialogFragment extends DialogFragment {

        private Dialog mDialog = null;

        public ErrorDialogFragment() {
            super();
        }

        public void setDialog(Dialog dialog) {
            mDialog = dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return mDialog;
        }
    }

    /**
     * The Settings button opens the system location source screen and Cancel only dismisses the
     * dialog; the dismiss listener does nothing.
     */
    protected void showSettingsAlertGPS() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        // Setting Dialog Title
        alertDialog.setTitle(getActivity().getResources().getString(R.string.gps_settings));
        // Setting Dialog Message
        alertDialog.setMessage(getActivity().getResources().getString(R.string.gps_not_enabled));
        // On pressing Settings button
        alertDialog.setPositiveButton(getActivity().getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        // On pressing Cancel Button
        alertDialog.setNegativeButton(getActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        // Showing Alert Message
        alertDialog.show();
    }

    // LOCATION SERVICE
    // Whether the location service is bound or its bind is pending.
    boolean mBound = false;
    /**
     * Callback for Service binding, passed to bindService()
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        // Takes the service from its local binder, which works only within the same process. The
        // route controller then gets a fresh drawing listener and the current activity, so a route
        // the service is already tracking draws into this fragment's map.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
            if (mService != null && mService.getRouteController() != null) {
                mService.getRouteController().setRouteLocationChangedListener(getOnRouteLocationChangedListener());
                mService.getRouteController().setContext(getActivity());
            }
        }

        // The system calls this only when the connection is lost, not after unbindService, so
        // onStop clears mBound itself.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            mBound = false;
        }
    };

    /**
     * On each broadcast, markers are redrawn at once. If the fragment is resumed and so has a
     * handler, the refresh cycle restarts with an immediate updateStations run. stopSpinner makes
     * this broadcast hide the spinner once.
     */
    protected BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);

            new TaskLoadAndMapStations(getActivity()).execute();

            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                Log.d("MAPS**", "MapFragment onReceive update Stations");
                handler.removeCallbacks(updateStations);
                handler.post(updateStations);
            }

            if (stopSpinner) {
                if (spinnerRefreshInfo != null) {
                    spinnerRefreshInfo.setVisibility(View.GONE);
                }
                stopSpinner = false;
            }
        }
    };

    /**
     * Scans running services for a matching class name. On newer Android versions
     * getRunningServices reports only the caller's own services, which is enough for this check.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    // Check if there is a route
    protected void recreateRouteIfNeeded() {
        // Rebuilds the on-screen ride only when the service is running and bound with a route
        // controller. prepareRouteDrawing resets the UI first, then the service's setUpLocation
        // and the controller's recreateRoute(false) run with the listener installed at bind time.
        if(isMyServiceRunning(LocationUpdatesService.class) && mService != null &&  mService.getRouteController() != null) {
            prepareRouteDrawing();
            mService.setUpLocation();
            mService.getRouteController().recreateRoute(false);
        }
    }
}
