package com.jaltatia.ecobici.util;

import android.app.Activity;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.modelrealm.StationRealm;

/**
 * Map marker helpers.
 */
public class Utils {

    /**
     * Picks the marker by the count that filter names ("BIKE" bikes, "SLOT" slots), with the
     * thresholds of the station list: more than 4 green, 0 red, 1 to 4 orange. A closed station
     * is black; a station without status, or an unknown filter, gets the blank marker.
     */
    public static BitmapDescriptor selectIcon(StationRealm station, String filter, Activity activity) {
        int count;
        if (station.getStatus() == null) {
            return BitmapDescriptorFactory.fromResource(R.drawable.marker_blank);
        } else if (station.getStatus().equals(ConstantsMain.STATION_STATUS_CLOSED)) {
            return BitmapDescriptorFactory.fromResource(R.drawable.marker_black);
        } else if (ConstantsMain.STATION_FILTER_BIKE.equals(filter)) {
            count = station.getBikes();
        } else if (ConstantsMain.STATION_FILTER_SLOT.equals(filter)) {
            count = station.getSlots();
        } else {
            return BitmapDescriptorFactory.fromResource(R.drawable.marker_blank);
        }

        if (count > 4) {
            return BitmapDescriptorFactory.fromResource(R.drawable.marker_green);
        } else if (count == 0) {
            return BitmapDescriptorFactory.fromResource(R.drawable.marker_red);
        } else {
            return BitmapDescriptorFactory.fromResource(R.drawable.marker_orange);
        }
    }
}
