/*
 * Binds favourite routes to rows showing name, formatted time, date from the timestamp, distance
 * in metric or imperial units per the user setting, and a favourite toggle. Tapping the heart runs
 * modifyFavorite, which flips the route's flag, updates RealmDBRoutes by route id and posts a
 * RouteFavoriteEvent so the favourites panel reloads.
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

import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.events.RouteFavoriteEvent;
import com.jaltatia.ecobici.modelrealm.RouteRealm;
import com.jaltatia.ecobici.realmdb.RealmDBRoutes;
import com.jaltatia.ecobici.util.BusProvider;
import com.jaltatia.ecobici.util.MixUtils;
import com.jaltatia.ecobici.util.SettingsPreferences;

import java.util.List;

/**
 * Class to Implement Route Favorites Fragment Adapter
 */
public class FavoriteRouteArrayAdapter extends ArrayAdapter<RouteRealm> {
	
	private Context context;
	
	/**
	 * Constructor
	 * @param context
	 * @param textViewResourceId
	 * @param routeFavorite
	 */
	public FavoriteRouteArrayAdapter(Context context, int textViewResourceId,
			List<RouteRealm> routeFavorite) {
		super(context, textViewResourceId, routeFavorite);
		this.context = context;
	}
	
	/**
	 *  Overwrite
	 */
	@Override  
	public View getView(int position, View convertView, ViewGroup parent){
		
		final RouteRealm currentRoute = getItem(position);
		ViewHolder viewHolder;
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        if (convertView == null) {
            // Always inflates route_favorite_row; the resource id given to the constructor is not
            // used here.
            convertView = inflater.inflate(R.layout.route_favorite_row, null);
            viewHolder = new ViewHolder();        
            
			viewHolder.txtFavoriteName = convertView.findViewById(R.id.favorite_name);
			viewHolder.txtDistance = convertView.findViewById(R.id.distance);
			viewHolder.txtTime = convertView.findViewById(R.id.time);
			viewHolder.favorite = convertView.findViewById(R.id.fav_route);
			viewHolder.txtDate = convertView.findViewById(R.id.date);
     
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
		
        viewHolder.txtFavoriteName.setText(currentRoute.getFavoriteName());        
        viewHolder.txtTime.setText(MixUtils.formatTimeRow(currentRoute.getTime()));
      
        String strDate = MixUtils.getDate(currentRoute.getTimeStamp(), context);
        viewHolder.txtDate.setText(strDate);
        
        String units = SettingsPreferences.getDistanceUnits(context);          
        
        // Only the setting "METERS" gives metric; any other value goes through the imperial
        // formatter, which also needs the resources.
        if (units.equals("METERS"))
        	viewHolder.txtDistance.setText(MixUtils.formatDist(currentRoute.getDistance()));
        else
        	viewHolder.txtDistance.setText(MixUtils.formatDistImperial(currentRoute.getDistance(),context.getResources()));
               
        // Only the value 1 means favourite; anything else shows the empty heart.
        if (currentRoute.getFavorite() == 1)
        	viewHolder.favorite.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_favorite_on));
		else
			viewHolder.favorite.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_favorite));
        
        // Rebound on every call so the captured route matches this position on recycled rows.
        viewHolder.favorite.setOnClickListener(new View.OnClickListener() {      	
			@Override
			public void onClick(View v) {
				modifyFavorite(v,currentRoute);
			}
		});
        
        return convertView;
	}
	
	/**
	 * Modify Favorite
	 * @param view View that triggered the action
	 * @param route Current Route
	 */
	@SuppressWarnings("static-access")
	void modifyFavorite(View view, RouteRealm route) {

		try {
			
			ImageView icon = view.findViewById(R.id.fav_route);
			RealmDBRoutes rDBRoutes = new RealmDBRoutes(this.getContext());
			
			// Removal needs only the id, while adding also stores the route's favourite name.
			if (route.getFavorite() == 1){ //Remove from Favorite
				
				route.setFavorite(0);
				icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_favorite));
								
				rDBRoutes.deleteFavorite(route.getId());
				
				
			} else { //Add to Favorite
				
				route.setFavorite(1);
				icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_favorite_on));
				
				rDBRoutes.addFavorite(route.getId(),route.getFavoriteName());
				
			}
			
			// Refresh Route Favorites panel
			BusProvider.getInstance().register(this);
			// Posted for both add and remove; the adapter's own list is not changed here, so the
			// row updates only when a subscriber reloads.
			BusProvider.getInstance().post(new RouteFavoriteEvent());
			
		} catch (Exception e) {
			// Errors are logged only; the flag and icon may already be flipped.
			Log.e("Modify Route Favorite", "Unable to modify Favorite: "+e);
		}
	}
	 
	
	/**
	 * ViewHolder
	 */
	public static class ViewHolder {
		public TextView txtFavoriteName;
		public TextView txtDistance;
		public TextView txtTime;
		public ImageView favorite;
		public TextView txtDate;
	}
}
