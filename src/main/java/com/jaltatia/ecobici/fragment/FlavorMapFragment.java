/*
 * Map screen that shows every stored station as a marker and offers record and stop buttons for
 * drawing a route. onCreateView builds the inherited view, registers on the bus, styles the
 * chronometer and wires the buttons. onResume requests the map, and loadMap sets listeners and
 * redraws the station markers from RealmDBStations. The tapped marker's title is kept through
 * setTappedMarker so its info window reopens after a reload. MyInfoWindowAdapter reads the
 * "bikes|slots" snippet and shows the distance from myPosition, and menu items clear routes or
 * switch the icon filter before reloading.
 */
package com.jaltatia.ecobici.fragment;

import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.modelrealm.StationRealm;
import com.jaltatia.ecobici.realmdb.RealmDBStations;
import com.jaltatia.ecobici.util.BusProvider;
import com.jaltatia.ecobici.util.MixUtils;
import com.jaltatia.ecobici.util.Utils;
import com.jaltatia.ecobici.util.UtilsMain;

import java.util.ArrayList;

public class FlavorMapFragment extends MapFragment {

    public static final String TYPE_LOAD = "fromMenu";

    private static final String TAG = FlavorMapFragment.class.getName();

    private ImageView recButton, stopButton;

    private ArrayList<Marker> markerInitEndRoutes = new ArrayList<>();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Must come first: the inherited onCreateView sets mapView, which every lookup below
        // reads.
        super.onCreateView(inflater, container, savedInstanceState);
        BusProvider.getInstance().register(this);

