/*
 * Measures how long a route has been running with an Android Chronometer and reports it through a
 * PopUpRoute.OnTimeChangeListener. initChrono must run before stopChrono or any time query,
 * because the chronometer is only created there. The cached chronometerTime changes only when the
 * listener's getTimeAsString is called. So getTime and getChronometerTime return the value from
 * the last formatting call, and 0 before the first one.
 */
package com.jaltatia.ecobici.services.route.controller.chrono;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Chronometer;

import com.jaltatia.ecobici.model.PopUpRoute;

public class CustomChronometerController {

    private Context context;
    private Chronometer chronometer;
    private long chronometerTime;

    public CustomChronometerController(Context context) {
        this.context = context;
    }

    public void initChrono() {
        chronometer = new Chronometer(context);
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }

    public void stopChrono() {
        chronometer.stop();
    }

    public PopUpRoute.OnTimeChangeListener getOnTimeChangeListener() {
        return new PopUpRoute.OnTimeChangeListener() {
            @Override
            public long getTime() {
                return chronometerTime;
            }

            @Override
            public String getTimeAsString() {
                return getTimestamp();
            }
        };
    }

    public long getChronometerTime() {
        return chronometerTime;
    }

    private String getTimestamp() {
        // Elapsed milliseconds since the base set in initChrono. Chronometer.stop does not move
        // the base, so this keeps growing after stopChrono.
        long etime = SystemClock.elapsedRealtime() - chronometer.getBase();

        this.chronometerTime = etime;

        // Splits the milliseconds into h:m:s and drops leftover milliseconds. For example,
        // 3,725,000 ms gives h=1, leaving 125,000, then m=2, leaving 5,000, then s=5, which prints
        // "01:02:05". Hours of 100 or more print with three digits.
        int h = (int) (etime / 3600000);
        etime = etime - h * 3600000;

        int m = (int) (etime / 60000);
        etime = etime - m * 60000;

        int s = (int) (etime / 1000);

        String hs;
        String ms;
        String ss;

        if (h < 10) {
            hs = "0" + h;
        } else {
            hs = h + "";
        }

        if (m < 10) {
            ms = "0" + m;
        } else {
            ms = m + "";
        }

        if (s < 10) {
            ss = "0" + s;
        } else {
            ss = s + "";
        }

        return hs + ":" + ms + ":" + ss;
    }
}
