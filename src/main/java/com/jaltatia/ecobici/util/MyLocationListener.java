/*
 * Gives the point a map should centre on. A station position saved through SharedPreferencesUtils
 * takes priority and is cleared once read, so it applies only once. Otherwise the value comes from
 * myPosition. Any exception is logged and the method returns null.
 */
package com.jaltatia.ecobici.util;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

public class MyLocationListener {

	private static final String TAG = MyLocationListener.class.getName();
	
	private LatLng myPosition;
	/**
	 * Holds the last latitude text read from preferences.
	 */
	String stationLat;
	private final Context mContext;
	
	public MyLocationListener(Context context) {
		this.mContext = context;
	}

	public LatLng getLocation(){
		try {
			Double lat;
			Double lon;

			// An empty string means no station was handed over.
			stationLat = SharedPreferencesUtils.getStationLat(mContext);

			// If station not exist
			if (stationLat.equals("")){
				lat = myPosition.latitude;
				lon = myPosition.longitude;
			} else {
				lat = Double.parseDouble(SharedPreferencesUtils.getStationLat(mContext));
				lon = Double.parseDouble(SharedPreferencesUtils.getStationLon(mContext));

				// Clearing both values makes later calls use myPosition.
				SharedPreferencesUtils.saveStationLat(mContext,"");
				SharedPreferencesUtils.saveStationLon(mContext,"");
			}

			return new LatLng(lat, lon);

		} catch (Exception e){
			Log.e(TAG, "Error on setUpLocation: " + e.toString());
		}
		return null;
	}
}
