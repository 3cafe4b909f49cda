/*
 * Shows one saved ride: its stats in a header, its path as a polyline with start and end markers
 * on a child map fragment, a favorite toggle and a share action. onCreate parses the route id,
 * opens RealmDBRoutes, loads the route and queues the map fragment; onCreateView picks the
 * electric or regular layout; onActivityCreated fills the header. Once the child map view exists,
 * the listener requests the GoogleMap, and onMapReady draws the route before centering on it,
 * because centering reads the point list that drawing fills. Sharing saves a map snapshot to a
 * private JPEG and hands it to a share chooser, while naming a favorite goes through the nested
 * FavoriteDialog, which writes the store on its own thread and then calls setFavorite here.
 */
package com.jaltatia.ecobici.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.jaltatia.ecobici.MainActivity;
import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.model.SupportMapFragmentWithCallback;
import com.jaltatia.ecobici.modelrealm.RouteRealm;
import com.jaltatia.ecobici.realmdb.RealmDBRoutes;
import com.jaltatia.ecobici.util.MixUtils;
import com.jaltatia.ecobici.util.SettingsPreferences;
import com.jaltatia.ecobici.util.UtilsMain;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use this class to show saved routes.
 */
public class RouteMapFragment extends FragmentWithMapFragment implements GoogleMap.OnMyLocationButtonClickListener {
    /**
     * Request code passed to requestPermissions when the snapshot is taken without storage
     * permission.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * START_ROUTE and END_ROUTE select the marker icon in addPolylineIcon, which compares them
     * with equals, so they match by value.
     */
    private final Integer START_ROUTE = 1;
    private final Integer END_ROUTE = 0;
    /**
     * Holds the header views that setRouteInformation fills; txtCOSaved and txtCalories stay null
     * for electric routes because only the regular layout is searched for them.
     */
    public static class ViewHolder {
        public TextView txtDistance;
        public TextView txtTime;
        public TextView txtSpeedAv;
        public TextView txtSpeedMax;
        public TextView txtCOSaved;
        public TextView txtCalories;
        public ImageView favorite;
        public LinearLayout headerLayout;
    }

    private View mapView;
    private RealmDBRoutes dbRoutes;
    /**
     * Decoded path points; null until drawRoute runs in onMapReady, and centerRoute reads it
     * afterwards.
     */
    private List<LatLng> routeList;
    private SupportMapFragmentWithCallback fragment;
    private RouteRealm currentRoute;
    /**
     * Null until onMapReady delivers the map; setUpMap, captureScreen's menu entry and the drawing
     * methods all check it first.
     */
    private GoogleMap mMap;
    private String favName;
    private boolean isFavorite;

    private Integer routeId;
    private String TAG = RouteMapFragment.class.getName();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.getActivity().setTitle(getResources().getString(R.string.route_detail));
        // Closes the handle that getRoute or an earlier onCreateView opened.
        dbRoutes.close();
        // Opens a fresh handle and reloads the route, so currentRoute comes from the handle that
        // onDestroy will close.
        dbRoutes = new RealmDBRoutes(getActivity());
        currentRoute = dbRoutes.findRoute(routeId);
        // The bike type decides which layout is inflated; a null bike type would throw here, since
        // equals is called on it.
        if (!currentRoute.getBikeType().equals("electric")) {
            mapView = inflater.inflate(R.layout.route_map, container, false);
        } else {
            mapView = inflater.inflate(R.layout.route_electric_map, container, false);
        }

