/*
 * Drives the stations list under Robolectric. Each test starts the main activity with a GPS fix at
 * station 4 and waits until all nine stations are in Realm. It then opens the list from the drawer
 * and waits for its rows before checking distance order, counts, icons, search, favourites,
 * refreshes and row taps. Some tests rewrite the CSV files under AppTestSupport.data() before
 * calling onRefresh, so that a status or name change becomes visible. The helpers read through the
 * list's adapter, so a position indexes the current filtered and sorted rows, not the visible
 * child views.
 */
package com.jaltatia.ecobici;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.jaltatia.ecobici.fragment.FlavorMapFragment;
import com.jaltatia.ecobici.fragment.StationFragmentMain;
import com.jaltatia.ecobici.modelrealm.StationRealm;
import com.jaltatia.ecobici.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class StationsListTest {

    /**
     * The fix is shared with StationsMapTest. With the device at station 4, that station is
     * expected at position 0 with the smallest distance.
     */
    private static final LatLng FIX = new LatLng(41.6580, -0.8925); // at station 4

    private MainActivity main;
    private StationFragmentMain list;
    private ListView rows;

    @Before
    public void setUp() {
        AppTestSupport.freshStart();
        // Set before the activity is built, so the launch sees location permission and this fix.
        StationsMapTest.deviceAt(FIX);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Realm realm = Realm.getDefaultInstance();
        // Nine is the station count that every assertion below relies on; navigating before the
        // data is stored could show an empty list.
        AppTestSupport.waitUntil("the stations", () -> realm.where(StationRealm.class).count() == 9);
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        // Opens the list exactly as a drawer tap would, by handing the drawer's own menu item to
        // the activity's selection handler.
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_stations));
        // The container may still hold the launch screen until the replacement goes through, so
        // the cast below waits for it.
        AppTestSupport.waitUntil("the list", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof StationFragmentMain);
        list = (StationFragmentMain) main.getSupportFragmentManager().findFragmentById(R.id.container);
        rows = list.getListView();
        // A non-zero child count means rows are laid out; the favourite tests click
        // rows.getChildAt(...), which is null before layout.
        AppTestSupport.waitUntil("the rows", () -> rows.getCount() == 9 && rows.getChildCount() > 0);
    }

    private StationRealm station(int position) {
        // Reads the adapter's item, so the position follows the current sort and search filter.
        return (StationRealm) rows.getAdapter().getItem(position);
    }

    private View row(int position) {
        // A null convertView makes the adapter build a new row from the current data instead of
        // reusing a child that may show old counts.
        return rows.getAdapter().getView(position, null, rows);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // The drawable's shadow reports the resource it was created from, which lets the test
        // compare it with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.list_image)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns the first position whose station name matches exactly, or -1 when none does.
     */
    private int positionOf(String name) {
        for (int i = 0; i < rows.getCount(); i++) {
            if (station(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void rowsAreSortedByDistanceWithCountsIconTabsAndSearch() {
        // Station 4 holds the fix, so it must come first; the loop then checks that distances
        // never decrease down the list.
        assertEquals("4 - Estacion Norte", station(0).getName());
        for (int i = 1; i < rows.getCount(); i++) {
            assertTrue(station(i - 1).getDistanceTo() <= station(i).getDistanceTo());
        }
        // The ninth row, the farthest, must be more than 1000 away in the adapter's distance
        // units.
        assertTrue(station(8).getDistanceTo() > 1000);
        View first = row(0);
        assertEquals("3", text(first, R.id.list_bike));
        assertEquals("17", text(first, R.id.list_slot));
        // Station 4 has 3 bikes and 17 slots and shows the orange icon in the default bike mode.
        assertEquals(R.drawable.station_orange, icon(first));

        // In slot mode the same station, with 17 slots, shows green; switching back to bikes
        // restores orange.
        main.findViewById(R.id.show_slots).performClick();
        assertEquals(R.drawable.station_green, icon(row(0)));
        main.findViewById(R.id.show_bicycles).performClick();
        assertEquals(R.drawable.station_orange, icon(row(0)));

        EditText search = main.findViewById(R.id.inputSearch);
        // Each count is checked straight after setText, so filtering has to take effect without
        // waiting. "merc" matches only "3 - Mercado Central" despite the case difference.
        search.setText("merc");
        assertEquals(1, rows.getCount());
        assertEquals("3 - Mercado Central", station(0).getName());
        // An empty query brings back all nine rows; a query with no match leaves zero rows and
        // shows the no_reg view with its message.
        search.setText("");
        assertEquals(9, rows.getCount());
        search.setText("nowhere");
        assertEquals(0, rows.getCount());
        TextView empty = main.findViewById(R.id.no_reg);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(main.getString(R.string.no_reg_stations), empty.getText().toString());
    }

    @Test
    public void swipeBringsInAStatusChange() throws Exception {
        Path status = AppTestSupport.data().resolve("status.csv");
        // Station 4's status line changes from 3 bikes and 17 slots to 12 bikes and 8 slots, and
        // onRefresh is called as if the user had swiped.
        Files.writeString(status, Files.readString(status).replace("4;OPN;3;17", "4;OPN;12;8"));
        ((SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
        // The position is looked up by name on each check, because a refresh may rebuild and
        // reorder the rows.
        AppTestSupport.waitUntil("the new status", () -> rows.getCount() == 9 && station(positionOf("4 - Estacion Norte")).getBikes() == 12);
        assertEquals("12", text(row(positionOf("4 - Estacion Norte")), R.id.list_bike));
    }

    @Test
    public void starKeepsAFavouriteInRealmAndTheMenuSwitchesToFavourites() {
        Realm realm = Realm.getDefaultInstance();
        // Name of the second row, taken before the star is clicked so the Realm record can be
        // compared with it.
        String name = station(1).getName();
        // Clicking the star on the second visible row must set favorite to 1 on that station in
        // Realm.
        rows.getChildAt(1).findViewById(R.id.list_favorite).performClick();
        assertEquals(name, realm.where(StationRealm.class).equalTo("favorite", 1).findFirst().getName());

        // While all stations are shown, the menu hides show_stations; choosing favourites swaps
        // which of the two items is visible.
        Menu menu = shadowOf(main).getOptionsMenu();
        assertFalse(menu.findItem(R.id.show_stations).isVisible());
        shadowOf(main).clickMenuItem(R.id.show_favorites);
        // Only the one starred station remains, both in the adapter and as laid-out rows.
        AppTestSupport.waitUntil("the favourites", () -> rows.getCount() == 1 && rows.getChildCount() == 1);
        assertTrue(menu.findItem(R.id.show_stations).isVisible());
        assertFalse(menu.findItem(R.id.show_favorites).isVisible());
        assertEquals(name, station(0).getName());

        // Unstarring in the favourites view clears the Realm flag and removes the row at once,
        // leaving an empty list.
        rows.getChildAt(0).findViewById(R.id.list_favorite).performClick();
        assertEquals(0, realm.where(StationRealm.class).equalTo("favorite", 1).count());
        assertEquals(0, rows.getCount());

        // Returns to the full list, which must again have nine rows.
        shadowOf(main).clickMenuItem(R.id.show_stations);
        AppTestSupport.waitUntil("all stations", () -> rows.getCount() == 9);
    }

    @Test
    public void aDailyStationsReloadKeepsTheFavourites() throws Exception {
        // The starred station's id is kept, since the reload below changes its name.
        String id = station(1).getId();
        rows.getChildAt(1).findViewById(R.id.list_favorite).performClick();
        Path stations = AppTestSupport.data().resolve("stations.csv");
        // Renames the Hospital station in the stations CSV; the stored name then appears as "8 -
        // Hospital Nuevo".
        Files.writeString(stations, Files.readString(stations).replace(";Hospital;", ";Hospital Nuevo;"));
        // A refresh timestamp two days old (2 × 86400000 ms) makes the next refresh reload the
        // stations list, not only their status.
        SharedPreferencesUtils.saveStationRefreshTimestamp(main, System.currentTimeMillis() - 2 * 86400000L);
        ((SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
        Realm realm = Realm.getDefaultInstance();
        // Seeing the new name in Realm shows that the stations reload has finished.
        AppTestSupport.waitUntil("the new stations list", () -> realm.where(StationRealm.class).equalTo("name", "8 - Hospital Nuevo").count() == 1);
        // After the reload the same station id is still the favourite, and it is the only one.
        assertEquals(id, realm.where(StationRealm.class).equalTo("favorite", 1).findFirst().getId());
        assertEquals(1, realm.where(StationRealm.class).equalTo("favorite", 1).count());
    }

    @Test
    public void tappingARowOpensTheMapOnThatStationWithItsWindowOpen() {
        int p = positionOf("9 - Ribera Oeste");
        // Passes the position as both position and row id, as a tap on that row would.
        rows.performItemClick(rows.getChildAt(p), p, p);
        // Tapping a row must replace the list with the map screen.
        AppTestSupport.waitUntil("the map", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FlavorMapFragment);
        GoogleMap map = StationsMapTest.mapOf(main.getSupportFragmentManager().findFragmentById(R.id.container));
        // Station 9's position as given in the test data; the camera is expected to centre exactly
        // on it.
        LatLng there = new LatLng(41.6560, -0.9030);
        AppTestSupport.waitUntil("the camera on the station", () -> there.equals(map.getCameraPosition().target));
        // The marker may appear a moment after the camera moves, so the wait checks that it exists
        // before asking whether its window is open.
        AppTestSupport.waitUntil("its window", () -> StationsMapTest.marker(map, "9 - Ribera Oeste") != null
                && StationsMapTest.marker(map, "9 - Ribera Oeste").isInfoWindowShown());
    }

    @Test
    public void stationsLessThanAMetreApartInDistanceStillSortNearestFirst() {
        // midway between stations 2 and 9, 2 cm nearer to 9; from the first fix 2 came before 9
        StationsMapTest.deviceAt(new LatLng(41.65425, -0.8945));
        // A first distance above 400 can only come from the new fix, because under the old fix
        // station 4 sat at distance zero.
        AppTestSupport.waitUntil("the new distances", () -> station(0).getDistanceTo() > 400);
        // The new fix makes station 9 nearer and moves it ahead of station 2. Station 2 had come
        // first under the old fix.
        assertEquals("9 - Ribera Oeste", station(1).getName());
        assertEquals("2 - Paseo del Rio", station(2).getName());
        for (int i = 1; i < rows.getCount(); i++) {
            assertTrue(station(i - 1).getDistanceTo() <= station(i).getDistanceTo());
        }
    }

    @Test
    public void aSearchAfterARefreshShowsTheNewCounts() throws Exception {
        // Same status change as the swipe test: station 4 goes to 12 bikes and 8 slots.
        Path status = AppTestSupport.data().resolve("status.csv");
        Files.writeString(status, Files.readString(status).replace("4;OPN;3;17", "4;OPN;12;8"));
        ((SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
        // The search is typed only after the new status has reached the adapter.
        AppTestSupport.waitUntil("the new status", () -> rows.getCount() == 9 && station(positionOf("4 - Estacion Norte")).getBikes() == 12);
        ((EditText) main.findViewById(R.id.inputSearch)).setText("norte");
        assertEquals(1, rows.getCount());
        // The single filtered row must show the refreshed bike count, so the search has to run on
        // the new data.
        assertEquals("12", text(row(0), R.id.list_bike));
    }
}
