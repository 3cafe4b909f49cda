/*
 * Process-wide application object that keeps a static reference to itself, one event bus and the
 * current menu screen number, which starts at 0.
 */
package com.jaltatia.ecobici;

import androidx.multidex.MultiDexApplication;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class SmartbikeApplication extends MultiDexApplication {

    private int currentMenuScreen = 0;

    private static SmartbikeApplication instance;

    private Bus EventBus;

    public SmartbikeApplication(){
        instance = this;
        // ThreadEnforcer.ANY lets events be posted from any thread.
        EventBus = new Bus(ThreadEnforcer.ANY);
    }

    public static SmartbikeApplication getApplication(){
        return instance;
    }

    public Bus getEventBus() {
        return EventBus;
    }

    public int getCurrentMenuScreen() {
        return currentMenuScreen;
    }

    public void setCurrentMenuScreen(int currentMenuScreen) {
        this.currentMenuScreen = currentMenuScreen;
    }

}
