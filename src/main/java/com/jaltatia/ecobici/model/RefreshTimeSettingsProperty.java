/*
 * Holds the station refresh interval in milliseconds, next to SettingsProperty's type and label
 * ids. RefreshTime and refreshTimeStringIdArray are parallel: 60000, 120000 and 300000 ms pair
 * with the one-, two- and five-minute labels, and NEVER pairs with the never label.
 */
package com.jaltatia.ecobici.model;

import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.util.SettingsPropertyType;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class RefreshTimeSettingsProperty extends SettingsProperty implements Serializable {

    /**
     * getNeverTime gives 86,400,000 + 400 = 86,400,400 ms, one day plus 400 ms.
     */
    private static long NEVER = getNeverTime();
    private static long EVERY_MINUTE = TimeUnit.MINUTES.toMillis(1);
    private static long EVERY_TWO_MINUTE = TimeUnit.MINUTES.toMillis(2);
    private static long EVERY_FIVE_MINUTE = TimeUnit.MINUTES.toMillis(5);
    public static int[] refreshTimeStringIdArray = {
            R.string.settings_refresh_time_every_minute, R.string.settings_refresh_time_every_2_minutes,
            R.string.settings_refresh_time_every_5_minutes, R.string.settings_refresh_time_never
    };

    /**
     * Must stay below the interval fields, because a static initializer may not read a
     * later-declared field by its simple name.
     */
    public static final long[] RefreshTime = {EVERY_MINUTE, EVERY_TWO_MINUTE, EVERY_FIVE_MINUTE, NEVER};

    private long propertyValue;

    public RefreshTimeSettingsProperty(SettingsPropertyType propertyType, int propertyCategoryStringId, int propertyStringId, long propertyValue) {
        this.propertyType = propertyType;
        this.propertyCategoryStringId = propertyCategoryStringId;
        this.propertyStringId = propertyStringId;
        this.propertyValue = propertyValue;
    }

    public long getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(long refreshTime) {
        this.propertyValue = refreshTime;
    }

    public static long getNeverTime(){
        return TimeUnit.DAYS.toMillis(1)+400;
    }

}
