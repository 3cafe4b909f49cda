/*
 * Holds the screen shown at launch as an int, next to SettingsProperty's type and label ids.
 * startUpScreenStringIdArray and StartUpScreen are parallel: index 0 pairs the map label with the
 * nav_map id, and index 1 pairs the list label with the nav_stations id.
 */
package com.jaltatia.ecobici.model;

import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.util.SettingsPropertyType;

import java.io.Serializable;

public class StartUpScreenSettingsProperty extends SettingsProperty implements Serializable {

    public static int[] startUpScreenStringIdArray = {
            R.string.settings_start_screen_map, R.string.settings_start_screen_list
    };

    public static final int[] StartUpScreen = {R.id.nav_map, R.id.nav_stations};


    private int propertyValue;

    public StartUpScreenSettingsProperty(SettingsPropertyType propertyType, int propertyCategoryStringId, int propertyStringId, int propertyValue) {
        this.propertyType = propertyType;
        this.propertyCategoryStringId = propertyCategoryStringId;
        this.propertyStringId = propertyStringId;
        this.propertyValue = propertyValue;
    }

    public int getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(int startUpScreen) {
        this.propertyValue = startUpScreen;
    }

}
