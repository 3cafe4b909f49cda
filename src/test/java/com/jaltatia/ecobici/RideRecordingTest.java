/*
 * Drives MainActivity under Robolectric through recording a ride. setUp grants fine location,
 * enables GPS and feeds a first fix, then waits until the map camera sits on that fix. fix moves
 * the main looper two seconds forward before each simulated location, so ride time and speeds
 * follow those steps. answer clicks a button on a support dialog fragment found by tag. The tests
 * check the drawn line and flags, the live figures, what Realm stores, the foreground service
 * after the screen stops, clearing the map, the MixUtils figure rules and the route type adapter's
 * selection.
 */
package com.jaltatia.ecobici;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.maps.android.PolyUtil;
import com.jaltatia.ecobici.adapter.RouteTypeDialogAdapter;
import com.jaltatia.ecobici.fragment.RouteMapFragment;
import com.jaltatia.ecobici.model.RouteTypeDialogOption;
import com.jaltatia.ecobici.modelrealm.RouteRealm;
import com.jaltatia.ecobici.services.route.LocationUpdatesService;
import com.jaltatia.ecobici.util.MixUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class RideRecordingTest {
    private Application app;
    /**
     * Kept so a test can drive the activity's lifecycle, as the foreground test does with pause
     * and stop.
     */
    private ActivityController<MainActivity> screen;
    private MainActivity main;
    /**
     * Set from getMapAsync in setUp; the tests read the drawn polylines and markers from it.
     */
    private GoogleMap map;

    @Before
    public void setUp() {
        AppTestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
        // Permission and provider are set before the activity is built, so the location state is
        // in place when setup() creates and resumes it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // This first fix is the position the camera is expected to move to; speed 0 since the
        // rider has not moved.
        fix(19.4300, -99.1300, 0f);
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        // Android's window manager shows the window of a resumed activity; Robolectric does not,
        // and a Chronometer only ticks in a shown window.
        ReflectionHelpers.callInstanceMethod(main.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        Fragment mapScreen = main.getSupportFragmentManager().findFragmentById(R.id.container);
        SupportMapFragment mapView = (SupportMapFragment) mapScreen.getChildFragmentManager().findFragmentById(R.id.map);
        // The callback fills map; waitUntil then also needs the camera on the first fix's
        // latitude, within 1e-6.
        mapView.getMapAsync(m -> map = m);
        AppTestSupport.waitUntil("the map on the position", () -> map != null
                && Math.abs(map.getCameraPosition().target.latitude - 19.43) < 1e-6);
    }

    /** A GPS fix two seconds after the last one. */
    private void fix(double lat, double lon, float speed) {
        // Moving the looper clock first makes each fix land two seconds after the last, which is
        // what gives the chronometer 00:00:04 after two fixes in a ride.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        loc.setSpeed(speed);
        // Both timestamps come from the just-advanced clocks, so the fix is as new as the
        // simulated time.
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
        // Runs what the update posted on the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void answer(String tag, int button) {
        // Lets the dialog fragment's commit run so findFragmentByTag can see it; the tag doubles
        // as the failure message.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        // Runs whatever the click posted, such as saving the ride or showing the next dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recAStopSavesTheRideAndOpensItsDetail() {
        // Starting a recording must start LocationUpdatesService; getNextStartedService returns
        // the first service started since setUp.
        main.findViewById(R.id.route_rec).performClick();
        assertEquals(LocationUpdatesService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.route_stop).getVisibility());
        // The first polyline is the live ride line that later fixes extend, so this reference sees
        // the new points.
        Polyline line = map.getPolylines().get(0);
        assertEquals(0xFF7B1FA2, line.getColor());
        // Only the last marker added is checked, so other markers already on the map don't matter.
        assertEquals(BitmapDescriptorFactory.fromResource(R.drawable.ic_start), map.getMarkers().get(map.getMarkers().size() - 1).getIcon());

        fix(19.4310, -99.1300, 5f);
        fix(19.4320, -99.1300, 7f);
        // Three points: the fix from setUp plus the two new ones.
        assertEquals(3, line.getPoints().size());
        // Two steps of 0.001° latitude, about 110.7 m each, give roughly 221 m.
        assertEquals("221 m", text(R.id.distance));
        // The last fix's 7 m/s times 3.6 is 25.2 km/h, shown with a comma as decimal mark.
        assertEquals("25,2 km/h", text(R.id.speed));
        // Two fixes at two seconds each: 4 s since recording began.
        assertEquals("00:00:04", text(R.id.chronometer));

        main.findViewById(R.id.route_stop).performClick();
        assertEquals(BitmapDescriptorFactory.fromResource(R.drawable.ic_end), map.getMarkers().get(map.getMarkers().size() - 1).getIcon());
        answer("save route dialog", DialogInterface.BUTTON_POSITIVE);
        RouteRealm saved = Realm.getDefaultInstance().where(RouteRealm.class).findFirst();
        // The stored figures match the live ones: about 221.4 m and 4000 ms, and the path decodes
        // back to the three points.
        assertEquals(221.4, saved.getDistance(), 0.5);
        assertEquals(4, saved.getTime() / 1000);
        assertEquals(3, PolyUtil.decode(saved.getPath()).size());
        // Year and week come from the current calendar at save time.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), saved.getYear());
        assertEquals(Calendar.getInstance().get(Calendar.WEEK_OF_YEAR), saved.getWeek());
        assertTrue(saved.getCalories() > 0);
        // CO saved is 0.17 per metre: 221.4 × 0.17 ≈ 37.6.
        assertEquals(221.4 * 0.17, saved.getCoSaved(), 0.1);
        // The stored top speed keeps the m/s value 7 in a km/h-labelled string; only display
        // converts it, as rideFiguresFollowTheirRules shows.
        assertEquals("7,0 km/h", saved.getSpeedMax());

        // Confirming the detail dialog puts RouteMapFragment in the container with the new ride's
        // id as a string argument.
        answer("route detail dialog", DialogInterface.BUTTON_POSITIVE);
        Fragment detail = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(detail instanceof RouteMapFragment);
        assertEquals(String.valueOf(saved.getId()), detail.getArguments().getString("route_id"));
    }

    @Test
    public void aStoppedMapScreenLeavesTheRideRecordingInTheForeground() {
        // One-element array so the anonymous connection can hand the service out.
        LocationUpdatesService[] service = new LocationUpdatesService[1];
        // The test's own binding keeps the service alive after the activity lets go of it.
        app.bindService(new Intent(app, LocationUpdatesService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((LocationUpdatesService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Runs the posted onServiceConnected so service[0] is set before use.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.route_rec).performClick();

        screen.pause().stop();
        // Stopping the activity unbinds its own connection; the test's binding stays.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // Android tells the service that its last client left; Robolectric does not.
        service[0].onUnbind(new Intent(app, LocationUpdatesService.class));
        // Left without clients while recording, the service must be in the foreground with this
        // notification text.
        Notification notification = shadowOf(service[0]).getLastForegroundNotification();
        assertEquals("Recording your route", shadowOf(notification).getContentText());

        // A fix that arrives with no screen is still added: the start point plus this one makes
        // two.
        fix(19.4310, -99.1300, 5f);
        assertEquals(2, service[0].getRouteController().getRouteList().size());
    }

    @Test
    public void clearRemovesTheDrawnRide() {
        main.findViewById(R.id.route_rec).performClick();
        fix(19.4310, -99.1300, 5f);
        main.findViewById(R.id.route_stop).performClick();
        // Declining the save keeps the ride drawn as one polyline.
        answer("save route dialog", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, map.getPolylines().size());

        // The clear menu item removes the line and both flags; other markers are not checked.
        shadowOf(main).clickMenuItem(R.id.clear_routes);
        assertTrue(map.getPolylines().isEmpty());
        for (Marker marker : map.getMarkers()) {
            assertNotEquals(BitmapDescriptorFactory.fromResource(R.drawable.ic_start), marker.getIcon());
            assertNotEquals(BitmapDescriptorFactory.fromResource(R.drawable.ic_end), marker.getIcon());
        }
    }

    @Test
    public void rideFiguresFollowTheirRules() {
        // Each speed counts for the time since the previous fix: 6 m/s for 10 s, 9 m/s for 20 s.
        assertEquals(8f, MixUtils.calculateSpeedAverage(new ArrayList<>(Arrays.asList(5f, 6f, 9f)),
                new ArrayList<>(Arrays.asList(0L, 10000L, 30000L))), 1e-6);
        // A ride stopped before its first fix has no average.
        assertEquals("0.00 km/h", MixUtils.calculateSpeedAverageString(new ArrayList<>(Arrays.asList(3f)),
                new ArrayList<>(Arrays.asList(0L))));
        // Speeds are kept in m/s and shown converted.
        assertEquals("25,2 km/h", MixUtils.parseSpeedToKMH(MixUtils.calculateSpeedMax(new ArrayList<>(Arrays.asList(5f, 7f, 6f)))));
        // The dot-formatted empty average is accepted too and comes back in the comma form.
        assertEquals("0,0 km/h", MixUtils.parseSpeedToKMH("0.00 km/h"));
        // No samples yet: no average and a zero top speed.
        assertEquals("0.00 km/h", MixUtils.calculateSpeedAverageString(new ArrayList<>(), new ArrayList<>()));
        // An empty list gives a zero top speed in the comma form, unlike the empty average above.
        assertEquals("0,0 km/h", MixUtils.calculateSpeedMax(new ArrayList<>()));
        // Calories: 70 kg times the rate of the km/h band, per minute.
        assertEquals(70 * 0.07 * 30, MixUtils.getCalories(15.9f, 1800000L), 1e-9);
        assertEquals(70 * 0.10 * 30, MixUtils.getCalories(16f, 1800000L), 1e-9);
        assertEquals(70 * 0.27 * 30, MixUtils.getCalories(32f, 1800000L), 1e-9);
        // 1000 m × 0.17 = 170.
        assertEquals(170, MixUtils.getCOSaved(1000f), 1e-4);
    }

    private static void lay(View v) {
        // An exact 480 × 800 measure and layout is what makes the RecyclerView create its rows;
        // without it getChildAt returns null.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    @Test
    public void theChosenRouteTypeStaysChosenWhenTheRowsAreBoundAgain() {
        RouteTypeDialogOption first = new RouteTypeDialogOption("normal");
        RouteTypeDialogOption second = new RouteTypeDialogOption("electric");
        RouteTypeDialogAdapter adapter = new RouteTypeDialogAdapter(new ArrayList<>(Arrays.asList(first, second)));
        RecyclerView rows = new RecyclerView(main);
        rows.setLayoutManager(new LinearLayoutManager(main));
        rows.setAdapter(adapter);
        lay(rows);
        // Before any click the first option is the selection.
        assertSame(first, adapter.getSelectedOption());
        rows.getChildAt(1).performClick();
        // Rebinding every row after the click is the case under test: each bind must redraw its
        // radio from the adapter's selection.
        adapter.notifyDataSetChanged();
        lay(rows);
        assertSame(second, adapter.getSelectedOption());
        // Only row 1's radio may be checked after the rebind.
        for (int i = 0; i < 2; i++) {
            View row = rows.getChildAt(i);
            assertEquals(i == 1, ((RadioButton) row.findViewById(R.id.radio_dialog_route_type_option)).isChecked());
        }
    }
}
