/*
 * Exercises login, logout and token handling through MainActivity's drawer and the dialog
 * fragments it shows, against the stub server that AppTestSupport.freshStart restarts before each
 * test. The static helpers form the shared path: pick a drawer item, wait for the tagged dialog to
 * show, fill its name and password fields and press OK. A visible logout item then serves as the
 * sign of success. ProblemReportTest reuses pick and dialog. Token tests backdate the refresh
 * times stored through SharedPreferencesUtils to check when TokenUtils allows a token.
 */
package com.jaltatia.ecobici;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;
import com.jaltatia.ecobici.util.LoginDialog;
import com.jaltatia.ecobici.util.SharedPreferencesUtils;
import com.jaltatia.ecobici.util.TokenUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void setUp() {
        AppTestSupport.freshStart();
    }

    /**
     * Returns the navigation drawer's menu; in these tests the visibility of the login and logout
     * items stands for the app's logged-in state.
     */
    static Menu drawer(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
    }

    /**
     * Calls the activity's selection handler directly rather than clicking, so the drawer never
     * needs to be opened. The always-true condition means nothing in particular is awaited
     * afterwards.
     */
    static void pick(MainActivity main, int item) {
        main.onNavigationItemSelected(drawer(main).findItem(item));
        AppTestSupport.waitUntil("the drawer's action", () -> true);
    }

    /** Waits for the dialog fragment shown under tag and returns its dialog. */
    static AlertDialog dialog(MainActivity main, String tag) {
        // Polls until the fragment exists and its dialog is showing; a fragment that is added but
        // not yet showing its dialog does not count.
        AppTestSupport.waitUntil("dialog " + tag, () -> {
            DialogFragment f = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getDialog() != null && f.getDialog().isShowing();
        });
        // Looks the fragment up again after the wait; the cast requires the fragment's dialog to
        // be a platform AlertDialog.
        return (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Types the credentials into the login dialog showing under tag and presses its OK. */
    static void logIn(MainActivity main, String tag, String user, String password) {
        AlertDialog d = dialog(main, tag);
        ((EditText) d.findViewById(R.id.login_name)).setText(user);
        ((EditText) d.findViewById(R.id.login_password)).setText(password);
        // Only presses OK. The outcome arrives asynchronously, so callers wait for the next dialog
        // or for the logout item.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static MainActivity loggedIn(String user, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pick(main, R.id.nav_login);
        logIn(main, "login dialog", user, password);
        // The logout item becoming visible marks a finished login. This waits instead of asserting
        // because the login completes after the click returns.
        AppTestSupport.waitUntil("logout in the drawer", () -> drawer(main).findItem(R.id.nav_logout).isVisible());
        return main;
    }

    @Test
    public void wrongPasswordReopensTheDialogThenTheRightOneLogsIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(drawer(main).findItem(R.id.nav_login).isVisible());
        pick(main, R.id.nav_login);
        logIn(main, "login dialog", "alice", "wrong");
        // A refused password does not keep the first dialog open. A new dialog tagged login error
        // shows with its error view visible, and the user stays logged out.
        AlertDialog again = dialog(main, "login error");
        assertEquals(View.VISIBLE, again.findViewById(R.id.error).getVisibility());
        assertFalse(SharedPreferencesUtils.getUserIsLogged(main));

        // The retry goes through the login error dialog, which therefore has to carry the same
        // name and password fields.
        logIn(main, "login error", "alice", "alice-pass");
        AppTestSupport.waitUntil("logout in the drawer", () -> drawer(main).findItem(R.id.nav_logout).isVisible());
        assertFalse(drawer(main).findItem(R.id.nav_login).isVisible());
        assertTrue(TokenUtils.canUseUserToken(main));
        assertFalse(SharedPreferencesUtils.getUserRefreshToken(main).isEmpty());
    }

    @Test
    public void offlineLoginShowsNoConnection() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A null active network makes the device look offline before the login item is picked.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pick(main, R.id.nav_login);
        dialog(main, "no connection");
        // While offline, the no connection dialog takes the place of the login dialog entirely.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("login dialog"));
    }

    @Test
    public void logOutAsksThenClearsTheTokensForGood() {
        MainActivity main = loggedIn("alice", "alice-pass");
        pick(main, R.id.nav_logout);
        dialog(main, "logout").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the cleared flag because confirming the logout finishes asynchronously.
        AppTestSupport.waitUntil("the tokens cleared", () -> !SharedPreferencesUtils.getUserIsLogged(main));
        assertTrue(drawer(main).findItem(R.id.nav_login).isVisible());
        assertFalse(drawer(main).findItem(R.id.nav_logout).isVisible());
        assertEquals("", SharedPreferencesUtils.getUserAccessToken(main));
        assertFalse(TokenUtils.canUseUserToken(main));

        // A new activity builds its drawer afresh from the stored preferences, which shows that
        // the logout outlasts the activity that performed it.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(drawer(restarted).findItem(R.id.nav_login).isVisible());
        assertFalse(drawer(restarted).findItem(R.id.nav_logout).isVisible());
    }

    @Test
    public void userTokenIsUsedForTheLifetimeTheServerGaveOnly() {
        MainActivity main = loggedIn("alice", "alice-pass");
        long now = System.currentTimeMillis();
        // Backdates the stored refresh time: a token three minutes old is still usable, but one
        // 3601 seconds old (an hour and a second) is not.
        SharedPreferencesUtils.saveUserRefreshTime(main, now - 3 * 60 * 1000L);
        assertTrue(TokenUtils.canUseUserToken(main));
        SharedPreferencesUtils.saveUserRefreshTime(main, now - 3601 * 1000L);
        assertFalse(TokenUtils.canUseUserToken(main));
        SharedPreferencesUtils.saveUserRefreshTime(main, now);
        // A fresh refresh time does not help once the logged flag is false.
        SharedPreferencesUtils.saveIsUserLogged(main, false);
        assertFalse(TokenUtils.canUseUserToken(main));
    }

    @Test
    public void clientTokenIsCachedUntilItExpiresAndNullWhenRefused() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String first = TokenUtils.validateClientCredentialsToken(app);
        assertNotNull(first);
        // A second call within the lifetime returns the cached token rather than fetching a new
        // one.
        assertEquals(first, TokenUtils.validateClientCredentialsToken(app));
        // Once the refresh time is backdated past the hour, the next call fetches a token that
        // differs from the first.
        SharedPreferencesUtils.saveClientCredentialsRefreshTime(app, System.currentTimeMillis() - 3601 * 1000L);
        String second = TokenUtils.validateClientCredentialsToken(app);
        assertNotNull(second);
        assertNotEquals(first, second);

        // the server no longer knows the app's client
        Files.write(AppTestSupport.data().resolve("accounts.properties"), "client.bikes-app=changed\n".getBytes());
        // A refresh time of 0 forces a new request, which the stub now refuses, so the call
        // returns null instead of any cached token.
        SharedPreferencesUtils.saveClientCredentialsRefreshTime(app, 0);
        assertNull(TokenUtils.validateClientCredentialsToken(app));
    }

    @Test
    public void eachLoginDialogKeepsItsOwnKindAndTheBlockCardOneBlocksTheCard() {
        // Called again only to get the stub server handle; setUp has already started one.
        StubServer server = AppTestSupport.freshStart();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Shown directly with the block card kind and tag, without going through the drawer.
        LoginDialog.newInstance("LOGIN_BLOCK_CARD").show(main.getSupportFragmentManager(), "block card");
        // a later dialog of another kind doesn't change the one already shown
        LoginDialog.newInstance("LOGIN");
        logIn(main, "block card", "bob", "bob-pass");
        // After the block card login the app asks for fields to fill. By then the stub has
        // recorded exactly one blockCard report for that user.
        dialog(main, "fields to fill");
        assertEquals(1, server.reports().size());
        assertEquals("blockCard", server.reports().get(0).get("kind"));
        assertEquals("bob", server.reports().get(0).get("user"));
    }
}
