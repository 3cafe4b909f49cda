/*
 * Drives the on-screen route panel: a table with a running chronometer, the distance travelled and
 * the current speed, shown in metric or imperial units according to the distance-units preference.
 * init must run first, because it binds the views that every other method uses and writes zero
 * placeholders. The timer starts fresh through initChrono, resumes from an elapsed time through
 * restoreChrono, and is halted, with the table hidden, by stopChrono. When an OnTimeChangeListener
 * is set, each tick takes the displayed text and the stored elapsed time from it, and
 * getChronoTime then reports that time.
 */
package com.jaltatia.ecobici.model;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.util.MixUtils;
import com.jaltatia.ecobici.util.SettingsPreferences;

public class PopUpRoute {
    private TableLayout routeLayout;
    private Context context;
    private Chronometer chronometer;
    private TextView txtDistance, txtSpeed;

    /**
     * Last time reported by the listener on a tick. It stays 0 until a tick runs with a listener
     * attached.
     */
    private long chronometerTime;

    // A callback to notify to a listener when the time changed
    public interface OnTimeChangeListener {
        String getTimeAsString();
        long getTime();
    }
    private OnTimeChangeListener timeChangeListener;

    public PopUpRoute(LayoutInflater layoutInflater, Context context) {
        this.context = context;
    }

    public PopUpRoute (Context context){
        this.context = context;
    }

    public void init(View v){

        // Imperial placeholder: "0" followed by the localized feet unit.
        String distanceWithFeetPlaceholder = "0" + " " +
                context.getResources().getString(R.string.units_feet);

        routeLayout = v.findViewById(R.id.route_table);
        routeLayout.setVisibility(View.VISIBLE);

        chronometer = v.findViewById(R.id.chronometer);
        txtDistance = v.findViewById(R.id.distance);
        txtSpeed = v.findViewById(R.id.speed);
        // Any unit other than METERS gets the imperial placeholders.
        txtDistance.setText((SettingsPreferences.getDistanceUnits(context).equals(DistanceUnitsSettingsProperty.METERS))
                            ? "0 m" : distanceWithFeetPlaceholder);
        txtSpeed.setText((SettingsPreferences.getDistanceUnits(context).equals(DistanceUnitsSettingsProperty.METERS))
                            ? "0,0 km/h" : "0,0 mph");
    }

    /**
     * Setting the base to now minus baseTime makes the chronometer count on as if baseTime
     * milliseconds had already passed. For baseTime 90000 it resumes at 01:30, unless a listener
     * replaces the text.
     */
    public void restoreChrono(long baseTime){
        setOnChronometerTickListener();
        restoreChronometerBase(baseTime);
        startChronometer(); //Restart the chronometer from the restored base
    }
    /**
     * Unlike restoreChrono, this does not install the tick listener. Ticks keep the chronometer's
     * own text unless setOnChronometerTickListener is called separately.
     */
    public void initChrono(){
        startChronometer(); //Start chronometer
        setChronometerInitialBase();
    }

    public void setOnChronometerTickListener(){
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(final Chronometer chronometer) {
                if (timeChangeListener != null) {
                    chronometerTime = timeChangeListener.getTime();
                    // The listener's string replaces the chronometer's own formatted text on every
                    // tick.
                    chronometer.setText(timeChangeListener.getTimeAsString());
                }
            }
        });
    }

    private void setChronometerInitialBase(){
        final String emptyTime = "00:00:00";

        // Falls back to "00:00:00" when there is no listener or its time string is null or empty.
        String chronoTime = (this.timeChangeListener != null &&
                timeChangeListener.getTimeAsString() != null &&
                !timeChangeListener.getTimeAsString().isEmpty()) ? timeChangeListener.getTimeAsString() :
                emptyTime;

        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.setText(chronoTime);
    }

    private void restoreChronometerBase(long baseTime){
        chronometer.setBase(SystemClock.elapsedRealtime() - (baseTime));
    }

    private void startChronometer(){
        chronometer.start();
    }


    public void stopChrono() {
        if(chronometer != null){
            chronometer.stop();
            // init binds routeLayout together with chronometer, so a non-null chronometer means
            // routeLayout is set too.
            routeLayout.setVisibility(View.GONE);
        }
    }

    public long getChronoTime() {
        return chronometerTime;
    }

    public void drawDistance(Float distanceTravelled) {
        // Every redraw reads the units preference again, so a changed setting shows on the next
        // update.
        String distance = (SettingsPreferences.getDistanceUnits(context).equals(DistanceUnitsSettingsProperty.METERS))
                            ? MixUtils.formatDist(distanceTravelled) : MixUtils.formatDistImperial(distanceTravelled, context.getResources());
        txtDistance.setText(distance);
    }

    public void drawSpeed(Float speed) {
        String displaySpeed = (SettingsPreferences.getDistanceUnits(context).equals(DistanceUnitsSettingsProperty.METERS))
                                ? MixUtils.formatSpeedInKm(speed) : MixUtils.formatSpeedInMiles(speed);
        txtSpeed.setText(displaySpeed);
    }

    public Chronometer getChronometer() {
        return chronometer;
    }

    public void setOnTimeChangeListener(OnTimeChangeListener listener) {
        this.timeChangeListener = listener;
    }

    public void removeOnTimeChangeListener() {
        this.timeChangeListener = null;
    }
}
