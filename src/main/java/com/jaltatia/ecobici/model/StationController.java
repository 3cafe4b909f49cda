/*
 * Schedules repeated loading of stations and their status on a Handler. Each run of updateStatus
 * starts TaskLoadStationsAndStatus on a new thread and posts itself again after the refresh time
 * from SettingsPreferences. The loop therefore continues until cancelUpdateStatus removes its
 * pending posts. A broadcast received by mMessageReceiver posts an extra run of updateStatus.
 */
package com.jaltatia.ecobici.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.jaltatia.ecobici.task.TaskLoadStationsAndStatus;
import com.jaltatia.ecobici.util.ConfigUtil;
import com.jaltatia.ecobici.util.SettingsPreferences;

public class StationController {

    private static final String TAG = StationController.class.getSimpleName();
    Context context;

    private Handler handler;
    private String url;
    public StationController(Context context){
        this.context = context;
        ConfigUtil config = new ConfigUtil(this.context.getApplicationContext());

        url = config.getURL_CLIENT_CREDENTIALS_REQ_TOK();
        // The no-argument Handler binds to the constructing thread's Looper, so this controller
        // must be created on a thread that has one.
        handler = new Handler();

        startController();
    }

    public void startController() {
    }

    public void cancelUpdateStatus(){
        // Removes every pending post of updateStatus, including posts made by the broadcast
        // receiver.
        handler.removeCallbacks(updateStatus);
    }

    // Receives messages and triggers a status update
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //  Extract the data and handle it as required.
            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);
            handler.post(updateStatus);
        }
    };

    private Runnable updateStatus = new Runnable() {
        @Override
        public void run() {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    new TaskLoadStationsAndStatus(context).execute();
                }
            }.start();

            // The next run is scheduled right after the thread starts, without waiting for the
            // load to finish.
            handler.postDelayed(this, SettingsPreferences.getRefreshTime(context));
        }

    };

}
