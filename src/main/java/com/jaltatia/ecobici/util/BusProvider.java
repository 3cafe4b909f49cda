package com.jaltatia.ecobici.util;

import com.jaltatia.ecobici.SmartbikeApplication;
import com.squareup.otto.Bus;

/**
 * Hands out the one event bus of the app, the one SmartbikeApplication creates.
 */
public class BusProvider {

    public static Bus getInstance() {
        return SmartbikeApplication.getApplication().getEventBus();
    }
}