        return mapView;
    }

    @Override
    public void onDestroy() {
        // Releases the handle opened in onCreateView (or getRoute, if no view was ever created).
        dbRoutes.close();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The id arrives as a string argument; a missing or non-numeric value makes
        // Integer.valueOf throw NumberFormatException, so the fragment cannot start without a
        // valid "route_id".
        routeId = Integer.valueOf(getArguments().getString("route_id"));
        // Loads the route before createMap, so currentRoute exists by the time the map callback
        // draws it.
        getRoute();
        createMap();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mapView is inflated and its header views can be found.
        setRouteInformation();
    }

    /**
     * Called by the child map fragment once its view is created; only then is getMapAsync
     * requested.
     */
    SupportMapFragmentWithCallback.MapViewCreatedListener mapViewCreatedListener = new SupportMapFragmentWithCallback.MapViewCreatedListener() {
        @Override
        public void onMapCreated(View view) {
            setUpMap();
        }
    };

    private void setUpMap() {
        // The mMap == null check stops a second getMapAsync if the view is created again after the
        // map was already delivered.
        if (UtilsMain.validateGoogleServices(getActivity()) && mMap == null) {
            fragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    if (mMap != null) {
                        mMap.setMyLocationEnabled(false);
                        mMap.setMapType(SettingsPreferences.getMapType(getContext()));
                        mMap.getUiSettings().setMyLocationButtonEnabled(false);
                        mMap.getUiSettings().setZoomControlsEnabled(false);
                        // drawRoute must come before centerRoute: it decodes routeList, which
                        // centerRoute then bounds.
                        drawRoute();
                        centerRoute();
                        UtilsMain.setMapTransparent((ViewGroup) mapView);
                    } else {
                        Log.e(TAG, "Map is null");
                    }
                }
            });
        }
    }

    private void centerRoute() {
        if (mMap != null) {
            // Bounds grow to cover every decoded point; an empty path leaves the builder without
            // points and build() then throws IllegalStateException.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < routeList.size(); i++) {
                builder.include(routeList.get(i));
            }
            // The 50 px padding keeps the start and end markers off the map edges.
            final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
            // The camera move waits for the first idle event, then the listener removes itself so
            // the route is framed only once.
            mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    mMap.animateCamera(cameraUpdate);
                    mMap.setOnCameraIdleListener(null);
                }
            });
        }
    }

    @Override
    public boolean onMyLocationButtonClick() {
        return false;
    }


    private void getRoute() {
        this.dbRoutes = new RealmDBRoutes(getActivity());
        currentRoute = dbRoutes.findRoute(routeId);
    }

    /**
     * Chooses views and units by the route's bike type and the distance setting: "METERS" shows
     * metric text, any other value imperial, and electric routes skip CO2 and calories.
     */
    private void setRouteInformation() {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.txtDistance = mapView.findViewById(R.id.distance);
        viewHolder.txtTime = mapView.findViewById(R.id.time);
        viewHolder.txtSpeedAv = mapView.findViewById(R.id.speed_av);
        viewHolder.txtSpeedMax = mapView.findViewById(R.id.speed_max);
        viewHolder.favorite = mapView.findViewById(R.id.favorite_route);
        viewHolder.headerLayout = mapView.findViewById(R.id.LayoutHeader);
        if (!currentRoute.getBikeType().equals("electric")) {
            viewHolder.txtCOSaved = mapView.findViewById(R.id.co_saved);
            viewHolder.txtCalories = mapView.findViewById(R.id.calories);
        }

        String time = MixUtils.formatTimeRow(currentRoute.getTime());
        viewHolder.txtTime.setText(time);
        if (SettingsPreferences.getDistanceUnits(getContext()).equals("METERS")) {
            viewHolder.txtDistance.setText(MixUtils.formatDist(currentRoute.getDistance()));
            viewHolder.txtSpeedAv.setText(MixUtils.parseSpeedToKMH(currentRoute.getSpeedAv()));
            viewHolder.txtSpeedMax.setText(MixUtils.parseSpeedToKMH(currentRoute.getSpeedMax()));
            if (!currentRoute.getBikeType().equals("electric")) {
                viewHolder.txtCOSaved.setText(MixUtils.getCOSavedString(currentRoute.getCoSaved()));
                viewHolder.txtCalories.setText(MixUtils.getCaloriesString(currentRoute.getCalories()));
            }
        } else {
            viewHolder.txtDistance.setText(MixUtils.formatDistImperial(currentRoute.getDistance(), getContext().getResources()));
            viewHolder.txtSpeedAv.setText(MixUtils.parseSpeedToMPH(currentRoute.getSpeedAv()));
            viewHolder.txtSpeedMax.setText(MixUtils.parseSpeedToMPH(currentRoute.getSpeedMax()));
            if (!currentRoute.getBikeType().equals("electric")) {
                viewHolder.txtCOSaved.setText(MixUtils.formatCO2SavedToImperial(currentRoute.getCoSaved()));
                viewHolder.txtCalories.setText(MixUtils.getCaloriesString(currentRoute.getCalories()));
            }
        }
        // A favorite value of 1 shows the filled icon; any other value shows the empty one.
        if (currentRoute.getFavorite() == 1) {
            viewHolder.favorite.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_favorite_on));
        } else {
            viewHolder.favorite.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_favorite));
        }

        viewHolder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyFavorite(v, currentRoute);
            }
        });


    }

    /**
     * Toggles the favorite state from the header icon; errors are logged and swallowed so a failed
     * toggle never crashes the screen.
     */
    public void modifyFavorite(View view, RouteRealm currentRoute) {
        try {
            // View.findViewById also checks the view itself, so the clicked icon is found even
            // when it is the view passed in.
            ImageView favoriteBtn = view.findViewById(R.id.favorite_route);


            // Unmarking happens at once: the in-memory flag is cleared, the icon reset and the
            // record removed from the store.
            if (currentRoute.getFavorite() == 1) {
                currentRoute.setFavorite(0);
                favoriteBtn.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_favorite));
                dbRoutes.deleteFavorite(currentRoute.getId());

            } else {
                // show() only queues the dialog and returns before the user answers; naming a
                // favorite is completed by the dialog's OK button, which writes the store and
                // calls setFavorite.
                askIfFavorite(currentRoute);
                if (isFavorite) {
                    currentRoute.setFavorite(1);
                    favoriteBtn.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_favorite_on));
                    currentRoute.setFavoriteName(favName);
                    dbRoutes.addFavorite(currentRoute.getId(), currentRoute.getFavoriteName());
                }
            }
        } catch (Exception ex) {
            Log.e("Modify Route Favorite", "Unable to modify Favorite: " + ex);
        }


    }

    /**
     * Shown through the activity's platform fragment manager, since FavoriteDialog extends the
     * platform DialogFragment.
     */
    private void askIfFavorite(RouteRealm currentRoute) {
        DialogFragment newFragment = FavoriteDialog.newInstance(currentRoute.getId());
        newFragment.show(getActivity().getFragmentManager(), "name favorite");
    }

    /**
     * Dialog that asks for a name and stores the route as a favorite.
     */
    public static class FavoriteDialog extends DialogFragment {
        private final static String SAVE_FAVORITE_NAME = "SAVE_FAVORITE_NAME";
        /**
         * These static fields are shared by all FavoriteDialog instances; newInstance overwrites
         * routeID, so the most recently created dialog decides which route is saved.
         */
        private static int routeID;
        private static RealmDBRoutes dbRoutes;
        private static EditText input;
        private static String favName = "";
        private static boolean isFavorite = false;

        public static FavoriteDialog newInstance(int id) {
            FavoriteDialog frag = new FavoriteDialog();
            routeID = id;
            isFavorite = false;
            return frag;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Keeps the typed name across recreation; onCreateDialog reads it back from the same
            // key.
            if (input != null) {
                outState.putString(SAVE_FAVORITE_NAME, input.getText() != null ? input.getText().toString() : "");
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String tourName = null;

            if (savedInstanceState != null) {
                tourName = savedInstanceState.getString(SAVE_FAVORITE_NAME);
            }
            input = new EditText(getActivity());
            favName = "";

            // Wrap the input in a layout so it gets margins inside the dialog
            final FrameLayout frameLayout = new FrameLayout(getActivity());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            int marginHorizontal = (int) (getActivity().getResources().getDimension(R.dimen.assign_tour_name_dialog_edittext_margin_left_right));
            int marginVertical = (int) (getActivity().getResources().getDimension(R.dimen.assign_tour_name_dialog_edittext_margin_top_bottom));
            lp.setMargins(marginHorizontal, marginVertical, marginHorizontal, marginVertical);
            input.setLayoutParams(lp);
            frameLayout.addView(input);

            if (tourName != null) {
                input.setText(tourName);
                // Puts the cursor after the restored text, e.g. a restored "Lake loop" leaves the
                // cursor at index 9.
                input.setSelection(tourName.length());
            }

            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.route)
                    .setMessage(R.string.assign_tour_name)
                    .setIcon(R.drawable.appicon)
                    .setView(frameLayout)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // String.valueOf turns the Editable into text; an empty field
                                    // yields an empty name that is still saved.
                                    favName = String.valueOf(input.getText());
                                    isFavorite = true;
                                    UtilsMain.hideKeyboard(input, getActivity());
                                    // The database write runs on a new thread that opens and
                                    // closes its own RealmDBRoutes handle.
                                    final Context context = getActivity();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dbRoutes = new RealmDBRoutes(context);
                                            dbRoutes.addFavorite(routeID, favName);
                                            dbRoutes.close();
                                        }
                                    }).start();
                                    Activity activity = getActivity();
                                    Fragment currentFragment;
                                    // The route screen is looked up in MainActivity's support
                                    // container; in any other activity, or with a different
                                    // fragment on top, only the store is updated and the icon
                                    // stays unchanged.
                                    if (activity instanceof MainActivity) {
                                        currentFragment = ((MainActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
                                        if (currentFragment != null) {
                                            if (currentFragment instanceof RouteMapFragment) {
                                                ((RouteMapFragment) currentFragment).setFavorite(favName);
                                            }
                                        }
                                    }

                                }
                            }
                    )
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UtilsMain.hideKeyboard(input, getActivity());
                        }
                    }).create();
        }
    }

    private void drawRoute() {
        if (mMap != null) {
            // Decodes the route's path string with PolyUtil.decode (Google encoded polyline
            // format) and keeps the points for centerRoute.
            routeList = PolyUtil.decode(currentRoute.getPath());
            PolylineOptions polylineOptions = new PolylineOptions().width(15).color(getResources().getColor(R.color.purple_poyline)).geodesic(true);
            for (int i = 0; i < routeList.size(); i++) {
                polylineOptions.add(routeList.get(i));
                // Index 0 gets the start marker and the last index the end marker; with three
                // points they land on points 0 and 2, and a one-point path gets both markers on
                // the same spot.
                if (i == 0) {
                    addPolylineIcon(START_ROUTE, routeList.get(i));
                }
                if (i == routeList.size() - 1) {
                    addPolylineIcon(END_ROUTE, routeList.get(i));
                }
            }
            mMap.addPolyline(polylineOptions);
        }
    }

    /**
     * Sets up the fragment that shows the Google Maps
     */
    private void createMap() {
        // The child fragment manager keeps the map inside this fragment; an earlier map tagged
        // "map", for example from a recreated fragment, is removed so only the new one, wired to
        // the listener, remains.
        FragmentManager fm = getChildFragmentManager();
        SupportMapFragmentWithCallback myMapFragment = (SupportMapFragmentWithCallback) fm.findFragmentByTag("map");
        fragment = new SupportMapFragmentWithCallback();
        fragment.itsMapViewCreatedListener = mapViewCreatedListener;
        FragmentTransaction ft = fm.beginTransaction();
        if (myMapFragment != null) {
            ft.remove(myMapFragment);
        }
        ft.add(R.id.map_box, fragment, "map");
        // commit() only schedules the transaction, so R.id.map_box is looked up later, after
        // onCreateView has inflated it.
        ft.commit();
    }

    /**
     * Adds the start or end icon
     * of the polyline to Google Maps
     *
     * @param requestedIcon START_ROUTE or END_ROUTE
     * @param latLng        position of the icon
     */
    public void addPolylineIcon(Integer requestedIcon, LatLng latLng) {
        BitmapDescriptor finalIcon = null;
        // Integer.equals compares values, so 1 picks the start icon and 0 the end icon; other
        // values leave finalIcon null.
        if (requestedIcon.equals(START_ROUTE)) {
            finalIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_start);
        } else if (requestedIcon.equals(END_ROUTE)) {
            finalIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_end);
        }
        if (mMap != null) {
            mMap.addMarker(new MarkerOptions().position(latLng).icon(finalIcon));
        }

    }

    /**
     * Takes an asynchronous snapshot of the map; the callback saves it, then either asks for
     * storage permission or opens the share chooser.
     */
    public void captureScreen() {
        final GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {

            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                OutputStream outputStream = null;
                String filename = "";
                // Save image into file
                try {
                    // The name is the current time in milliseconds plus ".jpeg", so repeated
                    // shares write separate files in app-private storage.
                    filename = "" + System.currentTimeMillis() + ".jpeg";
                    outputStream = getActivity().openFileOutput(filename, Context.MODE_PRIVATE); //filename should contain file extension like .jpg
                    // JPEG quality 90 of 100 trades a little quality for a smaller file.
                    snapshot.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    outputStream.flush();
                    outputStream.close();
                } catch (FileNotFoundException e) {
                    Log.e("ImageCapture", "FileNotFoundException");
                    Log.e("ImageCapture", e.getMessage());
                    // An empty filename marks a failed save; openShareImageDialog then only logs
                    // instead of sharing.
                    filename = "";
                } catch (IOException e) {
                    Log.e("ImageCapture", "IOException");
                    Log.e("ImageCapture", e.getMessage());
                    filename = "";
                }

                int writeExternalStoragePermissionCheckResult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Without the permission nothing is shared: the request is sent and a centered
                // toast explains it, so the user must tap share again after granting.
                if (writeExternalStoragePermissionCheckResult != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                    Toast toast = Toast.makeText(getContext(), getResources().getText(R.string.storagePermissionsText), Toast.LENGTH_LONG);
                    TextView v = toast.getView().findViewById(android.R.id.message);
                    if (v != null) {
                        v.setGravity(Gravity.CENTER);
                    }
                    toast.show();
                } else {
                    openShareImageDialog(filename);
                }
            }
        };

        mMap.snapshot(callback);
    }

    public void openShareImageDialog(String filename) {
        Intent intent;

        File imagePath = getActivity().getFileStreamPath(filename);
        // getFileStreamPath resolves the name inside the app's private files directory, which the
        // FileProvider exposes under the authority from R.string.flavor_package.
        if (!filename.equals("")) {
            String imageMsg = getMessage();
            intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("image/*");
            Uri imgUri = FileProvider.getUriForFile(getContext(), getString(R.string.flavor_package), new File(imagePath.getAbsolutePath()));
            // The read grant lets the receiving app open the content URI without its own storage
            // access.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, imgUri);
            intent.putExtra(Intent.EXTRA_TEXT, imageMsg);
            getContext().startActivity(Intent.createChooser(intent, "Share Image"));

        } else {
            Log.e("OpenShareImage", "Not able to load");
        }
    }

    public String getMessage() {

        // share_route_msg receives three values in order: formatted distance, formatted time and
        // the web URL.
        return String.format(getResources().getString(R.string.share_route_msg).toString(), MixUtils.formatDist(currentRoute.getDistance()), MixUtils.formatTime(currentRoute.getTime()), getResources().getString(R.string.web_url));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.route_detail, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.share_route) {
            // With no map yet there is nothing to snapshot, but the tap is still consumed by
            // returning true.
            if (mMap != null) {
                captureScreen();
            }
            return (true);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from FavoriteDialog after its store write is queued; it updates only the in-memory
     * route and the icon, not the store.
     */
    void setFavorite(String name) {
        currentRoute.setFavorite(1);
        currentRoute.setFavoriteName(name);
        ((ImageView) mapView.findViewById(R.id.favorite_route)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_favorite_on));
    }
}
