/*
 * Binds StationRealm items to list rows showing name, bike and slot counts, distance, a
 * colour-coded station icon and a favourite toggle. getView reuses recycled rows through a
 * ViewHolder kept as the row tag, then calls selectImageList, where imageFilter decides whether
 * bikes or slots drive the icon colour. Tapping the favourite icon runs modifyFavorite, which
 * flips the station's flag and its Realm record. It also removes the row when the hosting stations
 * fragment shows favourites, and posts a StationsFlagEvent so that panel reloads. modifyFavorite
 * needs the adapter's context to be a MainActivity.
 */
package com.jaltatia.ecobici.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.jaltatia.ecobici.MainActivity;
import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.events.StationsFlagEvent;
import com.jaltatia.ecobici.fragment.CustomFragmentPager;
import com.jaltatia.ecobici.fragment.StationFragmentMain;
import com.jaltatia.ecobici.modelrealm.StationRealm;
import com.jaltatia.ecobici.realmdb.RealmDBStations;
import com.jaltatia.ecobici.util.BusProvider;
import com.jaltatia.ecobici.util.MixUtils;

import java.util.ArrayList;

/**
 * Class to Implement ListView with Stations on Maps Fragments <br>
 * 
 */
public class AdapterListStation extends ArrayAdapter<StationRealm> {

	/**
	 * The list given to the ArrayAdapter superclass; modifyFavorite removes from it and then calls
	 * notifyDataSetChanged so the removal shows.
	 */
	protected ArrayList<StationRealm> objects;
	Context context;
	/**
	 * Chooses the count behind the icon colour: BIKES (0) or SLOTS (1); with any other value
	 * selectImageList sets no colour icon.
	 */
	public Integer imageFilter;
	protected int viewResourceId = 0;
	/**
	 * Status value of a closed station, which gets the black icon whatever its counts.
	 */
	public final String CLOSED="CLS";
	protected final Integer BIKES=0;
	protected final Integer SLOTS=1;
	
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param viewResourceId
	 * @param objects
	 * @param imageFilter
	 */
	public AdapterListStation(Context context, int viewResourceId,
			ArrayList<StationRealm> objects, Integer imageFilter) {
		super(context, viewResourceId, objects);
		this.objects = objects;
		this.context = context;
		this.imageFilter = imageFilter;
		this.viewResourceId = viewResourceId;
	}

	public ArrayList<StationRealm> getObjects() {
		return objects;
	}

	public void setObjects(ArrayList<StationRealm> objects) {
		this.objects = objects;
	}
	
	/**
	 * View Holder
	 */
	protected class ViewHolder {
		ImageView listImage;
		TextView txtMenuName;
		TextView txtBikes;
		TextView txtSlots;
		TextView txtDistanceTo;
		ImageView favorite;
	}
	
	//Overwrite
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
        // Reads from the ArrayAdapter's own list, so position follows what the superclass holds.
        final StationRealm currentStation = getItem(position);
        ViewHolder holder = null;
        
        LayoutInflater mInflater = (LayoutInflater)
        		this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Inflates and looks up child views only for a new row; recycled rows bring their cached
        // holder instead.
        if (convertView == null) {
            convertView = mInflater.inflate(this.viewResourceId, null);
            
            holder = new ViewHolder();		               
            holder.txtMenuName = convertView.findViewById(R.id.station_name);
            holder.listImage = convertView.findViewById(R.id.list_image);
            holder.txtBikes = convertView.findViewById(R.id.list_bike);
            holder.txtSlots = convertView.findViewById(R.id.list_slot);
            holder.txtDistanceTo= convertView.findViewById(R.id.list_distance_to);
            holder.favorite = convertView.findViewById(R.id.list_favorite);
            
            convertView.setTag(holder);
            
        } else {
            // Every text and icon below is rewritten, so a recycled row shows nothing from the
            // station it held before.
            holder = (ViewHolder)convertView.getTag();
        }
        
        String stationName = MixUtils.capitalize(currentStation.getName().toLowerCase());
        
        holder.txtMenuName.setText(stationName);
        holder.txtBikes.setText(String.valueOf(currentStation.getBikes()));
        holder.txtSlots.setText(String.valueOf(currentStation.getSlots()));
        holder.txtDistanceTo.setText(MixUtils.formatDist(currentStation.getDistanceTo()));
        
