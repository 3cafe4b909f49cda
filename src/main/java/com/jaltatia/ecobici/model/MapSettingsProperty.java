/*
 * Holds the chosen map type as an int, next to SettingsProperty's type and label ids. MapType and
 * mapTypeStringIdArray run in parallel: index 0 is normal, 1 is hybrid and 2 is satellite, each
 * pairing a GoogleMap map-type constant with its label.
 */
package com.jaltatia.ecobici.model;

import com.google.android.gms.maps.GoogleMap;
import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.util.SettingsPropertyType;

import java.io.Serializable;

public class MapSettingsProperty extends SettingsProperty implements Serializable {

    public static final int[] MapType = {GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_SATELLITE};
    public static int[] mapTypeStringIdArray = {
            R.string.settings_map_normal, R.string.settings_map_hybrid, R.string.settings_map_satellite
    };

    /**
     * Set as given by the constructor or setPropertyValue. No check ties it to an entry of
     * MapType.
     */
    private int propertyValue;

    public MapSettingsProperty(SettingsPropertyType propertyType, int propertyCategoryStringId, int propertyStringId, int propertyValue) {
        this.propertyType = propertyType;
        this.propertyCategoryStringId = propertyCategoryStringId;
        this.propertyStringId = propertyStringId;
        this.propertyValue = propertyValue;
    }

    public int getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(int mapType) {
        this.propertyValue = mapType;
    }

}
