/*
 * Holds the distance-units setting as a string, next to the type and label ids kept by
 * SettingsProperty. Units and distanceUnitsStringIdArray are read by index: position 0 pairs
 * "METERS" with the meters label, and position 1 pairs "MILES" with the miles label.
 */
package com.jaltatia.ecobici.model;

import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.util.SettingsPropertyType;

import java.io.Serializable;

public class DistanceUnitsSettingsProperty extends SettingsProperty implements Serializable {

    public static final String[] Units = {"METERS", "MILES"};
    public static final String METERS = "METERS";
    public static final String MILES = "MILES";
    public static int[] distanceUnitsStringIdArray = {
            R.string.settings_distance_units_meters, R.string.settings_distance_units_miles
    };

    /**
     * PopUpRoute compares this against METERS, and any other value, such as "MILES", selects
     * imperial display.
     */
    private String propertyValue;

    public DistanceUnitsSettingsProperty(SettingsPropertyType propertyType, int propertyCategoryStringId, int propertyStringId, String propertyValue) {
        this.propertyType = propertyType;
        this.propertyCategoryStringId = propertyCategoryStringId;
        this.propertyStringId = propertyStringId;
        this.propertyValue = propertyValue;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(String distanceUnits) {
        this.propertyValue = distanceUnits;
    }
}
