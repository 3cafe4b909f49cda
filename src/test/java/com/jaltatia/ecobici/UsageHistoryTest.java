/*
 * Tests the logged-in user's usage and invoice screens. It covers login from the users drawer
 * item, month headers in the trip list, the empty message, switching to invoices and back, a token
 * the server refuses, and entries that lack a date. Logins and server answers go through LoginTest
 * helpers and a local server. One test instead hands the fragment canned JSON in its arguments
 * under "usageResponse" and "invoiceResponse". shown waits until a fragment of the given type
 * fills the container, and row reads one field from a row built by the adapter.
 */
package com.jaltatia.ecobici;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.jaltatia.ecobici.fragment.UserInvoiceFragment;
import com.jaltatia.ecobici.fragment.UserUsageFragment;
import com.jaltatia.ecobici.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class UsageHistoryTest {
    @Before
    public void setUp() {
        AppTestSupport.freshStart();
    }

    private static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        // The type's simple name labels the wait; the container is looked up again after the wait
        // to get the fragment that is now shown.
        AppTestSupport.waitUntil(type.getSimpleName(), () ->
                type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container)));
        return type.cast(main.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    /** The text of view id in row position of the shown list. */
    private static String row(ListFragment list, int position, int id) {
        ListView lv = list.getView().findViewById(android.R.id.list);
        // A null convertView builds a new row for the position. The result is null when the field
        // or its direct parent is not VISIBLE, so a hidden month header reads as null.
        View v = lv.getAdapter().getView(position, null, lv);
        View child = v.findViewById(id);
        return child.getVisibility() == View.VISIBLE && ((View) child.getParent()).getVisibility() == View.VISIBLE
                ? ((TextView) child).getText().toString() : null;
    }

    @Test
    public void loggedOutTheLoginComesFirstThenTheTripsByMonth() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Picking the users item while logged out shows the login dialog first; after logging in,
        // the usage screen follows.
        LoginTest.pick(main, R.id.nav_users);
        LoginTest.logIn(main, "login dialog", "alice", "alice-pass");
        UserUsageFragment usage = shown(main, UserUsageFragment.class);

        // Six trips, newest first. A month header appears only on the first row of each month: row
        // 0 shows June, rows 1 and 2 have none, row 3 starts May.
        assertEquals(6, usage.getListAdapter().getCount());
        assertEquals("Estacion Norte", row(usage, 0, R.id.station_start));
        assertEquals("Plaza Mayor", row(usage, 0, R.id.station_end));
        assertEquals("June, 2024", row(usage, 0, R.id.txtDay));
        assertEquals(null, row(usage, 1, R.id.txtDay));
        assertEquals(null, row(usage, 2, R.id.txtDay));
        assertEquals("May, 2024", row(usage, 3, R.id.txtDay));
        // Only the year is checked in the start date, which leaves the rest of the date format
        // free.
        assertTrue(row(usage, 5, R.id.date_start).contains("2024"));
        // After login the drawer offers logout.
        assertTrue(LoginTest.drawer(main).findItem(R.id.nav_logout).isVisible());
    }

    @Test
    public void loggedInWithNoTripsShowsTheEmptyMessage() {
        // bob has no trips, so the list is empty and the no_reg view shows the no_data message.
        MainActivity main = LoginTest.loggedIn("bob", "bob-pass");
        LoginTest.pick(main, R.id.nav_users);
        UserUsageFragment usage = shown(main, UserUsageFragment.class);
        TextView empty = usage.getView().findViewById(R.id.no_reg);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(main.getString(R.string.no_data), empty.getText().toString());
        assertEquals(0, usage.getListAdapter().getCount());
    }

    @Test
    public void usageMenuShowsTheInvoicesNewestFirstAndGoesBack() {
        MainActivity main = LoginTest.loggedIn("alice", "alice-pass");
        LoginTest.pick(main, R.id.nav_users);
        shown(main, UserUsageFragment.class);

        // clickMenuItem returns true only when the menu item was handled.
        assertTrue(shadowOf(main).clickMenuItem(R.id.show_invoice));
        UserInvoiceFragment invoices = shown(main, UserInvoiceFragment.class);
        // Three invoices, newest first: id 1003 at the top with 1.35€, id 1001 last with 40.0€.
        assertEquals(3, invoices.getListAdapter().getCount());
        assertEquals("1003", row(invoices, 0, R.id.invo_id));
        assertEquals("1.35\u20ac", row(invoices, 0, R.id.amount));
        assertTrue(row(invoices, 0, R.id.date).contains("2024"));
        assertEquals("1001", row(invoices, 2, R.id.invo_id));
        assertEquals("40.0\u20ac", row(invoices, 2, R.id.amount));

        // The usage item returns to the trip list with its six entries.
        assertTrue(shadowOf(main).clickMenuItem(R.id.show_usage));
        assertEquals(6, shown(main, UserUsageFragment.class).getListAdapter().getCount());
    }

    @Test
    public void aTokenTheServerRefusesLeavesNoDialogHanging() throws Exception {
        MainActivity main = LoginTest.loggedIn("alice", "alice-pass");
        // the server forgets the token (as after its restart): the usage request gets a 401
        new URL("http://localhost:18089/api/v1/logout?access_token="
                + SharedPreferencesUtils.getUserAccessToken(main)).openStream().close();
        LoginTest.pick(main, R.id.nav_users);
        // The wait ends when the latest dialog is no longer showing, so no progress dialog is left
        // open after the 401.
        AppTestSupport.waitUntil("the progress dialog gone", () -> !ShadowDialog.getLatestDialog().isShowing());
        // A refused request must not open the usage screen.
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof UserUsageFragment);
    }

    @Test
    public void aTripOrInvoiceWithoutADateKeepsTheEntriesAfterIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bundle answers = new Bundle();
        // The first trip has no dateStart; the second has one.
        answers.putString("usageResponse", "{\"usageHistory\":[{\"stationStart\":\"Plaza Mayor\"},"
                + "{\"stationStart\":\"Estacion Norte\",\"dateStart\":\"2024-06-18T17:40:00Z\"}]}");
        // The first invoice has a date and the second, id 1003, has none.
        answers.putString("invoiceResponse", "{\"invoiceHistory\":[{\"id\":1002,\"amount\":0.5,\"currencyId\":\"EUR\","
                + "\"date\":\"2024-05-31T23:00:00Z\"},{\"id\":1003,\"amount\":1.35,\"currencyId\":\"EUR\"}]}");
        UserUsageFragment usage = new UserUsageFragment();
        usage.setArguments(answers);
        // commitNow attaches the fragment at once, so the adapter can be read without waiting.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, usage).commitNow();
        // Both trips are kept, and the dated one stays at position 1, after the undated one.
        assertEquals(2, usage.getListAdapter().getCount());
        assertEquals("Estacion Norte", row(usage, 1, R.id.station_start));

        // The invoice screen must also keep both entries, with the dated invoice 1002 at position
        // 1.
        assertTrue(shadowOf(main).clickMenuItem(R.id.show_invoice));
        UserInvoiceFragment invoices = shown(main, UserInvoiceFragment.class);
        assertEquals(2, invoices.getListAdapter().getCount());
        assertEquals("1002", row(invoices, 1, R.id.invo_id));
    }
}
