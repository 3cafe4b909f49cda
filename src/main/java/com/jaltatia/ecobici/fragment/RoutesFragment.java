/*
 * Shows the user's stored routes in a list with summary totals. The user can filter the list by
 * week, month or all, open a route on a map, delete a route or switch to favorites. Filtering and
 * deletion both go through loadRoutes, which hands a TaskLoadRoute the shared routes list, its
 * adapter, the summary TextViews and the spinner. The list and adapter are built in
 * onActivityCreated, after onCreateView has inflated the layout those views come from. Deleting
 * goes through the nested DeleteRouteDialog, which finds this fragment again in the activity's
 * container and calls deleteRoute with the remembered row.
 */
package com.jaltatia.ecobici.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import com.jaltatia.ecobici.MainActivity;
import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.adapter.RouteArrayAdapter;
import com.jaltatia.ecobici.modelrealm.RouteRealm;
import com.jaltatia.ecobici.realmdb.RealmDBRoutes;
import com.jaltatia.ecobici.task.TaskLoadRoute;
import com.jaltatia.ecobici.util.ConstantsMain;

import java.util.ArrayList;
import java.util.List;

public class RoutesFragment extends ListFragment{

	private ListView listView;
	private TextView txtTotalDistance;
	private TextView txtTotalRoutes;
	private TextView txtTotalCalories;
	private TextView txtTotalTime;
	private TextView txtTotalCOSaved;
	private TextView noReg;
	/**
	 * Backing list of the adapter; row positions from the list view index straight into it, and
	 * notifyNewFavorite edits its items in place.
	 */
	private List<RouteRealm> routes;
	private RouteArrayAdapter routeAdapter;
	private RelativeLayout mRelativeLayout;

	private ProgressBar spinner;
	private static final String QUERY_TYPE = " a LEFT JOIN ";
	/**
	 * Filter chosen by the last tapped tab, reused by deleteRoute to reload after a delete. It
	 * starts as the week filter, while the first load in onActivityCreated uses all routes.
	 */
	private int currentFilter = ConstantsMain.TOTAL_ROUTES_WEEK;
	
	public RoutesFragment(){}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The title is set each time the view is created, so coming back from the map, which sets
		// the route detail title, restores the list title.
		getActivity().setTitle(getResources().getString(R.string.routesList));
		mRelativeLayout = (RelativeLayout) inflater.inflate(R.layout.route_list, container, false);
		listView = mRelativeLayout.findViewById( android.R.id.list);
		// On first creation routeAdapter is still null here; onActivityCreated builds it later and
		// installs it with setListAdapter.
		listView.setAdapter(routeAdapter);
		spinner = mRelativeLayout.findViewById(R.id.progressBar);
		spinner.setVisibility(View.VISIBLE);
		
		final TextView weekRoutes = mRelativeLayout.findViewById(R.id.week_routes);
		final TextView monthRoutes = mRelativeLayout.findViewById(R.id.month_routes);
		final TextView allRoutes = mRelativeLayout.findViewById(R.id.all_routes);
		
