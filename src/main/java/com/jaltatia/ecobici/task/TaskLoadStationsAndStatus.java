package com.jaltatia.ecobici.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaltatia.ecobici.realmdb.RealmDBStations;
import com.jaltatia.ecobici.util.ConfigUtil;
import com.jaltatia.ecobici.util.ExceptionHandler;
import com.jaltatia.ecobici.util.FirebaseUtils;
import com.jaltatia.ecobici.util.HTTPDataHandler;
import com.jaltatia.ecobici.util.SharedPreferencesUtils;
import com.jaltatia.ecobici.util.TokenUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * Downloads the stations, when RealmDBStations.validateTimeStamp allows it or the app has been
 * updated, then their status, and stores both in Realm; listeners hear of it through the
 * "statusRefreshed" local broadcast. It may be executed off the main thread, so only
 * onPostExecute touches the spinner.
 */
public class TaskLoadStationsAndStatus extends AsyncTask<String, Void, Void> {
    private static final String TAG = TaskLoadStationsAndStatus.class.getName();
    private static final String JSON_TYPE_STATIONS = "stations";
    private static final String JSON_TYPE_STATIONS_STATUS = "stationsStatus";

    private Context context;
    private ProgressBar spinner;

    public TaskLoadStationsAndStatus(Context context) {
        this(context, null);
    }

    /**
     * spinner may be null; otherwise it is hidden when the task ends, whatever the result.
     */
    public TaskLoadStationsAndStatus(Context context, ProgressBar spinner) {
        this.context = context;
        this.spinner = spinner;
    }

    @Override
    protected Void doInBackground(String... params) {
        RealmDBStations realm = null;
        try {
            Context appContext = context.getApplicationContext();
            String token;
            // The user token when it can be used, otherwise a client-credentials token.
            if (TokenUtils.canUseUserToken(appContext)) {
                token = SharedPreferencesUtils.getUserAccessToken(appContext);
            } else {
                token = TokenUtils.validateClientCredentialsToken(appContext);
            }

            realm = new RealmDBStations(appContext);
            ConfigUtil config = new ConfigUtil(appContext);
            if (realm.validateTimeStamp() || SharedPreferencesUtils.getHasApplicationbeenUpdated(appContext)) {
                requestStations(realm, config, token);
            }
            requestStatus(realm, config, token, appContext);
        } catch (Exception e) {
            Log.e(TAG, "Error " + e.toString());
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the stations list, each name prefixed with the station id as the station list does
     * (id 12 and name "Plaza" become "12 - Plaza"). Favorites survive an update.
     */
    private void requestStations(RealmDBStations realm, ConfigUtil config, String token) {
        try {
            JSONArray stations = getJson(JSON_TYPE_STATIONS, config.getAPI_HOST() + config.getURL_STATIONS() + token);
            for (int i = 0; i < stations.length(); i++) {
                stations.getJSONObject(i).put("name", stations.getJSONObject(i).get("id") + " - " + stations.getJSONObject(i).get("name"));
            }
            if (realm.getAllStations().isEmpty()) {
                realm.createStationsFromJson(stations.toString());
            } else {
                realm.updateStationsFromJson(stations);
            }
        } catch (Exception e) {
            ExceptionHandler.printExceptionStackTrace(TaskLoadStationsAndStatus.class.getSimpleName(), "requestStations", e);
        }
    }

    /**
     * Stores the bikes, slots and status of each station. Only when the status came back is the
     * station refresh time saved, so MapFragment waits a full refresh interval before the next
     * load, and the "statusRefreshed" broadcast sent.
     */
    private void requestStatus(RealmDBStations realm, ConfigUtil config, String token, Context appContext) {
        try {
            JSONArray status = getJson(JSON_TYPE_STATIONS_STATUS, config.getAPI_HOST() + config.getURL_STATUS() + token);
            if (status == null) {
                Log.e(TAG, "requestStatus: no status received");
                return;
            }
            realm.updateJSONStatus(status);
            SharedPreferencesUtils.saveStationRefreshTimestamp(appContext, Calendar.getInstance().getTimeInMillis());
            Log.d("sender", "Broadcasting message: statusRefreshed");
            Intent intent = new Intent("statusRefreshed");
            intent.putExtra("message", "Status refreshed!");
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        } catch (Exception e) {
            Log.e(TAG, "Unable to request Status: " + e);
            FirebaseUtils.sendDataToCrashlytics(e);
        }
    }

    /**
     * The jsonType array of the response, or null on any failure. The URL carries the access
     * token, so only the request type is logged.
     */
    private static JSONArray getJson(String jsonType, String url) {
        try {
            JSONObject jObject = new JSONObject(new HTTPDataHandler().getHTTPData(url));
            Log.d("URL", "-> " + jsonType);
            return jObject.getJSONArray(jsonType);
        } catch (Exception e) {
            Log.e(TAG, "Unable to request : " + e.getMessage());
            return null;
        }
    }
}
