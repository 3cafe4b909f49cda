package com.jaltatia.ecobici.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltatia.ecobici.adapter.RouteArrayAdapter;
import com.jaltatia.ecobici.fragment.RoutesFragment;
import com.jaltatia.ecobici.modelrealm.RouteRealm;
import com.jaltatia.ecobici.modelrealm.RouteTotalRealm;
import com.jaltatia.ecobici.realmdb.RealmDBRoutes;
import com.jaltatia.ecobici.util.MixUtils;
import com.jaltatia.ecobici.util.SettingsPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Reads the routes of a period (1 all, 2 this week, 3 this month) and their totals, then refills
 * the list the adapter shows and the total views. It may be executed off the main thread, so only
 * onPostExecute touches the views.
 */
public class TaskLoadRoute extends AsyncTask<Void, Void, List<RouteRealm>> {
    private static final String TAG = TaskLoadRoute.class.getName();

    private Activity activity;
    private TextView txtTotalDistance;
    private TextView txtTotalRoutes;
    private TextView txtTotalCalories;
    private TextView txtTotalTime;
    private TextView txtTotalCOSaved;
    private int period;
    private List<RouteRealm> routes;
    private RouteArrayAdapter routeAdapter;
    private TextView noReg;
    private RoutesFragment fragment;
    private ProgressBar spinner;
    private RouteTotalRealm totals;

    public TaskLoadRoute(Activity activity, TextView txtTotalDistance, TextView txtTotalRoutes,
                         TextView txtTotalCalories, TextView txtTotalTime, TextView txtTotalCOSaved,
                         int period, List<RouteRealm> routes, RouteArrayAdapter routeAdapter,
                         TextView noReg, RoutesFragment fragment, ProgressBar spinner) {
        this.activity = activity;
        this.txtTotalDistance = txtTotalDistance;
        this.txtTotalRoutes = txtTotalRoutes;
        this.txtTotalCalories = txtTotalCalories;
        this.txtTotalTime = txtTotalTime;
        this.txtTotalCOSaved = txtTotalCOSaved;
        this.period = period;
        this.routes = routes;
        this.routeAdapter = routeAdapter;
        this.noReg = noReg;
        this.fragment = fragment;
        this.spinner = spinner;
    }

    @Override
    protected List<RouteRealm> doInBackground(Void... params) {
        List<RouteRealm> result = new ArrayList<>();
        RealmDBRoutes dbRoutes = new RealmDBRoutes(activity);
        try {
            // Both return unmanaged objects, so they can be read on the main thread after close.
            result.addAll(dbRoutes.findRoutes(period));
            // Newest first: each day's header is its newest route, so it leads that day's rows.
            Collections.sort(result, new Comparator<RouteRealm>() {
                @Override
                public int compare(RouteRealm a, RouteRealm b) {
                    return Long.compare(b.getTimeStamp(), a.getTimeStamp());
                }
            });
            totals = dbRoutes.findTotalRoutes(period);
        } catch (Exception e) {
            Log.e(TAG, "Error loading routes: " + e.toString());
        } finally {
            dbRoutes.close();
        }
        return result;
    }

    /**
     * Nothing is touched once the fragment has left its activity.
     */
    @Override
    protected void onPostExecute(List<RouteRealm> result) {
        super.onPostExecute(result);
        if (!fragment.isAdded()) {
            return;
        }
        routes.clear();
        routes.addAll(result);
        routeAdapter.notifyDataSetChanged();

        if (totals != null) {
            // Any distance setting other than exactly "METERS" falls back to imperial units, as in
            // the rows.
            if (SettingsPreferences.getDistanceUnits(activity).equals("METERS")) {
                txtTotalDistance.setText(MixUtils.formatDist(totals.getTotalDistance()));
            } else {
                txtTotalDistance.setText(MixUtils.formatDistImperial(totals.getTotalDistance(), activity.getResources()));
            }
            txtTotalRoutes.setText(String.valueOf(totals.getTotalRoutes()));
            txtTotalCalories.setText(totals.getTotalCalories());
            txtTotalTime.setText(totals.getTotalTime());
            txtTotalCOSaved.setText(totals.getTotalCOSaved());
        }

        noReg.setVisibility(routes.isEmpty() ? View.VISIBLE : View.GONE);
        spinner.setVisibility(View.GONE);
    }
}
