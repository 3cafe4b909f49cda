/*
 * Launch screen that starts loading stations, clears a stored welcome flag together with the login
 * flag, and gates entry to MainActivity on a backend version check. Each onResume runs the check
 * when online; when offline it shows a no-connection dialog whose retry button checks again.
 * checkAppVersion moves on to MainActivity for NONE, unknown actions and any exception, offers
 * continuing after UPDATE_AVAILABLE or SHOW_MESSAGE, and passes no continue action for BLOCKED or
 * FORCE_UPDATE. goToMainActivity starts the station load again, records the refresh time and
 * finishes this activity.
 */
package com.jaltatia.ecobici;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.jaltatia.ecobici.model.VersionCheck;
import com.jaltatia.ecobici.task.IncideceTask;
import com.jaltatia.ecobici.task.TaskCheckAppVersion;
import com.jaltatia.ecobici.task.TaskLoadStationsAndStatus;
import com.jaltatia.ecobici.util.CheckDevice;
import com.jaltatia.ecobici.util.FlavourDialogUtils;
import com.jaltatia.ecobici.util.SharedPreferencesUtils;
import com.jaltatia.ecobici.util.ShowDialogCallback;
import com.jaltatia.ecobici.util.UtilsMain;

import java.util.Calendar;

/**
 * Class that waits until finish the loading and then launch the
 * main activity
 */
public class SplashScreen extends AppCompatActivity implements CheckDevice, ShowDialogCallback {

    private final String WELCOME_SCREEN_SHOWN = "welcomeScreenShown";

    @Override
    protected void onCreate(Bundle savedInstaceState) {
        super.onCreate(savedInstaceState);
        setContentView(R.layout.activity_splash);

        /**
         * Start getting the stations before launching main activity.
         */
        new TaskLoadStationsAndStatus(getApplicationContext()).execute();

        /**
         * If the welcomeScreenShown var is true
         * Then reset it to false and mark the user as logged out
         */
        if (Boolean.valueOf(SharedPreferencesUtils.getWelcomeScreenShown(getApplicationContext()))){
            // When the stored flag reads as true it is reset and the user is marked logged out, so
            // this launch starts logged out.
            SharedPreferencesUtils.saveWelcomeScreenShown(getApplicationContext(), false);
            SharedPreferencesUtils.saveIsUserLogged(getApplicationContext(), false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * Check app version here.
         */
        versionCall();
    }

    private void versionCall(){
        // Checked on every resume, so coming back from the opened web page runs the version check
        // again.
        if (UtilsMain.isOnline(getApplicationContext())) {
            CheckDevice mainActivity = this;
            new TaskCheckAppVersion(getApplicationContext(), mainActivity).execute();
        } else {
            // Retry calls versionCall again, so the dialog comes back each time the device is
            // still offline.
            DialogFragment dialogFragment = FlavourDialogUtils.showNoConnectionPopUp(this, retryCallAction);
            dialogFragment.show(getSupportFragmentManager(), "no connection");
        }
    }

    private DialogInterface.OnClickListener retryCallAction = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            versionCall();
        }
    };

    /**
     * when the device get an answer from the backend.
     *
     * @param versionCheck Backend response.
     */
    @Override
    public void checkAppVersion(VersionCheck versionCheck) {
        DialogFragment dialogFragment;
        try {
            // Switching on a null action throws NullPointerException, which lands in the catch and
            // sends the user on to MainActivity.
            switch (versionCheck.getAction()) {
                case "NONE":
                    goToMainActivity();
                    break;
                case "BLOCKED":
                    // No continue action is passed, so nothing in this activity moves on from a
                    // blocked version.
                    dialogFragment = FlavourDialogUtils.showBlockedPopUp(this, versionCheck.getText());
                    dialogFragment.show(getSupportFragmentManager(), "blocked");
                    break;
                case "UPDATE_AVAILABLE":
                    // Two choices: open the web URL, or continue to MainActivity.
                    dialogFragment = FlavourDialogUtils.showUpdateAvailablePopUp(this,
                            versionCheck.getText(),
                            goToPlayStoreAction,
                            goToMainActivityAction
                    );
                    dialogFragment.show(getSupportFragmentManager(), "update available");
                    break;
                case "FORCE_UPDATE":
                    // Only the web URL action is passed, so this dialog offers no way on to
                    // MainActivity.
                    dialogFragment = FlavourDialogUtils.showForceUpdate(this,
                            versionCheck.getText(),
                            goToPlayStoreAction);
                    dialogFragment.show(getSupportFragmentManager(), "force update");
                    break;
                case "SHOW_MESSAGE":
                    String text = versionCheck.getText();
                    dialogFragment =
                            FlavourDialogUtils.showMessage(this, text == null || text.length() == 0 ? getString(R.string.version_message_information) : text, goToMainActivityAction);
                    dialogFragment.show(getSupportFragmentManager(), "version check");
                    break;
                default:
                    goToMainActivity();
                    break;
            }
        } catch (Exception e){
            // A failed check still sends the user on to MainActivity, and the error is only logged
            // at debug level.
            goToMainActivity();
            Log.d(IncideceTask.TAG, "checkAppVersion: " + e);
        }
    }

    private DialogInterface.OnClickListener goToPlayStoreAction = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The URL is read at click time and opened with whatever app handles ACTION_VIEW; this
            // activity stays open underneath.
            Uri uri = Uri.parse(getString(R.string.web_url));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    };

    private DialogInterface.OnClickListener goToMainActivityAction = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            goToMainActivity();
        }
    };

    @Override
    public void showDialog(DialogFragment dialogFragment, String tag) {
        dialogFragment.show(getSupportFragmentManager(), tag);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    private void startGettingStationsAndStatus(){
        /**
         * Trigger getting the stations from the city
         */
        new TaskLoadStationsAndStatus(getApplicationContext()).execute();
        // Stores the current time in milliseconds as the station refresh time, right after the
        // load is started.
        SharedPreferencesUtils.saveStationRefreshTimestamp(getApplicationContext(), Calendar.getInstance().getTimeInMillis());
    }

    private void goToMainActivity(){
        // Started before leaving, so station loading is under way when MainActivity opens.
        startGettingStationsAndStatus();
        Intent i = new Intent(SplashScreen.this, MainActivity.class);
        // The no-animation flag and overridePendingTransition(0, 0) suppress the transition, and
        // finish removes the splash from the back stack so Back from MainActivity does not return
        // here.
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }
}
