package com.jaltatia.ecobici.events;


/**
 * Carries the flag ("all", "favorites" or "transport") of the station list whose favorites
 * changed.
 */
public class StationsFlagEvent {

    private final String flag;

    public StationsFlagEvent(String flag) {
        this.flag = flag;
    }

    public String getFlag() {
        return flag;
    }
}