		// Each tab reloads with its own filter and records it for later refreshes. The tapped tab
		// gets the underline drawable and the other two get the plain tab colour.
		weekRoutes.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				loadRoutes(ConstantsMain.TOTAL_ROUTES_WEEK);
				currentFilter = ConstantsMain.TOTAL_ROUTES_WEEK;
				weekRoutes.setBackground(getActivity().getResources().getDrawable(R.drawable.route_marker_bottom));
				monthRoutes.setBackground(getActivity().getResources().getDrawable(R.color.tab_stations_background));
				allRoutes.setBackground(getActivity().getResources().getDrawable(R.color.tab_stations_background));
			}
			
		});
		
		monthRoutes.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				loadRoutes(ConstantsMain.TOTAL_ROUTES_MONTH);
				currentFilter = ConstantsMain.TOTAL_ROUTES_MONTH;
				weekRoutes.setBackground(getActivity().getResources().getDrawable(R.color.tab_stations_background));
				monthRoutes.setBackground(getActivity().getResources().getDrawable(R.drawable.route_marker_bottom));
				allRoutes.setBackground(getActivity().getResources().getDrawable(R.color.tab_stations_background));
			}
			
		});
		
		allRoutes.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				loadRoutes(ConstantsMain.TOTAL_ROUTES_ALL);
				currentFilter = ConstantsMain.TOTAL_ROUTES_ALL;
				weekRoutes.setBackground(getActivity().getResources().getDrawable(R.color.tab_stations_background));
				monthRoutes.setBackground(getActivity().getResources().getDrawable(R.color.tab_stations_background));
				allRoutes.setBackground(getActivity().getResources().getDrawable(R.drawable.route_marker_bottom));
			}
			
		});

		// A long press opens the delete confirmation; returning true consumes the event, so the
		// normal item click does not also open the map.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id){
				deleteRouteDialog(position);
				return true;
			}
		});
		return mRelativeLayout;
	}

	private void loadRoute(final TextView weekRoutes,
			final TextView monthRoutes, final TextView allRoutes, int i) {
		loadRoutes(i);
		currentFilter = ConstantsMain.TOTAL_ROUTES_ALL;
		weekRoutes.setBackground(getActivity().getResources().getDrawable(R.color.tab_stations_background));
		monthRoutes.setBackground(getActivity().getResources().getDrawable(R.color.tab_stations_background));
		allRoutes.setBackground(getActivity().getResources().getDrawable(R.drawable.route_marker_bottom));
	}
	
	private void deleteRouteDialog(int pos){
		    // DeleteRouteDialog is a framework DialogFragment, so it is shown through the
		    // activity's framework fragment manager rather than the support one that holds this
		    // fragment.
		    DialogFragment newFragment = DeleteRouteDialog.newInstance(pos);
		    newFragment.show(getActivity().getFragmentManager(), "delete route dialog");
	}
	
	public static class DeleteRouteDialog extends DialogFragment {
		
		/**
		 * Static, so newInstance sets it for every instance. It is kept in the saved state, so a
		 * dialog restored after the process was recreated deletes the chosen route.
		 */
		private static int position;
		
		public static DeleteRouteDialog newInstance(int pos) {
			position = pos;
			return new DeleteRouteDialog();
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Only a recreated dialog has saved state; a fresh one keeps the value newInstance
			// set.
			if (savedInstanceState != null) {
				position = savedInstanceState.getInt("position");
			}
		}
		
		@Override
		public void onSaveInstanceState(Bundle savedInstanceState) {
			super.onSaveInstanceState(savedInstanceState);
			savedInstanceState.putInt("position", position);
		}
		
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        
	        builder.setTitle(getActivity().getResources().getString(R.string.delete_route_label))
             .setMessage(getActivity().getResources().getString(R.string.delete_route_question))
             .setIcon(getActivity().getResources().getDrawable(R.drawable.appicon))
             .setPositiveButton(getActivity().getResources().getString(R.string.ok), 
            		new DialogInterface.OnClickListener() {
		            // The dialog holds no reference to the list, so it looks up whatever fragment
		            // is currently in the container; if another screen is showing there, nothing
		            // is deleted.
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	Activity activity = getActivity();
		        		if (activity instanceof MainActivity){
		        			MainActivity mainActivity = (MainActivity) activity;
		        			FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
		        			Fragment currentFragment = fragmentManager.findFragmentById(R.id.container);
		    			    if (currentFragment != null && currentFragment instanceof RoutesFragment){
		    					RoutesFragment fragment = (RoutesFragment) currentFragment;
		    					fragment.deleteRoute(position);
		    				}
		        		}
		            }
		        }
	        ).setNegativeButton(getActivity().getResources().getString(R.string.cancel), null);
	        return builder.create();
	    }
	}
	
	/**
	 * Runs the delete on a new thread. The id and date are read from routes at the given position
	 * before the database delete. The list is then reloaded with the current filter, so the
	 * removed row disappears.
	 */
	public void deleteRoute(final int position){
		Thread thread = new Thread(new Runnable() {
		      @Override
		      public void run() {
		    	Integer id = routes.get(position).getId();
		  		RealmDBRoutes helper = new RealmDBRoutes(getActivity());
		  		helper.deleteRoute(id, routes.get(position).getDate());
		  		loadRoutes(currentFilter); //refresh List
		    }
		  });
		  
		thread.start();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    // Tell the framework that this fragment has a menu action bar.
	    setHasOptionsMenu(true);
	}
	
	/**
	 * Every reload creates a new TaskLoadRoute; defIndex is one of the ConstantsMain TOTAL_ROUTES
	 * values.
	 */
	private void loadRoutes(int defIndex){
		TaskLoadRoute task = new TaskLoadRoute(getActivity(), txtTotalDistance, txtTotalRoutes, txtTotalCalories, 
				txtTotalTime, txtTotalCOSaved, defIndex, routes, routeAdapter, noReg, RoutesFragment.this, spinner);
		task.execute();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		// routes and routeAdapter are created here, so each activity creation gets a fresh empty
		// list wrapped by a new adapter.
		routes = new ArrayList<>();
		routeAdapter = new RouteArrayAdapter(getActivity(), android.R.id.list,
				routes);
		routeAdapter.notifyDataSetChanged();
		
		setListAdapter(routeAdapter);
		
		// The summary views must be found before loadRoutes, because the task receives these
		// references directly.
		txtTotalDistance = mRelativeLayout.findViewById(R.id.total_distance);
		txtTotalRoutes = mRelativeLayout.findViewById(R.id.total_routes);
		txtTotalCalories = mRelativeLayout.findViewById(R.id.total_calories);
		txtTotalTime = mRelativeLayout.findViewById(R.id.total_time);
		txtTotalCOSaved = mRelativeLayout.findViewById(R.id.co_saved);
		noReg = mRelativeLayout.findViewById(R.id.no_reg);
		loadRoutes(ConstantsMain.TOTAL_ROUTES_ALL); //1 - all routes - ; 2 - last week ; 3 last month
	}
	
	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
		super.onListItemClick(list, view, position, id);
		// The id is taken from routes rather than the adapter, so this relies on list positions
		// matching the order of the routes list.
		loadRouteMap(routes.get(position).getId());
	}
	

	@Override
	public void onDestroy() {
		if(listView!=null)
		listView.invalidateViews(); 
		super.onDestroy();
	}
	
	/**
	 * Passes the id as a string argument under route_id and adds the transaction to the back
	 * stack, so Back returns to this list. Any failure is logged, and the list stays on screen.
	 */
	public void loadRouteMap(Integer routeId) {
		try {
			Fragment fragment = new RouteMapFragment();
			Bundle args = new Bundle();
			args.putString("route_id", String.valueOf(routeId));
			fragment.setArguments(args);
			getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null)
					.replace(R.id.container, fragment).commit();
			getActivity().setTitle(getResources().getString(R.string.route_detail));

		}catch(Exception e){
			Log.e("Loading Route Map", "Unable to create Map: " + e);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.routes_list, menu);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu){
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.show_favorites:
			loadFavoriteRoutes();
			return true; // consume the click handling it now
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	private void loadFavoriteRoutes(){
		Fragment fragment = new FavoriteRoutesFragment();
		// Unlike the map, this replacement is not added to the back stack, so Back does not undo
		// it.
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	public RouteArrayAdapter getRouteAdapter() {
		return routeAdapter;
	}

	public void setRouteAdapter(RouteArrayAdapter routeAdapter) {
		this.routeAdapter = routeAdapter;
	}

	public List<RouteRealm> getRoutes() {
		return routes;
	}

	public void setRoutes(List<RouteRealm> routes) {
		this.routes = routes;
	}
	
	/**
	 * The update is posted to the UI thread before it touches the list. It marks only the first
	 * route whose id matches, then redraws the rows; with no match it only redraws. For example,
	 * routeID 7 with rows of ids 3, 7 and 9 updates the second row.
	 */
	public void notifyNewFavorite(final int routeID, final String name){
		getActivity().runOnUiThread(new Runnable(){

			@Override
			public void run() {
				for (int i = 0; i<routes.size(); i++){
					if (routes.get(i).getId() == routeID){
						routes.get(i).setFavorite(1);
						routes.get(i).setFavoriteName(name);
						break;
					}
				}
				listView.invalidateViews();
			}
			
		});
	}
}
