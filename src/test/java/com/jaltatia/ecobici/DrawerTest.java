/*
 * Robolectric tests of the main activity's navigation drawer. Each test picks an item by calling
 * MainActivity.onNavigationItemSelected directly, then idles the main looper so fragment
 * transactions and dialogs run before the assertions. Every test starts from
 * AppTestSupport.freshStart and builds a new MainActivity. The tests check which fragment lands in
 * R.id.container, which dialogs appear under which fragment tag, login and logout visibility, the
 * tutorial pager's pages, the about texts, and the intents started for share and emergency call.
 * Helpers near the end shorten menu lookup, selection and reading an ImageView's drawable
 * resource.
 */
package com.jaltatia.ecobici;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.jaltatia.ecobici.fragment.AboutFragment;
import com.jaltatia.ecobici.fragment.FlavorMapFragment;
import com.jaltatia.ecobici.fragment.RoutesFragment;
import com.jaltatia.ecobici.fragment.StationsFragment;
import com.jaltatia.ecobici.fragment.TutorialSlideFlavourFragment;
import com.jaltatia.ecobici.fragment.TutorialSlidePageFragment;
import com.jaltatia.ecobici.fragment.incidence.FlavourIncidenceMainFragment;
import com.jaltatia.ecobici.util.LoginDialog;
import com.jaltatia.ecobici.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Before
    public void setUp() {
        // Resets the server data and the Realm and registers the route service's binder before any
        // activity is built.
        AppTestSupport.freshStart();
    }

    @Test
    public void eachScreenItemShowsItsScreenAndLoginShowsTheLoginDialog() {
        // setup() takes the activity through create, start and resume until it is visible, so the
        // drawer menu exists.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = drawer(main);
        // With no stored login, login is visible and logout hidden.
        assertTrue(menu.findItem(R.id.nav_login).isVisible());
        assertFalse(menu.findItem(R.id.nav_logout).isVisible());

        // items and screens are parallel arrays: item i must put screens[i] into the container.
        // Map comes last, so a return to the map from another screen is checked too.
        int[] items = {R.id.nav_stations, R.id.nav_route, R.id.nav_incidence, R.id.nav_how_to, R.id.nav_about, R.id.nav_map};
        Class<?>[] screens = {StationsFragment.class, RoutesFragment.class, FlavourIncidenceMainFragment.class,
                TutorialSlideFlavourFragment.class, AboutFragment.class, FlavorMapFragment.class};
        for (int i = 0; i < items.length; i++) {
            // select returns the same activity after idling, so the container is read once the
            // transaction has run.
            Fragment shown = select(main, items[i]).getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals(screens[i], shown.getClass());
        }
        // My usage and log in both ask a logged-out user to log in.
        for (int item : new int[]{R.id.nav_users, R.id.nav_login}) {
            // The login dialog is looked up by its tag, since it is shown outside the container.
            Fragment login = select(main, item).getSupportFragmentManager().findFragmentByTag("login dialog");
            assertTrue(login instanceof LoginDialog);
            ((DialogFragment) login).dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aLoggedInUserGetsLogoutWhichAsksFirstAndNeedsTheNetwork() {
        // Marking the user logged in before the activity is built makes the drawer show logout
        // instead of login.
        SharedPreferencesUtils.saveIsUserLogged(RuntimeEnvironment.getApplication(), true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = drawer(main);
        assertTrue(menu.findItem(R.id.nav_logout).isVisible());
        assertFalse(menu.findItem(R.id.nav_login).isVisible());

        select(main, R.id.nav_logout);
        // The confirmation is a DialogFragment tagged logout; its AlertDialog is reached through
        // getDialog to check the message.
        AlertDialog ask = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("logout")).getDialog();
        assertEquals(main.getString(R.string.want_to_logout), shadowOf(ask).getMessage().toString());
        // Confirming logs the user out. The menu held above is the same object, so its items
        // change in place.
        StartUpTest.click(ask, DialogInterface.BUTTON_POSITIVE);
        assertTrue(menu.findItem(R.id.nav_login).isVisible());
        assertFalse(menu.findItem(R.id.nav_logout).isVisible());

        // With the network off, login shows the popup tagged no connection, the tag
        // UtilsMain.showNoConnectionDialog uses, instead of the login dialog.
        StartUpTest.offline();
        select(main, R.id.nav_login);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("no connection") instanceof DialogFragment);
    }

    @Test
    public void howToShowsFivePagesEachWithItsDotLit() {
        MainActivity main = select(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.nav_how_to);
        ViewPager pager = main.findViewById(R.id.pager);
        String[] titles = {"Find a station", "Take a bike", "Ride", "Return the bike", "Report a problem"};
        int[] bullets = {R.id.bullet1, R.id.bullet2, R.id.bullet3, R.id.bullet4, R.id.bullet5};
        int[] images = {R.drawable.tutorial_image1, R.drawable.tutorial_image2, R.drawable.tutorial_image3,
                R.drawable.tutorial_image4, R.drawable.tutorial_image5};
        assertEquals(5, pager.getAdapter().getCount());
        for (int page = 0; page < 5; page++) {
            // smoothScroll false jumps straight to the page; idling lets the pager create that
            // page's fragment.
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            View shown = null;
            // The pager's pages are child fragments of the tutorial fragment. The shown one is
            // picked by its ARG_PAGE, because neighbouring pages are created as well.
            for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments()) {
                if (f instanceof TutorialSlidePageFragment && f.requireArguments().getInt(TutorialSlidePageFragment.ARG_PAGE) == page) {
                    shown = f.requireView();
                }
            }
            assertEquals(titles[page], ((TextView) shown.findViewById(R.id.title_text)).getText().toString());
            assertFalse(((TextView) shown.findViewById(R.id.tutorial_text)).getText().toString().isEmpty());
            assertEquals(images[page], drawableOf(shown, R.id.tutorial_image));
            // Only the bullet whose index equals the page is lit. For example, on page 2 bullet3
            // uses slider_dot_on and the other four use slider_dot_off.
            for (int b = 0; b < 5; b++) {
                assertEquals(b == page ? R.drawable.slider_dot_on : R.drawable.slider_dot_off, drawableOf(shown, bullets[b]));
            }
        }
    }

    @Test
    public void aboutShowsTheNameVersionAndWebAddress() {
        MainActivity main = select(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.nav_about);
        assertEquals("City Bikes", ((TextView) main.findViewById(R.id.about_app_name)).getText().toString());
        assertEquals("Version 2.2.5", ((TextView) main.findViewById(R.id.about_version)).getText().toString());
        assertEquals("https://bikes.example.org", ((TextView) main.findViewById(R.id.about_web)).getText().toString());
    }

    @Test
    public void shareSendsTheShareTextWithTheWebAddress() {
        // Share starts an activity instead of showing a screen, so the next started intent is the
        // share intent.
        MainActivity main = select(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.nav_share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The text is the share_general string, a space, and then the web address.
        assertEquals(main.getString(R.string.share_general) + " https://bikes.example.org",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emergencyAsksForThePermissionThenConfirmsAndCalls() {
        // Without CALL_PHONE granted, emergency only requests the permission and shows a toast; no
        // confirmation dialog is added.
        MainActivity main = select(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.nav_emergency);
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertEquals(main.getString(R.string.callPermissionsText), ShadowToast.getTextOfLatestToast());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("emergency call"));

        // Once the permission is granted, the same item goes straight to the confirmation dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        select(main, R.id.nav_emergency);
        AlertDialog ask = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("emergency call")).getDialog();
        assertEquals("Do you want to call 112?", shadowOf(ask).getMessage().toString());
        // Confirming starts an ACTION_CALL intent for the number in the message.
        StartUpTest.click(ask, DialogInterface.BUTTON_POSITIVE);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:112"), call.getData());
    }

    /**
     * The tests keep the returned Menu and read visibility changes on it later.
     */
    private static Menu drawer(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
    }

    /** Picks the drawer item as a user's tap would, and lets the screen come up. */
    private static MainActivity select(MainActivity main, int item) {
        // Idling runs posted work, such as fragment transactions and dialog shows, before the
        // caller inspects the activity.
        main.onNavigationItemSelected(drawer(main).findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static int drawableOf(View page, int id) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so images and dots
        // are compared as resource ids.
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void anotherScreenAfterHowToLeavesNoTutorialPageBehind() {
        // Showing about after how-to must replace the tutorial along with its pages. The loop
        // checks the activity's own fragments, so a page fragment added there would fail the test.
        MainActivity main = select(select(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.nav_how_to), R.id.nav_about);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof TutorialSlidePageFragment);
        }
    }
}
