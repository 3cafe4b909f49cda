package com.jaltatia.ecobici.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Small helpers shared by the activities and fragments.
 */
public class UtilsMain {

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Hides the soft keyboard opened for view's window. A null view does nothing.
     */
    public static void hideKeyboard(View view, Context context) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Tells the user there is no connection. Retry only closes the dialog; the user repeats the
     * action.
     */
    public static void showNoConnectionDialog(AppCompatActivity activity) {
        FlavourDialogUtils.showNoConnectionPopUp(activity, null)
                .show(activity.getSupportFragmentManager(), "no connection");
    }

    /**
     * When Google Play services are unavailable, shows the platform error dialog, if there is one
     * for the code, and returns false.
     */
    public static boolean validateGoogleServices(Activity activity) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int resultCode = availability.isGooglePlayServicesAvailable(activity);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        Dialog errorDialog = availability.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST);
        if (errorDialog != null) {
            errorDialog.show();
        }
        return false;
    }

    /**
     * Gives every SurfaceView inside group, at any depth, a transparent background.
     */
    public static void setMapTransparent(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                setMapTransparent((ViewGroup) child);
            } else if (child instanceof SurfaceView) {
                child.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    public static CharSequence getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return context.getPackageManager().getApplicationLabel(applicationInfo);
    }
}
