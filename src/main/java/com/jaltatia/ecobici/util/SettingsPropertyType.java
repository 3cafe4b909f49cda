/*
 * Names each setting; SettingsPreferences switches on it for keys, defaults and options.
 */
package com.jaltatia.ecobici.util;

public enum SettingsPropertyType {
	START_UP_SCREEN,
	MAP,
	REFRESH_TIME,
	DISTANCE_UNIT;
}
