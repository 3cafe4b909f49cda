/*
 * Draws a route on a GoogleMap between two points given as strings in a parameter map.
 * onPreExecute shows a progress dialog, doInBackground parses the coordinates and obtains the
 * route points through GMapV2Direction, and onPostExecute dismisses the dialog and then either
 * draws the points as a blue polyline or shows an error toast. The exception field carries a
 * background failure over to the UI thread, and the context is held only through a weak reference
 * set in the constructor.
 */
package com.jaltatia.ecobici.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.jaltatia.ecobici.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

/**
 * Only params[0] of each execute call is read, and the raw ArrayList result is read back in
 * onPostExecute with each element cast to LatLng.
 */
public class GetDirectionsAsyncTask extends AsyncTask<Map<String, String>, Object, ArrayList> {
  // Creating keys for parameter map
  private static final String USER_CURRENT_LAT = "user_current_lat";
  /**
   * Keys expected in the parameter map; the four coordinate values must parse with Double.valueOf,
   * while the mode value is passed through as text.
   */
  private static final String USER_CURRENT_LONG = "user_current_long";
  private static final String DESTINATION_LAT = "destination_lat";
  private static final String DESTINATION_LONG = "destination_long";
  private static final String DIRECTIONS_MODE = "directions_mode";
  // Store fragment from where this class is called

  private Fragment mFragment;
  private GoogleMap mMap;
  private ProgressDialog progressDialog;
  private Exception exception;

  /**
   * The fragment and map are held strongly and the context weakly; the fragment supplies the
   * activity for the progress dialog, the context supplies strings.
   */
  public GetDirectionsAsyncTask(Fragment fragment, GoogleMap map, Context context) {
    this.mFragment = fragment;
    this.mMap = map;
    this.setmContextRef(new WeakReference<>(context));
  }

  /**
   * The dialog is built on the fragment's activity, so the fragment must be attached to an
   * activity when execute is called.
   */
  public void onPreExecute() {
    // Displays progress dialog
    progressDialog = new ProgressDialog(mFragment.getActivity());
    progressDialog.setMessage(getmContextRef().get().getResources().getString(R.string
      .calculating_directions));
    progressDialog.show();
  }

  public void onPostExecute(ArrayList result) {
    progressDialog.dismiss();
    if (exception == null) {
      // The polyline is 15 pixels wide.
      PolylineOptions rectLine = new PolylineOptions().width(15).color(Color.BLUE);
      // Points are added in list order, so the drawn line joins them in the order getDirection
      // returned them.
      for (int i = 0; i < result.size(); i++) {
        rectLine.add((LatLng) result.get(i));
      }
      // Adding route on the map
      mMap.addPolyline(rectLine);

      mMap.addPolyline(rectLine);
    } else {
      processException();
    }
  }

  @Override
  protected ArrayList doInBackground(Map<String, String>... params) {
    // Parameters of the request
    Map<String, String> mapData = params[0];
    // Any failure in this block, such as a missing key (Double.valueOf(null) throws) or text like
    // "abc" for a coordinate, is caught and recorded instead of ending the worker thread.
    try {

      // Obtaining user's current location
      LatLng user_current_location = new LatLng(Double.valueOf(mapData.get(USER_CURRENT_LAT)),
        Double.valueOf(mapData.get(USER_CURRENT_LONG)));

      // Obtaining chosen destination
      LatLng destination = new LatLng(Double.valueOf(mapData.get(DESTINATION_LAT)), Double
        .valueOf(mapData.get((DESTINATION_LONG))));

      // The document built by getDocument from both points, the mode and the key is passed to
      // getDirection, whose list becomes the task result.
      GMapV2Direction md = new GMapV2Direction();
      //getting api key
      String GoogleMapsAPIKey = getmContextRef().get().getString(R.string.gm_api_key);

      // Getting the route points from the Google Directions API
      return md.getDirection(md.getDocument(user_current_location, destination,
        mapData.get(DIRECTIONS_MODE), GoogleMapsAPIKey));
    } catch (Exception e) {
      // Recorded for onPostExecute, which checks it before touching the null result; AsyncTask
      // makes values set in doInBackground visible there.
      exception = e;
      return null;
    }
  }

  /**
   * Uses the context given at construction, so it also works once the fragment has left.
   */
  private void processException() {
    Toast.makeText(getmContextRef().get(),
                   getmContextRef().get().getString(R.string.error_when_retrieving_data),
                   Toast.LENGTH_LONG).show();
  }

  public WeakReference<Context> getmContextRef() {
    return mContextRef;
  }

  public void setmContextRef(WeakReference<Context> mContextRef) {
    this.mContextRef = mContextRef;
  }

  /**
   * Weak, so this task does not by itself keep the context alive while the background work runs.
   */
  private WeakReference<Context> mContextRef;

}
