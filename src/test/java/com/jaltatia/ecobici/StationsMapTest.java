/*
 * Exercises the map screen that the main activity shows on launch. It covers marker icons for bike
 * or slot mode and closed stations, the info window's counts and distance, the route drawn when
 * the window is tapped, and where the camera centres with a fix, without one and after a late
 * permission grant. It also covers the periodic status refresh. The static helpers are used by
 * other tests too: deviceAt prepares location permission and a GPS fix, mapOf gets the GoogleMap
 * out of a screen's child map fragment, and marker finds one by title. deviceAt has to run before
 * the activity is built for the launch to see its fix.
 */
package com.jaltatia.ecobici;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jaltatia.ecobici.util.MixUtils;
import com.jaltatia.ecobici.util.SettingsPreferences;
import com.jaltatia.ecobici.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StationsMapTest {

    /**
     * Same fix as in StationsListTest, at station 4; the tests that need a location call deviceAt
     * with it before launching.
     */
    private static final LatLng FIX = new LatLng(41.6580, -0.8925); // at station 4

    @Before
    public void setUp() {
        AppTestSupport.freshStart();
    }

    /** Location permission, and GPS on with a fix at the given place (null: GPS off, no fix). */
    static void deviceAt(LatLng where) {
        Application app = RuntimeEnvironment.getApplication();
        // Permission is granted even when where is null, so that case stands for "GPS off" rather
        // than "permission denied".
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // A null place disables the GPS provider. The network provider is always disabled, so any
        // fix the app gets can only come from GPS.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, where != null);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        if (where != null) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(where.latitude);
            fix.setLongitude(where.longitude);
            fix.setTime(System.currentTimeMillis());
            // The fix is delivered through the LocationManager shadow, which makes it the GPS
            // provider's location.
            shadowOf(lm).simulateLocation(fix);
        }
    }

    static GoogleMap mapOf(Fragment shown) {
        // A one-element array lets the callback lambda hand the map back to this method.
        final GoogleMap[] map = new GoogleMap[1];
        SupportMapFragment child = (SupportMapFragment) shown.getChildFragmentManager().findFragmentById(R.id.map);
        // The map arrives through an asynchronous callback, so the wait below blocks until it has
        // been delivered. The shown fragment must hold a SupportMapFragment under R.id.map.
        child.getMapAsync(m -> map[0] = m);
        AppTestSupport.waitUntil("the map", () -> map[0] != null);
        return map[0];
    }

    /**
     * Returns the first marker whose title matches exactly, or null when there is none.
     */
    static Marker marker(GoogleMap map, String title) {
        for (Marker m : map.getMarkers()) {
            if (m.getTitle().equals(title)) {
                return m;
            }
        }
        return null;
    }

    private static boolean iconIs(GoogleMap map, String title, int drawable) {
        Marker m = marker(map, title);
        // True only if the marker exists and its icon equals a descriptor built from the given
        // drawable resource.
        return m != null && BitmapDescriptorFactory.fromResource(drawable).equals(m.getIcon());
    }

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private GoogleMap stationsOnMap(MainActivity main) {
        GoogleMap map = mapOf(main.getSupportFragmentManager().findFragmentById(R.id.container));
        // One marker per station, nine in all; the icon checks rely on every marker being there.
        AppTestSupport.waitUntil("the stations' markers", () -> map.getMarkers().size() == 9);
        return map;
    }

    @Test
    public void markersShowBikesOrSlotsAndClosedStatus() {
        MainActivity main = launch();
        GoogleMap map = stationsOnMap(main);
        // In the default bike mode, stations 1, 2 and 4 show green, red and orange, and the closed
        // station 5 shows black.
        assertTrue(iconIs(map, "1 - Plaza Mayor", R.drawable.marker_green));
        assertTrue(iconIs(map, "2 - Paseo del Rio", R.drawable.marker_red));
        assertTrue(iconIs(map, "4 - Estacion Norte", R.drawable.marker_orange));
        assertTrue(iconIs(map, "5 - Parque Grande", R.drawable.marker_black));

        ImageView slots = main.findViewById(R.id.show_slots);
        // Slot mode recolours the markers, for example station 3 turns red and station 2 green,
        // but keeps all nine. The button's own image switches to show_slots_on.
        slots.performClick();
        AppTestSupport.waitUntil("slot icons", () -> iconIs(map, "3 - Mercado Central", R.drawable.marker_red)
                && iconIs(map, "2 - Paseo del Rio", R.drawable.marker_green));
        assertEquals(9, map.getMarkers().size());
        assertEquals(R.drawable.show_slots_on, shadowOf(slots.getDrawable()).getCreatedFromResId());

        // The options menu items switch the mode the same way the button does, in both directions.
        shadowOf(main).clickMenuItem(R.id.show_bicycles);
        AppTestSupport.waitUntil("bike icons", () -> iconIs(map, "3 - Mercado Central", R.drawable.marker_green));
        shadowOf(main).clickMenuItem(R.id.show_slots);
        AppTestSupport.waitUntil("slot icons again", () -> iconIs(map, "3 - Mercado Central", R.drawable.marker_red));
    }

    @Test
    public void windowShowsCountsAndDistanceAndTappingItDrawsTheRoute() {
        deviceAt(FIX);
        MainActivity main = launch();
        GoogleMap map = stationsOnMap(main);
        Marker plaza = marker(map, "1 - Plaza Mayor");
        // Opening the window fills the bike and slot counts and a capitalised title; the expected
        // title is built with the app's own capitalize.
        plaza.showInfoWindow();
        assertEquals("8", ((TextView) main.findViewById(R.id.bikes_number)).getText().toString());
        assertEquals("12", ((TextView) main.findViewById(R.id.slots_number)).getText().toString());
        assertEquals(MixUtils.capitalize("1 - plaza mayor"), ((TextView) main.findViewById(R.id.tooltip_title)).getText().toString());
        float[] d = new float[1];
        // The expected distance uses Android's distanceBetween from the fix to the marker,
        // formatted with the app's formatDist, so the text must match both exactly.
        Location.distanceBetween(FIX.latitude, FIX.longitude, plaza.getPosition().latitude, plaza.getPosition().longitude, d);
        assertEquals(MixUtils.formatDist(d[0]), ((TextView) main.findViewById(R.id.distace_to)).getText().toString());

        // the window: the app's contents in the map's frame
        ((View) main.findViewById(R.id.tooltip_title).getParent().getParent()).performClick();
        // Tapping the window's frame must draw exactly one polyline.
        AppTestSupport.waitUntil("the route", () -> map.getPolylines().size() == 1);
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        // The route has to start at the fix and end at the marker, to within 1e-5 degrees.
        assertEquals(FIX.latitude, route.get(0).latitude, 1e-5);
        assertEquals(FIX.longitude, route.get(0).longitude, 1e-5);
        assertEquals(plaza.getPosition().latitude, route.get(route.size() - 1).latitude, 1e-5);
        assertEquals(plaza.getPosition().longitude, route.get(route.size() - 1).longitude, 1e-5);
    }

    @Test
    public void aRouteAskedForJustBeforeLeavingTheMapStillArrives() {
        deviceAt(FIX);
        MainActivity main = launch();
        Fragment mapScreen = main.getSupportFragmentManager().findFragmentById(R.id.container);
        GoogleMap map = stationsOnMap(main);
        marker(map, "1 - Plaza Mayor").showInfoWindow();
        List<Runnable> held = new ArrayList<>();
        // Each AsyncTask started during the click is captured in held instead of running. The
        // override is removed straight after the click so later tasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ((View) main.findViewById(R.id.tooltip_title).getParent().getParent()).performClick();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Leaving for the list through the drawer detaches the map screen before the route work
        // has run.
        LoginTest.pick(main, R.id.nav_stations);
        assertFalse(mapScreen.isAdded());
        // Runs the captured route task only now; the route must still be drawn on the map object
        // obtained earlier.
        new Thread(held.get(0)).start();
        AppTestSupport.waitUntil("the route", () -> map.getPolylines().size() == 1);
    }

    @Test
    public void mapCentresOnTheUsersFix() {
        deviceAt(FIX);
        GoogleMap map = stationsOnMap(launch());
        // With a fix available, the camera must end up exactly on it.
        AppTestSupport.waitUntil("the camera on the fix", () -> FIX.equals(map.getCameraPosition().target));
    }

    @Test
    public void withoutAFixTheMapCentresOnTheDefaultAndSaysTheGpsIsOff() {
        deviceAt(null);
        MainActivity main = launch();
        GoogleMap map = stationsOnMap(main);
        // The fallback centre comes from the default_lat and default_lon string resources.
        LatLng def = new LatLng(Double.parseDouble(main.getString(R.string.default_lat)),
                Double.parseDouble(main.getString(R.string.default_lon)));
        AppTestSupport.waitUntil("the camera on the default", () -> def.equals(map.getCameraPosition().target));
        // Without GPS, the latest dialog must be the shown alert carrying the gps_not_enabled
        // message.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.gps_not_enabled), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void onceLocationIsAllowedTheMapCentresOnTheFix() {
        deviceAt(FIX);
        // GPS and a fix are in place, but permission is withdrawn before launch, so the activity
        // has to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> launched = Robolectric.buildActivity(MainActivity.class).setup();
        GoogleMap map = stationsOnMap(launched.get());
        ShadowActivity.PermissionsRequest asked = shadowOf(launched.get()).getLastRequestedPermission();
        // The launch must request fine location, and until that is granted the camera stays at
        // 0,0.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        assertEquals(new LatLng(0, 0), map.getCameraPosition().target);

        // Pausing stands in for the permission dialog covering the activity while the user answers
        // it.
        launched.pause(); // the system's permission dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is made in the shadow first, so that any permission check the activity does
        // when handling the result sees it.
        launched.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        launched.resume();
        // After resuming, the camera must move to the fix.
        AppTestSupport.waitUntil("the camera on the fix", () -> FIX.equals(map.getCameraPosition().target));
    }

    @Test
    public void periodicRefreshBringsInAStatusChange() throws Exception {
        MainActivity main = launch();
        GoogleMap map = stationsOnMap(main);
        // Station 2 starts with 0 bikes and a red marker; its status is then rewritten to 9 bikes
        // and 6 slots.
        assertTrue(iconIs(map, "2 - Paseo del Rio", R.drawable.marker_red));
        Files.writeString(AppTestSupport.data().resolve("status.csv"), Files.readString(AppTestSupport.data().resolve("status.csv"))
                .replace("2;OPN;0;15", "2;OPN;9;6"));
        // a refresh interval goes by
        long interval = SettingsPreferences.getRefreshTime(main);
        // Backdating the last refresh by one interval plus 1 ms makes a refresh due.
        SharedPreferencesUtils.saveStationRefreshTimestamp(main, System.currentTimeMillis() - interval - 1);
        // Advancing the main looper's clock by one interval lets a scheduled refresh run without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(interval));
        // The new count must turn station 2's marker green.
        AppTestSupport.waitUntil("the new status", () -> iconIs(map, "2 - Paseo del Rio", R.drawable.marker_green));
    }
}
