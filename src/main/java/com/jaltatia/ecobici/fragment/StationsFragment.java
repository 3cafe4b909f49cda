/*
 * Station list screen that switches between all stations and favorite stations from the options
 * menu. The chosen set is reloaded from RealmDBStations, and the inherited search runs again with
 * the current query. The inherited spinner is hidden whenever the view is recreated from saved
 * state, or created a second time on the same instance.
 */
package com.jaltatia.ecobici.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.realmdb.RealmDBStations;

public class StationsFragment extends StationFragmentMain {
	
	@SuppressWarnings("unused")
	private static final String TAG = StationsFragment.class.getSimpleName();
	private Menu menu;
	/**
	 * Set on the first view creation; any later view creation of this instance hides the spinner
	 * at once.
	 */
	private boolean alreadyLoaded = false;
	
	public StationsFragment(){
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if ((savedInstanceState  != null) || alreadyLoaded){
			spinner.setVisibility(View.GONE);
		}else{
			alreadyLoaded = true;
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Kept so that onOptionsItemSelected can show and hide items; menu clicks arrive only
		// after this has run.
		this.menu = menu;
		inflater.inflate(R.menu.stations_list, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.show_favorites:
			super.flag = "favorites";
			getActivity().setTitle(getResources().getString(R.string.favourite_stations));
			super.oiginalStations = new RealmDBStations(getActivity()).findFavorites();
			searchStations(super.oiginalStations,super.query);
			// Only the option for the other list stays visible, so the menu always offers the way
			// back.
			menu.findItem(R.id.show_stations).setVisible(true);
			menu.findItem(R.id.show_favorites).setVisible(false);
			return true; // consume the click handling it now
		case R.id.show_stations:
			getActivity().setTitle(getResources().getString(R.string.stations));
			super.flag = "all";
			super.oiginalStations = new RealmDBStations(getActivity()).getAllStations();
			searchStations(super.oiginalStations,super.query);
			menu.findItem(R.id.show_stations).setVisible(false);
			menu.findItem(R.id.show_favorites).setVisible(true);
			return true; // consume the click handling it now
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
}
