/*
 * Reads and writes four user settings through SharedPreferencesUtils and builds the
 * SettingsProperty lists a settings screen shows. Each setting is stored twice: its value under a
 * *_VALUE key, and the string resource id of its chosen label under a *_STRING_ID key.
 * getSettingsTypeString maps a SettingsPropertyType to the label key. Value defaults are the first
 * entry of each model class's option array, and label defaults come from
 * getDefaultPropertyStringId. The value getters and setters run under settingsLock; the label-id
 * accessors do not.
 */
package com.jaltatia.ecobici.util;

import android.content.Context;

import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.model.DistanceUnitsSettingsProperty;
import com.jaltatia.ecobici.model.MapSettingsProperty;
import com.jaltatia.ecobici.model.RefreshTimeSettingsProperty;
import com.jaltatia.ecobici.model.SettingsProperty;
import com.jaltatia.ecobici.model.StartUpScreenSettingsProperty;

import java.util.ArrayList;

public class SettingsPreferences {

	/**
	 * Preference keys for the setting values themselves.
	 */
	private static final String START_UP_SCREEN_VALUE = "START_UP_SCREEN_VALUE";
	private static final String REFRESH_TIME_VALUE = "REFRESH_TIME_VALUE";
	private static final String MAP_TYPE_VALUE = "MAP_TYPE_VALUE";
	private static final String DISTANCE_UNIT_VALUE = "DISTANCE_UNIT_VALUE";
	
	/**
	 * Preference keys for the label string resource id chosen with each value.
	 */
	private static final String START_UP_SCREEN_STRING_ID = "START_UP_SCREEN_STRING_ID";
	private static final String REFRESH_TIME_SCREEN_STRING_ID = "REFRESH_TIME_SCREEN_STRING_ID";
	private static final String MAP_TYPE_STRING_ID = "MAP_TYPE_STRING_ID";
	private static final String DISTANCE_UNIT_STRING_ID = "DISTANCE_UNIT_STRING_ID";

	/**
	 * Defaults are the first option of each model array, read once when the class loads.
	 */
	private static final int PREF_DEFAULT_START_UP_SCREEN = StartUpScreenSettingsProperty.StartUpScreen[0];
	private static final int PREF_DEFAULT_MAP_TYPE = MapSettingsProperty.MapType[0];
	private static final long PREF_DEFAULT_REFRESH_TIME = RefreshTimeSettingsProperty.RefreshTime[0];
	private static final String PREF_DEFAULT_DISTANCE_UNIT = DistanceUnitsSettingsProperty.Units[0];

	/**
	 * Shared by the eight value accessors, so reads and writes through them never interleave; it
	 * does not cover other callers of SharedPreferencesUtils.
	 */
	private static final Object settingsLock = new Object();

	// *************************
	// SettingsType values
	// *************************
	public static int getStartUpScreen (Context context) {
		synchronized (settingsLock) {
			return SharedPreferencesUtils.getStartUpScreen(context, START_UP_SCREEN_VALUE, PREF_DEFAULT_START_UP_SCREEN);
		}
	}

	public static void setStartUpScreen (Context context, int startUpScreen) {
		synchronized (settingsLock) {
			SharedPreferencesUtils.setStartUpScreen(context, START_UP_SCREEN_VALUE, startUpScreen);
		}
	}

	public static int getMapType (Context context) {
		synchronized (settingsLock) {
			return SharedPreferencesUtils.getMapType(context, MAP_TYPE_VALUE, PREF_DEFAULT_MAP_TYPE);
		}
	}

	public static void setMapType (Context context, int mapType) {
		synchronized (settingsLock) {
			SharedPreferencesUtils.setMapType(context, MAP_TYPE_VALUE, mapType);
		}
	}