        // Only the value 1 means favourite; any other value shows the empty heart.
        if (currentStation.getFavorite() == 1)
        	holder.favorite.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_favorite_on));
		else
			holder.favorite.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_favorite));
        
		selectImageList(holder, currentStation);
        
        // The listener is replaced on each bind so it captures the station now at this position,
        // not the one the recycled row showed earlier.
        holder.favorite.setOnClickListener(new View.OnClickListener() {
        	
         @Override
         public void onClick(View v) { 

        	 modifyFavorite(v,currentStation);
          }
        });
        
        return convertView;
    }
		
	/**
	 * Select Marker Icon based on Current Station
	 * @param holder View Holder 
	 * @param currentStation Current Station
	 */
	protected void selectImageList(ViewHolder holder, StationRealm currentStation){
		
		// Only BIKE stations with a non-null status reach the colour choice; other stations leave
		// listImage as it was.
		if (currentStation.getStationType().equals("BIKE") && currentStation.getStatus() != null){

    		if (currentStation.getStatus().equals(CLOSED))
    			holder.listImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.station_black));
    		else {
    		
    			if (imageFilter == BIKES) {
    				
    				// More than 4 gives green, exactly 0 gives red, 1 to 4 gives orange; for
    				// example 3 bikes is orange and 5 is green.
    				if (currentStation.getBikes() > 4)
    					holder.listImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.station_green));
    				else if (currentStation.getBikes() == 0)
    					holder.listImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.station_red));
    				else if (currentStation.getBikes() < 5)
    					holder.listImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.station_orange));
    			
    			} else if (imageFilter == SLOTS){
    				
    				// Same thresholds applied to free slots, e.g. 0 slots is red.
    				if (currentStation.getSlots() > 4)
    					holder.listImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.station_green));
    				else if (currentStation.getSlots() == 0)
    					holder.listImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.station_red));
    				else if (currentStation.getSlots() < 5)
    					holder.listImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.station_orange));
    			}

    		}
    	}
		
	}
	
	/**
	 * Modify Favorite
	 * @param view View that triggered the action
	 * @param station Current Selected Station
	 */
	public void modifyFavorite(View view, StationRealm station) {
		
		// The cast runs outside the try below, so a context that is not a MainActivity is not
		// caught there.
		FragmentManager fragmentManager = ((MainActivity)getContext()).getSupportFragmentManager();
		
		StationFragmentMain stationsMainFragment=null;
		
		// The stations fragment is found either inside a CustomFragmentPager at stations_viewpager
		// or directly in the container; otherwise it stays null and only the icon and database
		// change.
		if(fragmentManager.findFragmentById(R.id.container) != null && 
				(fragmentManager.findFragmentById(R.id.container) instanceof CustomFragmentPager) ){
			
			stationsMainFragment =(StationFragmentMain) fragmentManager.findFragmentById(R.id.container).
				getChildFragmentManager().findFragmentById(R.id.stations_viewpager);
			
		} else if (fragmentManager.findFragmentById(R.id.container) != null && 
				(fragmentManager.findFragmentById(R.id.container) instanceof StationFragmentMain) )
			stationsMainFragment =(StationFragmentMain) fragmentManager.findFragmentById(R.id.container);
		
		try {
			
			// view is the tapped heart, and findViewById on a view matches the view itself when
			// the id is its own.
			ImageView icon = view.findViewById(R.id.list_favorite);
			RealmDBStations rDBStations = new RealmDBStations(this.getContext());
			
			if (station.getFavorite() == 1){ //Remove from Favorite
				
				station.setFavorite(0);
				icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_favorite));
				rDBStations.deleteFavorite(station);
				
				//Remove from fragment flag
				if (stationsMainFragment != null && 
						("favorites".equals(stationsMainFragment.getFlag())) ){						
					// Unfavouriting while the favourites list is shown drops the row at once
					// instead of waiting for a reload.
					this.getObjects().remove(station);
					this.notifyDataSetChanged();
				}
				
			} else { //Add to Favorite
				
				station.setFavorite(1);
				icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_favorite_on));
				rDBStations.addFavorite(station);
				
			}
			
			// Refresh Favorites panel
			if (stationsMainFragment != null && stationsMainFragment.getFlag() != null){
				// Posts whatever flag the fragment currently has, whether the station was added or
				// removed.
				BusProvider.getInstance().post(
						new StationsFlagEvent(stationsMainFragment.getFlag()));				
			}
			
		} catch (Exception e) {
			// Any failure is only logged; the station's flag and icon may already have been
			// changed before it.
			Log.e("Modify Favorite", "Unable to modify Favorite: "+e);
		}
		
	}

	public Integer getImageFilter() {
		return imageFilter;
	}

	public void setImageFilter(Integer imageFilter) {
		this.imageFilter = imageFilter;
	}
	
}
