/*
 * Tests MainActivity's saved-ride screens under Robolectric against Realm data written straight
 * through RealmDBRoutes. ride stores one RouteRealm at a chosen Calendar time, and open selects a
 * navigation item and waits for the list to finish loading. tap switches tabs, and row reads a row
 * as it is drawn. The tests cover the period tabs and their totals and deleting by long press,
 * including a delete dialog restored in a new process. They also cover the detail map and unit
 * setting, favourites and their names, sharing the map image, the store after deleting a missing
 * id, and row reuse across bike types.
 */
package com.jaltatia.ecobici;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.google.maps.android.PolyUtil;
import com.jaltatia.ecobici.fragment.RoutesFragment;
import com.jaltatia.ecobici.modelrealm.RouteRealm;
import com.jaltatia.ecobici.realmdb.RealmDBRoutes;
import com.jaltatia.ecobici.util.MixUtils;
import com.jaltatia.ecobici.util.SettingsPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class RoutesTest {
    private Application app;
    private MainActivity main;
    /**
     * Bike type written by ride; one test switches it to store an electric ride and then back.
     */
    private String bikeType = "normal";

    @Before
    public void setUp() {
        AppTestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A ride stored as RouteController.saveRoute stores one, but at the given time. */
    private int ride(Calendar c, double metres, long millis) {
        RouteRealm r = new RouteRealm();
        // Every date field comes from c, so a ride's tab, day header and totals all follow the
        // given time.
        long t = c.getTimeInMillis();
        r.setDistance(metres);
        r.setTime(millis);
        r.setSpeedAv("5,0 km/h");
        r.setSpeedMax("8,0 km/h");
        // Calories are worked out for 18 km/h over the ride's time, and CO saved from its metres.
        r.setCalories(MixUtils.getCalories(18f, millis));
        r.setCoSaved(MixUtils.getCOSaved((float) metres));
        r.setTimeStamp(t);
        r.setDate(MixUtils.getDate(t, app));
        r.setDay(MixUtils.getDay(t, app));
        r.setWeek(c.get(Calendar.WEEK_OF_YEAR));
        r.setMonth(c.get(Calendar.MONTH));
        r.setYear(c.get(Calendar.YEAR));
        r.setBikeType(bikeType);
        // The same three points for every ride: start at 19.43, -99.13, end at 19.44, -99.12.
        r.setPath(PolyUtil.encode(Arrays.asList(new LatLng(19.43, -99.13), new LatLng(19.44, -99.13), new LatLng(19.44, -99.12))));
        // Returns the id addRoute assigned; tests use it to read the ride back.
        return new RealmDBRoutes(app).addRoute(r);
    }

    /**
     * Now moved by amount of field, then set to hour; minutes and seconds keep their current
     * values, so at(Calendar.DATE, 0, 9) is today at 9.
     */
    private static Calendar at(int field, int amount, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(field, amount);
        c.set(Calendar.HOUR_OF_DAY, hour);
        return c;
    }

    private ListFragment open(int item) {
        // Calls the activity's navigation handler directly with the drawer's menu item, as a tap
        // in the drawer would.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(item));
        // Either no progress bar or a gone one means the list has finished loading.
        AppTestSupport.waitUntil("the list", () -> main.findViewById(R.id.progressBar) == null
                || main.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return (ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void tap(int id, ListFragment list, int rows) {
        main.findViewById(id).performClick();
        // The tab's rows may not be there at once, so wait for the expected count.
        AppTestSupport.waitUntil(rows + " rows", () -> list.getListAdapter().getCount() == rows);
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Row i as the list draws it: header text (or null) and distance. */
    private String row(ListFragment list, int i) {
        // A null convertView forces a freshly built row, so nothing from an earlier row carries
        // over.
        View v = list.getListAdapter().getView(i, null, list.getListView());
        // The day header shows only on a day's first row: e.g. "<today> 2.0 km" for the newest
        // ride of today and plain "1.0 km" for the next.
        String header = v.findViewById(R.id.LayoutHeader).getVisibility() == View.VISIBLE ? text(v, R.id.txtDay) + " " : "";
        return header + text(v, R.id.distance);
    }

    @Test
    public void tabsListTheirPeriodWithADayHeaderAndTotals() {
        ListFragment list = open(R.id.nav_route);
        // No rides yet, so the empty-list notice shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_reg).getVisibility());

        Calendar otherWeek = Calendar.getInstance();
        // Day 1 when today is past the 7th, else the 28th: either way the same month and at least
        // seven days away, so another week.
        otherWeek.set(Calendar.DAY_OF_MONTH, otherWeek.get(Calendar.DAY_OF_MONTH) > 7 ? 1 : 28);
        // Four rides: last year 4 km, this month in another week 3 km, and today 1 km at 9 and 2
        // km at 10.
        ride(at(Calendar.YEAR, -1, 12), 4000, 60000);
        ride(otherWeek, 3000, 60000);
        ride(at(Calendar.DATE, 0, 9), 1000, 600000);
        ride(at(Calendar.DATE, 0, 10), 2000, 1200000);
        String today = MixUtils.getDate(System.currentTimeMillis(), app);
        tap(R.id.all_routes, list, 4);
        assertEquals(View.GONE, main.findViewById(R.id.no_reg).getVisibility());
        // Newest first: the 10 o'clock ride carries today's header, the 9 o'clock one does not.
        assertEquals(today + " 2.0 km", row(list, 0));
        assertEquals("1.0 km", row(list, 1));
        assertEquals("4", ((TextView) main.findViewById(R.id.total_routes)).getText().toString());
        // 4 + 3 + 1 + 2 = 10 km over all rides.
        assertEquals("10 km", ((TextView) main.findViewById(R.id.total_distance)).getText().toString());

        tap(R.id.week_routes, list, 2);
        // Only today's two rides count: 10 + 20 minutes.
        assertEquals("00h 30m 00s", ((TextView) main.findViewById(R.id.total_time)).getText().toString());
        tap(R.id.month_routes, list, 3);
        // The month adds the other-week ride; last year's stays out.
        assertEquals("3", ((TextView) main.findViewById(R.id.total_routes)).getText().toString());
    }

    @Test
    public void aConfirmedLongPressDeletesTheRideAndKeepsOneHeader() {
        ride(at(Calendar.DATE, 0, 8), 1000, 60000);
        ride(at(Calendar.DATE, 0, 9), 2000, 60000);
        ride(at(Calendar.DATE, 0, 10), 3000, 60000);
        ListFragment list = open(R.id.nav_route);
        ListView listView = list.getListView();
        // Rows are newest first, so position 1 is the 2 km ride at 9; the listener is called
        // directly with no row view.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The delete dialog is a platform DialogFragment, so it lives in getFragmentManager, not
        // the support manager.
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("delete route dialog");
        assertNotNull(dialog);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Both the rows and the totals are redrawn after the delete, so wait for both.
        AppTestSupport.waitUntil("the refreshed list", () -> list.getListAdapter().getCount() == 2
                && ((TextView) main.findViewById(R.id.total_routes)).getText().toString().equals("2"));
        String today = MixUtils.getDate(System.currentTimeMillis(), app);
        // Today's header stays on the first row only, and the total drops to 3 + 1 = 4 km.
        assertEquals(today + " 3.0 km", row(list, 0));
        assertEquals("1.0 km", row(list, 1));
        assertEquals("4.0 km", ((TextView) main.findViewById(R.id.total_distance)).getText().toString());
    }

    private GoogleMap detail(ListFragment list) {
        // Opens the first row's detail; one polyline and a zoom above 2 then mean the camera has
        // moved onto the ride.
        list.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment detail = main.getSupportFragmentManager().findFragmentById(R.id.container);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) detail.getChildFragmentManager().findFragmentByTag("map")).getMapAsync(m -> map[0] = m);
        AppTestSupport.waitUntil("the map on the ride", () -> map[0] != null && map[0].getPolylines().size() == 1
                && map[0].getCameraPosition().zoom > 2);
        return map[0];
    }

    @Test
    public void detailShowsTheRideInTheUnitsSettingWithItsLineAndCamera() {
        // Miles also switch speed to mph and CO saved to ounces.
        SettingsPreferences.setDistanceUnit(app, "MILES");
        ride(at(Calendar.DATE, 0, 9), 2000, 600000);
        GoogleMap map = detail(open(R.id.nav_route));
        View screen = main.findViewById(R.id.container);
        // 2000 m ≈ 1.24 mi; the stored 5 m/s ≈ 11.18 mph; CO 2000 × 0.17 = 340 g ≈ 11.99 oz.
        assertEquals("1,2 mi", text(screen, R.id.distance));
        assertEquals("11,2 mph", text(screen, R.id.speed_av));
        assertEquals("12,0 oz", text(screen, R.id.co_saved));
        // All three path points are drawn, with the start flag on the first point and the end flag
        // on the last.
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        assertEquals(BitmapDescriptorFactory.fromResource(R.drawable.ic_start), map.getMarkers().get(0).getIcon());
        assertEquals(19.43, map.getMarkers().get(0).getPosition().latitude, 1e-6);
        assertEquals(BitmapDescriptorFactory.fromResource(R.drawable.ic_end), map.getMarkers().get(1).getIcon());
        assertEquals(-99.12, map.getMarkers().get(1).getPosition().longitude, 1e-6);
        // The camera centres on the path's bounds: midway between 19.43 and 19.44, and between
        // -99.13 and -99.12.
        assertEquals(19.435, map.getCameraPosition().target.latitude, 1e-4);
        assertEquals(-99.125, map.getCameraPosition().target.longitude, 1e-4);

        // The user may look elsewhere afterwards.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(19.5, -99.2)));
        shadowOf(Looper.getMainLooper()).idle();
        // A later camera move is not pulled back to the ride.
        assertEquals(19.5, map.getCameraPosition().target.latitude, 1e-6);
    }

    private RouteRealm stored(int id) {
        // Reads the ride by id from the default Realm; null once it is gone.
        return Realm.getDefaultInstance().where(RouteRealm.class).equalTo("id", id).findFirst();
    }

    /**
     * Depth-first search for the first EditText in a view tree; null when there is none.
     */
    private static EditText editText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void name(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        // The favourite name dialog is also a platform dialog fragment; its text field is found by
        // walking the window's views.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) main.getFragmentManager().findFragmentByTag("name favorite")).getDialog();
        editText(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private int star(View v) {
        // Gives the drawable resource the star image was made from, so the on and off states can
        // be told apart.
        return shadowOf(((ImageView) v.findViewById(R.id.favorite_route)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aNamedStarMarksTheRideAndTheFavouritesListOpensIt() {
        int id = ride(at(Calendar.DATE, 0, 9), 2000, 600000);
        ListFragment list = open(R.id.nav_route);
        // Starring an unstarred ride asks for a name first.
        list.getListAdapter().getView(0, null, list.getListView()).findViewById(R.id.favorite_route).performClick();
        name("Lake loop");
        // The list's own copy is marked on the main thread after the write, so wait for that.
        AppTestSupport.waitUntil("the favourite", () -> ((RouteRealm) list.getListAdapter().getItem(0)).getFavorite() == 1);
        assertEquals(1, stored(id).getFavorite());
        assertEquals("Lake loop", stored(id).getFavoriteName());
        View row = list.getListAdapter().getView(0, null, list.getListView());
        assertEquals(R.drawable.ic_favorite_on, star(row));
        // Starring again clears the favourite at once with no name dialog, as the read straight
        // after shows.
        row.findViewById(R.id.favorite_route).performClick();
        assertEquals(0, stored(id).getFavorite());

        detail(list);
        // The detail screen's own star goes through the same name dialog.
        main.findViewById(R.id.favorite_route).performClick();
        name("Hill climb");
        AppTestSupport.waitUntil("the favourite", () -> stored(id).getFavorite() == 1);
        assertEquals("Hill climb", stored(id).getFavoriteName());
        assertEquals(R.drawable.ic_favorite_on, star(main.findViewById(R.id.container)));

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clickMenuItem(R.id.show_favorites);
        shadowOf(Looper.getMainLooper()).idle();
        ListFragment favourites = (ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // The favourites list shows the latest name given.
        assertEquals("Hill climb", text(favourites.getListAdapter().getView(0, null, favourites.getListView()), R.id.favorite_name));
        detail(favourites);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back from a detail opened from favourites returns to that same favourites fragment.
        assertEquals(favourites, main.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void shareOffersTheMapImageWithTheShareText() {
        ride(at(Calendar.DATE, 0, 9), 2000, 600000);
        detail(open(R.id.nav_route));
        shadowOf(main).clickMenuItem(R.id.share_route);
        shadowOf(Looper.getMainLooper()).idle();
        // Without storage permission, sharing shows a toast and asks for it.
        assertEquals(app.getString(R.string.storagePermissionsText), ShadowToast.getTextOfLatestToast());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(main).clickMenuItem(R.id.share_route);
        shadowOf(Looper.getMainLooper()).idle();
        // The started activity wraps the send intent in EXTRA_INTENT; the text gives 2.0 km and
        // 00h 10m 00s from 2000 m and 600000 ms.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("I rode 2.0 km in 00h 10m 00s with City Bikes. https://bikes.example.org",
                send.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is served through the app's file provider and written to a non-empty file in
        // the files directory.
        assertEquals("com.jaltatia.ecobici.fileprovider", image.getAuthority());
        assertTrue(new File(app.getFilesDir(), image.getLastPathSegment()).length() > 0);
    }

    @Test
    public void aFailedDeleteLeavesTheStoreWritable() {
        int first = ride(at(Calendar.DATE, 0, 9), 1000, 60000);
        RealmDBRoutes db = new RealmDBRoutes(app);
        // No ride has this id; the call must leave the single ride and a store that still takes
        // writes.
        db.deleteRoute(first + 1, MixUtils.getDate(System.currentTimeMillis(), app));
        assertEquals(1, db.findRoutes(1).size());
        // The next add still succeeds and gets first + 1.
        assertEquals(first + 1, ride(at(Calendar.DATE, 0, 10), 2000, 60000));
        assertEquals(2, db.findTotalRoutes(2).getTotalRoutes());
    }

    @Test
    public void aRowDrawnForAnElectricRideIsNotReusedForAnotherKind() {
        ListFragment list = open(R.id.nav_route);
        // An electric ride at 10 is listed first, a normal one at 9 second.
        bikeType = "electric";
        ride(at(Calendar.DATE, 0, 10), 2000, 1200000);
        bikeType = "normal";
        ride(at(Calendar.DATE, 0, 9), 1000, 600000);
        tap(R.id.all_routes, list, 2);
        View electric = list.getListAdapter().getView(0, null, list.getListView());
        // Electric rows have no calories field.
        assertEquals(null, electric.findViewById(R.id.calories));
        // With the electric row passed as convertView, the adapter must still give a normal row
        // with calories.
        View normal = list.getListAdapter().getView(1, electric, list.getListView());
        assertEquals(MixUtils.getCaloriesString(MixUtils.getCalories(18f, 600000L)), text(normal, R.id.calories));
    }

    @Test
    public void aDeleteDialogRestoredInANewProcessDeletesTheChosenRide() throws Exception {
        ride(at(Calendar.DATE, 0, 8), 1000, 60000);
        ride(at(Calendar.DATE, 0, 9), 2000, 60000);
        // A controller of its own, so state can be saved and the activity destroyed.
        ActivityController<MainActivity> before = Robolectric.buildActivity(MainActivity.class).setup();
        main = before.get();
        ListView listView = open(R.id.nav_route).getListView();
        // Position 1 is the 1 km ride at 8, the older of the two.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Bundle state = new Bundle();
        // Saves the open dialog with the other fragments, then tears the activity down.
        before.saveInstanceState(state).pause().stop().destroy();
        // the new process starts with the dialog's static position at 0
        Field position = RoutesFragment.DeleteRouteDialog.class.getDeclaredField("position");
        position.setAccessible(true);
        position.setInt(null, 0);

        // Recreating from the saved state brings back the list and the delete dialog.
        main = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        ListFragment list = (ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        AppTestSupport.waitUntil("the rides", () -> list.getListAdapter().getCount() == 2);
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("delete route dialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil("one ride", () -> list.getListAdapter().getCount() == 1);
        // Only the 2 km ride at 9 remains: the ride chosen before was deleted, not the one at the
        // reset position 0.
        assertEquals(MixUtils.getDate(System.currentTimeMillis(), app) + " 2.0 km", row(list, 0));
    }
}