	/**
	 * Refresh time is stored and returned as a long, unlike the int settings.
	 */
	public static long getRefreshTime (Context context) {
		synchronized (settingsLock) {
			return SharedPreferencesUtils.getRefreshTime(context, REFRESH_TIME_VALUE, PREF_DEFAULT_REFRESH_TIME);
		}
	}

	public static void setRefreshTime (Context context, long refreshTime) {
		synchronized (settingsLock) {
			SharedPreferencesUtils.setRefreshTime(context, REFRESH_TIME_VALUE, refreshTime);
		}
	}

	public static String getDistanceUnits (Context context) {
		synchronized (settingsLock) {
			return SharedPreferencesUtils.getDistanceUnits(context, DISTANCE_UNIT_VALUE, PREF_DEFAULT_DISTANCE_UNIT);
		}
	}

	public static void setDistanceUnit (Context context, String distanceUnits) {
		synchronized (settingsLock) {
			SharedPreferencesUtils.setDistanceUnit(context, DISTANCE_UNIT_VALUE, distanceUnits);
		}
	}

	private static int getPropertyStringId(SettingsPropertyType settingsType, Context context){
		// Falls back to the default label id when nothing has been saved for that setting.
		return SharedPreferencesUtils.getSettingsValueID(context,  getSettingsTypeString(settingsType) , getDefaultPropertyStringId(settingsType));
	}

	public static void setPropertyStringId(Context context, SettingsPropertyType settingsId, int stringId) {
		// Stores only the label id; the value is written by the matching setter, so calling just
		// one of them leaves the two out of step.
		SharedPreferencesUtils.saveSettingsValueID(context, getSettingsTypeString(settingsId), stringId);
	}

	private static String getSettingsTypeString(SettingsPropertyType settingsType){
		String result = "";
		// Every current constant has a case, so the empty result is not reached.
		switch (settingsType) {
			case START_UP_SCREEN:
				result = START_UP_SCREEN_STRING_ID;
				break;
			case MAP:
				result = MAP_TYPE_STRING_ID;
				break;
			case REFRESH_TIME:
				result = REFRESH_TIME_SCREEN_STRING_ID;
				break;
			case DISTANCE_UNIT:
				result = DISTANCE_UNIT_STRING_ID;
				break;
		}
		return result;
	}

	// *************************
	// SettingsType properties
	// *************************
	public static ArrayList<SettingsProperty> getStoredGeneralSettings(Context ctx){

		// Fixed display order: distance unit, refresh time, map, start-up screen. Each entry pairs
		// the stored label id with the stored value.
		ArrayList<SettingsProperty> SettingsPropertyArrayList = new ArrayList<SettingsProperty>();

		SettingsPropertyArrayList.add(getDistanceUnitProperty(
						SettingsPropertyType.DISTANCE_UNIT,
						R.string.distance_unit_settings_property,
						getPropertyStringId(SettingsPropertyType.DISTANCE_UNIT, ctx),
						getDistanceUnits(ctx)));

		SettingsPropertyArrayList.add(getRefreshTimeProperty(
						SettingsPropertyType.REFRESH_TIME,
						R.string.refresh_time_settings_property,
						getPropertyStringId(SettingsPropertyType.REFRESH_TIME, ctx),
						getRefreshTime(ctx)));

		SettingsPropertyArrayList.add(getMapSettingsProperty(
						SettingsPropertyType.MAP,
						R.string.map_settings_property,
						getPropertyStringId(SettingsPropertyType.MAP, ctx),
						getMapType(ctx)));

		SettingsPropertyArrayList.add(getStartUpScreenProperty(
						SettingsPropertyType.START_UP_SCREEN,
						R.string.start_screen_settings_property,
						getPropertyStringId(SettingsPropertyType.START_UP_SCREEN, ctx),
						getStartUpScreen(ctx)));

		return SettingsPropertyArrayList;
	}

