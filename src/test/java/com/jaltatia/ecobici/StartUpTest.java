/*
 * Checks what the splash screen and MainActivity do at start-up under Robolectric. The tests cover
 * the version check, with answers read from a stub server's versions.properties, the station
 * download, the start-up screen setting and the no-connection dialog. answer edits that file
 * before the splash is built, dialog waits until a support dialog fragment with a given tag is
 * showing, and click presses a button and runs the main looper. Tests that let the user through
 * end with assertOpensMain, which expects the splash to have started MainActivity and to be
 * finishing.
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
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.jaltatia.ecobici.fragment.FlavorMapFragment;
import com.jaltatia.ecobici.fragment.StationsFragment;
import com.jaltatia.ecobici.modelrealm.StationRealm;
import com.jaltatia.ecobici.util.SettingsPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Before
    public void setUp() {
        AppTestSupport.freshStart();
    }

    @Test
    public void splashChecksTheVersionLoadsStationsAndOpensTheMap() {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        final Intent[] next = new Intent[1];
        // The splash's work isn't done within setup(), so poll until it starts the next activity;
        // the lambda keeps the intent for the checks below.
        AppTestSupport.waitUntil("the main activity", () ->
                (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        Realm realm = Realm.getDefaultInstance();
        // Nine stations from the test data end up in Realm.
        AppTestSupport.waitUntil("the stations", () -> realm.where(StationRealm.class).count() == 9);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // (?s) lets . span lines; a match needs at least one character after access_token=
            // other than & or white space.
            assertFalse("token logged: " + item.msg, item.msg.matches("(?s).*access_token=[^&\\s].*"));
        }

        // Built from the splash's intent, MainActivity shows the map first.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof FlavorMapFragment);
    }

    @Test
    public void theStartUpScreenSettingChoosesTheFirstScreen() {
        // Stored before MainActivity is built, the setting picks the stations screen instead of
        // the map.
        SettingsPreferences.setStartUpScreen(RuntimeEnvironment.getApplication(), R.id.nav_stations);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof StationsFragment);
    }

    @Test
    public void blockedAndForceUpdateKeepTheUserOut() throws IOException {
        // With the blocked entry at 2.2.5 the splash offers no way on: the dialog can't be
        // cancelled and both buttons are hidden.
        answer("blocked", "2.2.5");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AlertDialog blocked = dialog(splash, "blocked");
        assertEquals("This version can no longer be used. Please install the latest version.",
                shadowOf(blocked).getMessage().toString());
        assertFalse(shadowOf(blocked).isCancelable());
        assertEquals(View.GONE, blocked.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, blocked.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        // Clearing blocked and raising the minimum to 3.0 gives the force update dialog instead.
        answer("blocked", "");
        answer("minimum", "3.0");
        splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AlertDialog force = dialog(splash, "force update");
        assertFalse(shadowOf(force).isCancelable());
        assertEquals(View.GONE, force.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // The positive button opens web_url in a viewer, and the splash keeps running.
        click(force, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(splash.getString(R.string.web_url)), store.getData());
        assertFalse(splash.isFinishing());

        // MainActivity checks again on resume and shows the same dialog.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog(main, "force update");
    }

    @Test
    public void updateAvailableMessageAndAFailedCheckLetTheUserGoOn() throws IOException {
        answer("latest", "3.0");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // A newer latest version gives an offer the user can decline and go on to MainActivity.
        click(dialog(splash, "update available"), DialogInterface.BUTTON_NEGATIVE);
        assertOpensMain(splash);

        answer("latest", "2.2.5");
        // With no newer version, the message entry is shown in the version check dialog.
        answer("message", "Stations 5 and 6 are closed today.");
        splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AlertDialog message = dialog(splash, "version check");
        assertEquals("Stations 5 and 6 are closed today.", shadowOf(message).getMessage().toString());
        click(message, DialogInterface.BUTTON_POSITIVE);
        assertOpensMain(splash);

        // With the file gone the check fails, and the splash still finishes into MainActivity.
        Files.delete(AppTestSupport.data().resolve("versions.properties"));
        SplashScreen failed = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AppTestSupport.waitUntil("the main activity", () -> failed.isFinishing());
        assertOpensMain(failed);
    }

    @Test
    public void offlineShowsNoConnectionUntilRetryFindsTheNetwork() {
        NetworkInfo network = offline();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AlertDialog offline = dialog(splash, "no connection");
        assertEquals(splash.getString(R.string.dialog_no_connection_message), shadowOf(offline).getMessage().toString());

        click(offline, DialogInterface.BUTTON_POSITIVE);
        // A retry while still offline starts nothing and shows the dialog again.
        assertNull(shadowOf(splash).getNextStartedActivity());
        AlertDialog again = dialog(splash, "no connection");

        // Putting the saved network back lets the next retry get through.
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        click(again, DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitUntil("the main activity", () -> splash.isFinishing());
        assertOpensMain(splash);
    }

    /** Takes the device off line; returns the network it had. */
    static NetworkInfo offline() {
        // Kept so a caller can restore the network, as the offline test does.
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        return network;
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Sets what the stub server's version check reads. */
    private static void answer(String key, String value) throws IOException {
        // Reads the file first so the other keys are kept; the reader throws if the file is
        // missing.
        Path file = AppTestSupport.data().resolve("versions.properties");
        Properties versions = new Properties();
        try (Reader in = Files.newBufferedReader(file)) {
            versions.load(in);
        }
        versions.setProperty(key, value);
        try (Writer out = Files.newBufferedWriter(file)) {
            versions.store(out, null);
        }
    }

    /** Waits for the dialog fragment with this tag and returns its shown dialog. */
    private static AlertDialog dialog(AppCompatActivity activity, String tag) {
        // The dialog appears only after the check, so poll until the fragment's dialog is showing.
        AppTestSupport.waitUntil(tag, () -> {
            DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getDialog() != null && f.getDialog().isShowing();
        });
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Clicks a dialog button; the dialog hands the click on through the main looper. */
    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertOpensMain(SplashScreen splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
