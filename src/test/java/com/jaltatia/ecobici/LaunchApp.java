/*
 * Drives a full app start under Robolectric with native graphics. After AppTestSupport.freshStart,
 * location permissions and a simulated GPS fix are put in place before the first activity is
 * built, so the app's location checks pass from the start. Each later activity is built from the
 * intent its predecessor started. The main looper is run until quiet with settle. show then prints
 * the activity, its container fragment and any showing dialog, and saves a screenshot of each.
 */
package com.jaltatia.ecobici;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app the way its host does (scripts/start-app.sh runs it; `mvn test` leaves it out):
 * the stub server, a device whose GPS has a fix in the city centre, then the launcher activity,
 * each activity it starts in turn, and the main looper advanced until the app has settled. It prints what is showing and saves a screenshot
 * of each screen to target/screens/. With -Dapp.open=<drawer item> (stations, route, incidence,
 * users, how_to, about, ...) it then picks that item in the drawer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    /**
     * Incremented before each screenshot, so the files are named 1-..., 2-... and list in the
     * order they were taken.
     */
    private int shots;

    @Test
    public void launch() throws IOException {
        AppTestSupport.freshStart();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.6500);
        fix.setLongitude(-0.8850);
        // Stamps the fix with the current time so it reads as a recent location rather than one
        // with a zero time.
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        // setup() runs create, start and resume, so the splash screen is on screen and may already
        // have posted the work that starts the next activity.
        Activity activity = Robolectric.buildActivity(SplashScreen.class).setup().get();
        show(activity, "start");
        Intent next;
        // Follows the chain of started activities one at a time. It stops at the first activity
        // that starts none within a settle, or that starts one through an intent without a
        // component.
        while ((next = waitForNextActivity(activity)) != null) {
            activity = Robolectric.buildActivity(classOf(next), next)
                    .setup().get();
            // Settles again before the screenshot so the new activity's queued main-thread work
            // has run.
            settle();
            show(activity, "start");
        }
        // An absent or empty app.open property skips the drawer step entirely.
        String item = System.getProperty("app.open", "");
        if (!item.isEmpty()) {
            // Drawer items are looked up by resource name, so app.open=stations looks for the id
            // nav_stations; getIdentifier returns 0 when no such id exists.
            int id = activity.getResources().getIdentifier("nav_" + item, "id", activity.getPackageName());
            NavigationView drawer = activity.findViewById(R.id.navigation_view);
            drawer.getMenu().performIdentifierAction(id, 0);
            settle();
            // A drawer item that opens another activity is only reported here; that activity is
            // not built or shown.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                System.out.println("[app] " + item + " started " + started);
            }
            show(activity, item);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity the current one starts, once it has settled; null when it starts none. */
    private static Intent waitForNextActivity(Activity activity) {
        settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Intents without an explicit component count as no next activity, since classOf could not
        // resolve them.
        return next != null && next.getComponent() != null ? next : null;
    }

    /** Runs the main looper until it has had nothing to do for two seconds. */
    private static void settle() {
        // Worked case: if the looper keeps having work for 10 seconds, quietSince moves forward
        // each time and the loop ends about 2 seconds after the last task. Work that never stops
        // is cut off at the 30-second end.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 30000;
        while (System.currentTimeMillis() - quietSince < 2000 && System.currentTimeMillis() < end) {
            // Each pass runs whatever is queued and then sleeps 50 ms, giving work from other
            // threads time to reach the queue before the next check.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends settling at once, whether or not the app has gone quiet.
                return;
            }
        }
    }

    /**
     * Prints one line per activity with its class and the fragment in R.id.container, if any. The
     * title comes from the support action bar when there is one, otherwise from the activity.
     * After that it prints a line and screenshot for each dialog fragment whose dialog is showing.
     */
    private void show(Activity activity, String step) throws IOException {
        String screen = "";
        if (activity instanceof FragmentActivity) {
            Fragment f = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
            screen = f == null ? "" : " showing " + f.getClass().getSimpleName();
        }
        CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        System.out.println("[app] " + activity.getClass().getSimpleName() + screen + " (title \"" + title
                + "\"), screenshot " + screenshot(activity.getWindow().getDecorView(), step + "-" + activity.getClass().getSimpleName()));
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                        && ((DialogFragment) f).getDialog().isShowing()) {
                    System.out.println("[app]   over it the dialog " + f.getClass().getSimpleName() + " \"" + f.getTag()
                            + "\", screenshot " + screenshot(((DialogFragment) f).getDialog().getWindow().getDecorView(), step + "-dialog"));
                }
            }
        }
    }

    private File screenshot(View root, String name) throws IOException {
        // Name example: step "start" on SplashScreen as the first shot gives
        // target/screens/1-start-SplashScreen.png.
        File png = new File("target/screens", ++shots + "-" + name + ".png");
        png.getParentFile().mkdirs();
        // The view must already be laid out, since Bitmap.createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // try-with-resources closes the stream even if compression throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