	public static ArrayList<SettingsProperty> getSettingsOptionsByType(
					SettingsPropertyType settingsPropertyId, Context ctx) {

		ArrayList<SettingsProperty> SettingsPropertyArrayList = new ArrayList<SettingsProperty>();

		// Builds one entry per option by pairing the i-th label id with the i-th value. Loops are
		// bounded by the label array, so a shorter value array would throw
		// ArrayIndexOutOfBoundsException.
		switch (settingsPropertyId) {

			case START_UP_SCREEN:
				for (int i = 0;	i < StartUpScreenSettingsProperty.startUpScreenStringIdArray.length;	i++) {
					SettingsPropertyArrayList.add(getStartUpScreenProperty(
									settingsPropertyId,
									R.string.start_screen_settings_property,
									StartUpScreenSettingsProperty.startUpScreenStringIdArray[i],
									StartUpScreenSettingsProperty.StartUpScreen[i]));
				}
				break;

			case MAP:
				for (int i = 0; i < MapSettingsProperty.mapTypeStringIdArray.length; i++) {
					SettingsPropertyArrayList.add(getMapSettingsProperty(settingsPropertyId,
									R.string.map_settings_property,
									MapSettingsProperty.mapTypeStringIdArray[i],
									MapSettingsProperty.MapType[i]));
				}
				break;

			case REFRESH_TIME:
				for (int i = 0;	i < RefreshTimeSettingsProperty.refreshTimeStringIdArray.length;	i++) {
					SettingsPropertyArrayList.add(getRefreshTimeProperty(
									settingsPropertyId,
									R.string.refresh_time_settings_property,
									RefreshTimeSettingsProperty.refreshTimeStringIdArray[i],
									RefreshTimeSettingsProperty.RefreshTime[i]));
				}
				break;

			case DISTANCE_UNIT:
				for (int i = 0;	i < DistanceUnitsSettingsProperty.distanceUnitsStringIdArray.length;	i++) {
					SettingsPropertyArrayList.add(getDistanceUnitProperty(
									settingsPropertyId,
									R.string.distance_unit_settings_property,
									DistanceUnitsSettingsProperty.distanceUnitsStringIdArray[i],
									DistanceUnitsSettingsProperty.Units[i]));
				}
				break;

		}
		return SettingsPropertyArrayList;
	}

	// ********************************
	// SettingsType specific properties
	// ********************************
	private static SettingsProperty getMapSettingsProperty(SettingsPropertyType settingsPropertyId, int titleStringId, int stringId, int value) {
		// These factories let both list builders create each property type the same way.
		return new MapSettingsProperty(settingsPropertyId, titleStringId, stringId,value);
	}

	private static SettingsProperty getStartUpScreenProperty(SettingsPropertyType settingsPropertyId, int titleStringId, int stringId,int value) {
		return new StartUpScreenSettingsProperty(settingsPropertyId,titleStringId, stringId,value);
	}

	private static SettingsProperty getRefreshTimeProperty(SettingsPropertyType settingsPropertyId, int titleStringId, int stringId,long value) {
		return new RefreshTimeSettingsProperty(settingsPropertyId,titleStringId, stringId,value);
	}

	private static SettingsProperty getDistanceUnitProperty(SettingsPropertyType settingsPropertyId, int titleStringId, int stringId,String value) {
		return new DistanceUnitsSettingsProperty(settingsPropertyId,titleStringId, stringId,value);
	}

	private static int getDefaultPropertyStringId(SettingsPropertyType settingsPropertyId){
		int result = 0;
		// Every current constant has a case, so the default branch is not reached.
		switch (settingsPropertyId) {
			case START_UP_SCREEN: //0
				result = R.string.settings_start_screen_map;
				break;
			case MAP: //1
				result = R.string.settings_map_normal;
				break;
			case REFRESH_TIME: //2
				result = R.string.settings_refresh_time_every_minute;
				break;
			case DISTANCE_UNIT: //3
				result = R.string.settings_distance_units_meters;
				break;
			default:
				result = R.string.default_settings;
		}
		return result;
	}

}
