/*
 * Contract for receiving the result of an app version check.
 */
package com.jaltatia.ecobici.util;

import com.jaltatia.ecobici.model.VersionCheck;

public interface CheckDevice {
	void checkAppVersion(VersionCheck checkVersion);
}