        Chronometer mChronometer = mapView.findViewById(R.id.chronometer);
        String fontNameRegular = getResources().getString(R.string.font_regular);
        // The font file name comes from a string resource and is loaded from the assets "fonts/"
        // folder.
        Typeface fontRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + fontNameRegular);
        mChronometer.setTypeface(fontRegular);

        stopButton = mapView.findViewById(R.id.route_stop);
        recButton = mapView.findViewById(R.id.route_rec);

        recButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a known position, recording starts and the marker listeners are replaced.
                // Without one, the tap only leads to the location permission check.
                if (myPosition != null) {
                    prepareRouteDrawing();
                    drawRoute(v);
                    addListenersToMapAndMarkers();
                } else {
                    checkOutLocationPermissions();
                }
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After stopping, the listeners are restored, isRecording is cleared and "clear
                // routes" is enabled. menuItems must already hold the inflated options menu.
                stopRoute();
                addListenersToMapAndMarkers();
                isRecording = false;
                menuItems.findItem(R.id.clear_routes).setEnabled(true);
            }
        });

        return mapView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // loadMap runs on every resume once the map is ready, so the markers reflect the current
        // station data each time the screen returns.
        if (mapFragment != null) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    loadMap(googleMap);
                }
            });

        }

    }

    protected void loadMap(GoogleMap googleMap) {
        Log.d(TAG,"loadMap");
        this.map = googleMap;

        if (map != null) {
            enableMyLocation();
            map.getUiSettings().setMapToolbarEnabled(false);
            map.setInfoWindowAdapter(new MyInfoWindowAdapter());
            // A tap on empty map clears the remembered marker, so no info window reopens on the
            // next reload.
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    setTappedMarker("");
                }
            });


            // Tapping an info window remembers that station and requests bicycling directions from
            // myPosition to the marker. Without a position, the GPS settings alert is shown
            // instead.
            map.setOnInfoWindowClickListener(
                    new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            Log.d(TAG,"onInfoWindowClick");

                            setTappedMarker(marker.getTitle());

                            if(myPosition!=null) {

                                Double originLat = myPosition.latitude;
                                Double originLong = myPosition.longitude;

                                Double destinyLat = null, destinyLong = null;

                                if (marker.getPosition() != null) {
                                    destinyLat = marker.getPosition().latitude;
                                    destinyLong = marker.getPosition().longitude;
                                }

                                findDirections(originLat, originLong, destinyLat, destinyLong, "bicycling");
                            }else{
                                showSettingsAlertGPS();
                            }
                        }
                    });

            // All stations are read fresh from Realm on each call.
            listStations = new RealmDBStations(getActivity()).getAllStations();
            // Any exception is logged and ends the loop, leaving the markers already added on the
            // map.
            try {
                if (listStations != null) {
                    // Old station markers are removed first so a reload does not stack duplicates.
                    removeMarkers(markerStations);
                    for (StationRealm station : listStations) {
                        // For example, 5 bikes and 12 slots give the snippet "5|12", which
                        // getInfoContents splits back apart.
                        String snippet = station.getBikes() + "|" + station.getSlots();
                        // The icon depends on imageFilter, which the menu sets to "BIKE" or
                        // "SLOT".
                        BitmapDescriptor icon = Utils.selectIcon(station, imageFilter, getActivity());
                        Marker marker = map.addMarker(new MarkerOptions()
                                .position(new LatLng(station.getLocation().getLat(), station.getLocation().getLon()))
                                .title(station.getName())
                                .snippet(snippet)
                                .icon(icon));
                        markerStations.add(marker);

                        // Reopen the info window of the station that was tapped before reloading
                        if (tappedMarkerTitle.equals(marker.getTitle())) {
                            map.getProjection().toScreenLocation(marker.getPosition());
                            marker.showInfoWindow();
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error on LoadAndAddMapStations: " + e.toString());
            }

        } else {
            Toast.makeText(getActivity(), "Error - Map was null!!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.clear_routes:
                clearRoutes();
                return true;

            case R.id.show_bicycles:
                // imageFilter is set before the task starts so the reloaded markers use the new
                // icons; the reload only runs if Google services validate.
                imageFilter = "BIKE";
                if(UtilsMain.validateGoogleServices(getActivity()))
                    new MapFragment.TaskLoadAndMapStations(getActivity()).execute();
                return true;

            case R.id.show_slots:

                imageFilter = "SLOT";
                if(UtilsMain.validateGoogleServices(getActivity()))
                    new MapFragment.TaskLoadAndMapStations(getActivity()).execute();
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Returns the inherited station list itself, as last loaded.
     */
    public ArrayList<StationRealm> getListStation(){
        return listStations;
    }



    /**
     * Reinstalls the map click listener and adds a marker click listener that centres the camera
     * on the marker and opens its info window. Returning true marks the click as handled, so the
     * map's default marker behaviour does not run as well.
     */
    private void addListenersToMapAndMarkers(){

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                setTappedMarker("");
            }
        });

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                if(marker.getPosition()!=null){
                    CameraUpdate center=
                            CameraUpdateFactory.newLatLng(marker.getPosition());
                    map.moveCamera(center);
                    marker.showInfoWindow();
                }

                return true;
            }
        });
    }

    /**
     * getInfoWindow returns null, so the map keeps its default window frame and asks
     * getInfoContents for the body. getInfoWindow also records the marker's title as the tapped
     * one.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * Inflated once and reused for every marker; its texts are overwritten on each
         * getInfoContents call.
         */
        private final View myContentsView;

        MyInfoWindowAdapter() {
            myContentsView =getActivity().getLayoutInflater()
                    .inflate(R.layout.custom_map_info_contents, null);
        }

        @Override
        public View getInfoWindow(final Marker marker) {
            if (marker != null){
                setTappedMarker(marker.getTitle());
            }
            return null;
        }

        @Override
        public View getInfoContents(final Marker marker) {


            try {
                TextView tooltipHead = myContentsView.findViewById(R.id.tooltip_title);
                TextView bikes = myContentsView.findViewById(R.id.bikes_number);
                TextView slots = myContentsView.findViewById(R.id.slots_number);
                TextView distance = myContentsView.findViewById(R.id.distace_to);

                RelativeLayout head = myContentsView.findViewById(R.id.head);
                String bikesNumber = "";
                String slotsNumber = "";

                // Snippet holds "bikes|slots"
                if (marker.getSnippet() != null) {
                    // For "5|12", indexOf gives 1, so bikesNumber is "5" and slotsNumber is "12".
                    bikesNumber = marker.getSnippet().substring(0, marker.getSnippet().indexOf("|"));
                    slotsNumber = marker.getSnippet().substring(marker.getSnippet().indexOf("|") + 1, marker.getSnippet().length());

                    head.setVisibility(View.VISIBLE);
                    bikes.setText(bikesNumber);
                    slots.setText(slotsNumber);
                } else {
                    // Markers with no snippet hide the bikes and slots header.
                    head.setVisibility(View.GONE);
                }

                // The title is lowercased and then passed to MixUtils.capitalize for display.
                tooltipHead.setText(MixUtils.capitalize(marker.getTitle().toLowerCase()));

                float distanceFloat = 0;

                // Distance is left blank while the user's position is unknown.
                if(myPosition!=null) {
                    distanceFloat = calculateDistance(marker.getPosition());
                    distance.setText(MixUtils.formatDist(distanceFloat));
                }else{
                    distance.setText("");
                }
            }catch(Exception e){
                // On any exception the shared view is still returned, holding whatever was set
                // before the failure.
                Log.e(TAG,"Error getting Marker infocontenents");
            }
            return myContentsView;
        }

        /**
         * Location.distanceBetween writes the distance in metres into results[0]. Without a
         * position it asks for a location update, and the result stays 0; any exception also
         * returns 0.
         */
        private float calculateDistance(LatLng destinyLatLong){
            float [] results = new float[1];
            try {

                if (myPosition != null) {
                    Location.distanceBetween(myPosition.latitude,myPosition.longitude,
                            destinyLatLong.latitude, destinyLatLong.longitude,results);
                }else{
                    updateCurrentLocation();
                }

            }catch(Exception e){
                Log.d(TAG,"Error calculateDistance on Marker");
                return 0;
            }
            return results[0];
        }
    }


}
