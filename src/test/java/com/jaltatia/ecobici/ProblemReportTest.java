/*
 * Drives the problem-report screen of MainActivity against the stub server, starting each test on
 * IncidenceMainFragment in R.id.container. open clicks one of its entries and returns the form's
 * view, type and tick fill the form, and send presses its send button. Reports arrive
 * asynchronously. So expectReported and awaitReport note the stub's report count before sending
 * and wait for the list to grow. They then compare kind, user and fields and wait for the dialog
 * naming the ticket. Logged-out cases answer the login dialog and check that the report follows
 * it.
 */
package com.jaltatia.ecobici;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import com.jaltatia.ecobici.fragment.incidence.InBicycleFragment;
import com.jaltatia.ecobici.fragment.incidence.InCommentsFragment;
import com.jaltatia.ecobici.fragment.incidence.InElectricBicycleFragment;
import com.jaltatia.ecobici.fragment.incidence.InLostCardFragment;
import com.jaltatia.ecobici.fragment.incidence.InNotRecBikeFragment;
import com.jaltatia.ecobici.fragment.incidence.InStationFragment;
import com.jaltatia.ecobici.fragment.incidence.IncidenceMainFragment;
import com.jaltatia.ecobici.util.SharedPreferencesUtils;
import com.jaltatia.ecobici.util.TokenUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProblemReportTest {

    /**
     * Its reports() list grows by one for each report the stub accepts; tests index into it by the
     * count taken before sending.
     */
    private StubServer server;
    private MainActivity main;

    /**
     * Each test starts from a fresh stub and a new activity that is already on the report screen.
     */
    @Before
    public void setUp() {
        server = AppTestSupport.freshStart();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(menuItem(R.id.nav_incidence));
        // Runs the fragment transaction the drawer action posted, so that shown() returns the
        // report screen.
        idle();
    }

    /**
     * Opens every entry in turn and goes back. Entries and forms are paired by index, so the two
     * arrays must keep the same order.
     */
    @Test
    public void reportScreenListsSixEntriesAndTheWebLinkAndEachOpensItsForm() {
        assertEquals(main.getString(R.string.report_problem), main.getSupportActionBar().getTitle().toString());
        Spanned link = (Spanned) ((TextView) shown().getView().findViewById(R.id.inc_link)).getText();
        // Only the first URLSpan in the link text is checked.
        assertEquals("https://bikes.example.org", link.getSpans(0, link.length(), URLSpan.class)[0].getURL());
        int[] entries = {R.id.inc_bicycle, R.id.inc_electric_bicycle, R.id.inc_station, R.id.inc_lost,
                R.id.inc_bicycle_not_rec, R.id.inc_other};
        Class<?>[] forms = {InBicycleFragment.class, InElectricBicycleFragment.class, InStationFragment.class,
                InLostCardFragment.class, InNotRecBikeFragment.class, InCommentsFragment.class};
        for (int i = 0; i < entries.length; i++) {
            open(entries[i]);
            assertEquals(forms[i], shown().getClass());
            // The title is checked only on the electric bicycle form, which shows the report
            // damage title.
            if (i == 1) {
                assertEquals(main.getString(R.string.report_damage), main.getSupportActionBar().getTitle().toString());
            }
            // Back pops the form, so each iteration starts again from the report screen.
            main.onBackPressed();
            idle();
            assertTrue(shown() instanceof IncidenceMainFragment);
        }
    }

    @Test
    public void bicycleDamageSendsTheNumberAndTickedProblems() {
        logIn();
        View form = open(R.id.inc_bicycle);
        EditText number = form.findViewById(R.id.idbicycle);
        // Sending with an empty number puts an error on that field instead of sending.
        send(form);
        assertEquals(main.getString(R.string.empty_bic_id_alert), number.getError().toString());
        number.setText("101");
        send(form);
        // With a number but no problem ticked, a fields to fill alert shows instead.
        assertEquals(main.getString(R.string.fields_to_fill), latestMessage());
        tick(form, R.id.checkBox2);
        tick(form, R.id.checkBox9);
        // checkBox2 is sent as Brakes and checkBox9 as Frame or wheel damaged. The failure list
        // must match in order, because List equality is order-sensitive.
        expectReported(form, "bicycle", Map.of("plateNumber", "101",
                "failure", List.of("Brakes", "Frame or wheel damaged")));
    }

    @Test
    public void stationProblemSendsTheNumberAndTheOneProblemTicked() {
        logIn();
        View form = open(R.id.inc_station);
        EditText number = form.findViewById(R.id.id_station);
        tick(form, R.id.checkBox1);
        // checkBox1 is ticked, but the missing station number still stops the send.
        send(form);
        assertEquals(main.getString(R.string.empty_sta_id_alert), number.getError().toString());
        tick(form, R.id.checkBox3);
        // Ticking checkBox3 clears checkBox1. The station form keeps one problem at a time, so
        // only Card reader not working is sent.
        assertFalse(((CheckBox) form.findViewById(R.id.checkBox1)).isChecked());
        number.setText("5");
        expectReported(form, "station", Map.of("number", "5", "failure", List.of("Card reader not working")));
    }

    @Test
    public void lostCardSendsTheMailAndNames() {
        logIn();
        View form = open(R.id.inc_lost);
        EditText mail = form.findViewById(R.id.id_email);
        // An address with nothing after the @ is rejected with the wrong email error.
        mail.setText("alice@");
        send(form);
        assertEquals(main.getString(R.string.wrong_email_alert), mail.getError().toString());
        mail.setText("alice@example.org");
        type(form, R.id.id_name, "Alice");
        type(form, R.id.id_first_name, "Smith");
        type(form, R.id.id_second_name, "Jones");
        expectReported(form, "lostCard", Map.of("email", "alice@example.org", "name", "Alice",
                "surname1", "Smith", "surname2", "Jones"));
    }

    @Test
    public void bikeNotRecognisedSendsSlotBikeAndStation() {
        logIn();
        View form = open(R.id.inc_bicycle_not_rec);
        type(form, R.id.id_slot, "7");
        type(form, R.id.id_bicycle, "202");
        send(form);
        EditText station = form.findViewById(R.id.id_station);
        assertEquals(main.getString(R.string.empty_sta_id_alert), station.getError().toString());
        // Only the missing station number is flagged; the filled slot field carries no error.
        assertNull(((EditText) form.findViewById(R.id.id_slot)).getError());
        station.setText("3");
        expectReported(form, "unrecognizedBicycle", Map.of("slotNumber", "7", "plateNumber", "202",
                "stationNumber", "3"));
    }

    @Test
    public void commentIsSent() {
        logIn();
        View form = open(R.id.inc_other);
        send(form);
        EditText comment = form.findViewById(R.id.comment);
        // An empty comment is refused with its own error before anything is sent.
        assertEquals(main.getString(R.string.empty_comment_alert), comment.getError().toString());
        comment.setText("Great service");
        expectReported(form, "comment", Map.of("comment", "Great service"));
    }

    /** Logged out: the form asks for the login and the report follows it; so does a task that finds no token. */
    @Test
    public void loggedOutSendingAsksForTheLoginThenSends() {
        // The test starts logged out: sending asks for the login first, and the pending comment is
        // reported once the login succeeds.
        View form = open(R.id.inc_other);
        type(form, R.id.comment, "Sent after login");
        int before = server.reports().size();
        send(form);
        answerLogin("login dialog");
        assertEquals(Map.of("comment", "Sent after login"), awaitReport(before).get("fields"));

        // Erasing the tokens while the form stays open means the send task finds no token. The
        // login error dialog then appears only after that task runs, so it is polled for before
        // being answered.
        TokenUtils.eraseTokenPreferences(main);
        main.onBackPressed();
        idle();
        form = open(R.id.inc_bicycle);
        type(form, R.id.idbicycle, "303");
        // On the bicycle form, checkBox1 is sent as Flat tyre.
        tick(form, R.id.checkBox1);
        before = server.reports().size();
        send(form);
        AppTestSupport.waitUntil("the login", () -> main.getSupportFragmentManager().findFragmentByTag("login error") != null);
        answerLogin("login error");
        assertEquals(Map.of("plateNumber", "303", "failure", List.of("Flat tyre")), awaitReport(before).get("fields"));
    }

    /** A repeated report is not registered, a token the stub does not know is refused, offline sends nothing. */
    @Test
    public void repeatedRefusedAndOfflineReportsShowTheirDialogs() {
        logIn();
        View form = open(R.id.inc_other);
        type(form, R.id.comment, "Twice");
        // The first send registers and returns the ticket that the repeat's message names.
        String ticket = expectReported(form, "comment", Map.of("comment", "Twice"));
        send(form);
        // Sending the same comment again is not registered, and the dialog names the first ticket.
        awaitMessage(main.getString(R.string.dialog_incidence_not_reported, ticket));

        // A token the stub never issued gets the generic incidence error dialog.
        SharedPreferencesUtils.saveUserAccessToken(main, "unknown-token");
        type(form, R.id.comment, "Refused");
        send(form);
        awaitMessage(main.getString(R.string.dialog_incidence_error));

        int before = server.reports().size();
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send(form);
        // While offline, the message is already there after the single idle, and the unchanged
        // report count shows nothing reached the stub.
        assertEquals(main.getString(R.string.dialog_no_connection_message), latestMessage());
        assertEquals(before, server.reports().size());
    }

    private MenuItem menuItem(int id) {
        return ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(id);
    }

    /**
     * Logs in through the drawer as the test account that expectReported's user check expects.
     */
    private void logIn() {
        main.onNavigationItemSelected(menuItem(R.id.nav_login));
        idle();
        answerLogin("login dialog");
    }

    private void answerLogin(String tag) {
        // Runs queued main-thread work first so the tagged fragment and its dialog exist before
        // they are read. Unlike LoginTest.dialog, it does not poll.
        idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        ((EditText) dialog.findViewById(R.id.login_name)).setText("alice");
        ((EditText) dialog.findViewById(R.id.login_password)).setText("alice-pass");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returns only once the logged flag has been stored.
        AppTestSupport.waitUntil("the login", () -> SharedPreferencesUtils.getUserIsLogged(main));
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private View open(int entry) {
        // Clicks the entry, runs the resulting fragment transaction and returns the new fragment's
        // view. The view returned earlier belongs to the previous fragment.
        shown().getView().findViewById(entry).performClick();
        idle();
        return shown().getView();
    }

    private static void type(View form, int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
    }

    private static void tick(View form, int box) {
        ((CheckBox) form.findViewById(box)).setChecked(true);
    }

    /**
     * One idle runs the click handler's immediate work; anything finished later is awaited by the
     * callers.
     */
    private static void send(View form) {
        form.findViewById(R.id.incidence_send).performClick();
        idle();
    }

    /** Sends the form and checks what the stub got from alice; returns the ticket, which the dialog shows. */
    private String expectReported(View form, String kind, Map<String, Object> fields) {
        // The count taken before sending identifies the new report, which lands at index before.
        int before = server.reports().size();
        send(form);
        Map<String, Object> report = awaitReport(before);
        assertEquals(kind, report.get("kind"));
        assertEquals("alice", report.get("user"));
        // Map equality ignores key order but needs exactly these keys and values, so an extra or
        // missing field fails.
        assertEquals(fields, report.get("fields"));
        String ticket = (String) report.get("ticketNumber");
        // Waits for the dialog whose message carries the ticket number the stub assigned.
        awaitMessage(main.getString(R.string.dialog_incidence_reported, ticket));
        return ticket;
    }

    private Map<String, Object> awaitReport(int before) {
        // Polls until the list grows past the count taken before sending, then returns the first
        // new entry.
        AppTestSupport.waitUntil("the report", () -> server.reports().size() > before);
        return server.reports().get(before);
    }

    private static String latestMessage() {
        // Returns null when no alert dialog has been shown yet, so awaitMessage keeps polling.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void awaitMessage(String message) {
        AppTestSupport.waitUntil(message, () -> message.equals(latestMessage()));
    }

    private static void idle() {
        // Runs only the tasks already due on the main looper and does not wait for other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logged out, the station, lost-card and unrecognised-bike forms also send their report once the login is done. */
    @Test
    public void loggedOutFormsSendTheirReportAfterTheLogin() {
        View form = open(R.id.inc_station);
        type(form, R.id.id_station, "6");
        tick(form, R.id.checkBox3);
        sendThenLogIn(form, Map.of("number", "6", "failure", List.of("Card reader not working")));
        form = open(R.id.inc_lost);
        type(form, R.id.id_email, "alice@example.net");
        // The lost-card name fields were left blank and go out as empty strings, so they are
        // optional.
        sendThenLogIn(form, Map.of("email", "alice@example.net", "name", "", "surname1", "", "surname2", ""));
        form = open(R.id.inc_bicycle_not_rec);
        type(form, R.id.id_slot, "8");
        type(form, R.id.id_bicycle, "203");
        type(form, R.id.id_station, "4");
        sendThenLogIn(form, Map.of("slotNumber", "8", "plateNumber", "203", "stationNumber", "4"));
    }

    /** Sends the form logged out, logs in through the dialog, checks the report, then logs out and goes back. */
    private void sendThenLogIn(View form, Map<String, Object> fields) {
        int before = server.reports().size();
        send(form);
        answerLogin("login dialog");
        assertEquals(fields, awaitReport(before).get("fields"));
        // Logs out through LoginTest's helpers and waits until the flag clears, so the next send
        // happens logged out.
        LoginTest.pick(main, R.id.nav_logout);
        LoginTest.dialog(main, "logout").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil("the logout", () -> !SharedPreferencesUtils.getUserIsLogged(main));
        // Back pops the form so the next open clicks an entry on the report screen.
        main.onBackPressed();
        idle();
    }
}
