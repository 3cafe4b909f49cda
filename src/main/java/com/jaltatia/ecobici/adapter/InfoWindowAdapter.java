/*
 * Supplies Google Maps marker info contents while the map keeps its default frame. A single view
 * inflated in the constructor is refilled for each marker. The snippet is read as "bikes|slots",
 * and distance is measured from the position fixed at construction.
 */
package com.jaltatia.ecobici.adapter;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.util.MixUtils;

/**
 * Custom InfoWindowAdapter to display station info contents on map markers
 */
@Deprecated
public class InfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	private final String TAG = "InfoWindowAdapter";
	private Context context;
	/**
	 * Inflated once; each getInfoContents call overwrites the same views and returns this
	 * instance.
	 */
	private final View myContentsView;
	private LatLng currentPosition;

	/**
	 * Constructor
	 * @param context
	 * @param currentPosition
	 */
	public InfoWindowAdapter(Context context, LatLng currentPosition) {
		
		this.context = context;
		this.currentPosition=currentPosition;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		myContentsView = inflater.inflate(
				R.layout.custom_map_info_contents, null);
	}

	@Override
	public View getInfoContents(Marker marker) {
		Log.d(TAG,"getInfoContents");

		try {

			TextView title = myContentsView.findViewById(R.id.tooltip_title);
			TextView bikesTV = myContentsView.findViewById(R.id.bikes_number);
			TextView slotsTV = myContentsView.findViewById(R.id.slots_number);
			TextView distanceTo = myContentsView.findViewById(R.id.distace_to);
			RelativeLayout head = myContentsView.findViewById(R.id.head);
			ImageView bikes = myContentsView.findViewById(R.id.bikes);
			ImageView slots = myContentsView.findViewById(R.id.slots);

			String bikesS = "";
			String slotsS = "";

			// Snippet holds "bikes|slots"
			if(marker.getSnippet() != null) {

				// Splits at the first "|", e.g. "7|0" gives bikes "7" and slots "0", so the bikes
				// icon is on and the slots icon off; with no "|" indexOf is -1, substring throws,
				// and the catch returns the view partly filled.
				bikesS = marker.getSnippet().substring(0,marker.getSnippet().indexOf("|"));
				slotsS = marker.getSnippet().substring(marker.getSnippet().indexOf("|")+1,
						marker.getSnippet().length());

				// The counts header appears only for markers with a snippet.
				head.setVisibility(View.VISIBLE);
				bikesTV.setText(bikesS);
				slotsTV.setText(slotsS);

				if (!"0".equals(bikesS))
					bikes.setImageResource(R.drawable.tooltip_bikes_on);
				else
					bikes.setImageResource(R.drawable.tooltip_bikes);

				if (!"0".equals(slotsS))
					slots.setImageResource(R.drawable.tooltip_slots_on);
				else
					slots.setImageResource(R.drawable.tooltip_slots);

			} else
				head.setVisibility(View.GONE);

			title.setText(MixUtils.capitalize(marker.getTitle().toLowerCase()));
			// Without a current position the distance text is left empty.
			distanceTo.setText(currentPosition!=null?MixUtils.formatDist(calculateDistance(marker.getPosition(), currentPosition)):"");

		} catch (Exception e) {
			Log.e(TAG, "Error getting Marker infocontenents");
		}

		return myContentsView;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		Log.d(TAG,"getInfoWindow");		
		// Returning null makes the map use its default window frame and ask getInfoContents for
		// the inside.
		return null;
	}
	 
	/**
	 * Method to Calculate the Distance between two points using default Location method 
	 * @param markerPosition target for distance
	 * @param currentPosition current position for distance
	 * @return float with the distance between the both parameters 
	 */
	protected float calculateDistance(LatLng markerPosition,LatLng currentPosition){
		Log.d(TAG,"calculateDistance");
		// distanceBetween writes the distance in metres to results[0]; a one-element array
		// receives no bearings.
		float[] results = new float[1];
			try {
				
				Location.distanceBetween(currentPosition.latitude, currentPosition.longitude, 
						markerPosition.latitude, markerPosition.longitude, results);
		
			} catch (Exception e) {
				Log.d(TAG,"Error calculateDistance on Marker");
				// A failure is reported as a distance of 0.
				return 0;
			}
				
		return results[0];		
	}
	
}
