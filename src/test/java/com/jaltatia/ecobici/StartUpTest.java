package com.jaltatia.ecobici;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.jaltatia.ecobici.fragment.FlavorMapFragment;
import com.jaltatia.ecobici.modelrealm.StationRealm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
        AppTestSupport.waitUntil("the main activity", () ->
                (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        Realm realm = Realm.getDefaultInstance();
        AppTestSupport.waitUntil("the stations", () -> realm.where(StationRealm.class).count() == 9);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof FlavorMapFragment);
    }
}
