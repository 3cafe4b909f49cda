/*
 * Binds recorded rides to list rows and lets the user mark a ride as a favorite. getView picks one
 * of two row layouts by bike type. It fills in distance, time and speeds in metric or imperial
 * units from the saved preference, and wires the heart icon to modifyFavorite. Unmarking updates
 * the route and deletes the favorite through RealmDBRoutes directly. Marking opens FavoriteDialog,
 * whose OK button stores the typed name through RealmDBRoutes on a background thread and passes it
 * to RoutesFragment when that fragment is in the main container. The dialog keeps its state in
 * static fields that every instance shares.
 */
package com.jaltatia.ecobici.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaltatia.ecobici.MainActivity;
import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.fragment.RoutesFragment;
import com.jaltatia.ecobici.modelrealm.RouteRealm;
import com.jaltatia.ecobici.realmdb.RealmDBRoutes;
import com.jaltatia.ecobici.util.MixUtils;
import com.jaltatia.ecobici.util.SettingsPreferences;
import com.jaltatia.ecobici.util.UtilsMain;

import java.util.List;

public class RouteArrayAdapter extends ArrayAdapter<RouteRealm> {
	Activity context;
	List<RouteRealm> routes;
	private String saparatorDate = "";
	private String saparatorCurrentDate = "";

	public RouteArrayAdapter(Activity context, int resourceId,
			List<RouteRealm> routes) {
		super(context, resourceId, routes);
		this.context = context;
		this.routes = routes;
	}

	/**
	 * Holds a row's views, looked up once per inflate and stored as the view's tag. txtCalories
	 * and txtCOSaved stay null for electric rows, and getView uses that null to tell which layout
	 * a recycled view was built from.
	 */
	public static class ViewHolder {
		public TextView txtDistance;
		public TextView txtSpeedMax;
		public TextView txtSpeedAv;
		public TextView txtTime;
		public ImageView favorite;
		public LinearLayout headerLayout;
		public TextView txtDay;
		public TextView txtDate;
		public TextView txtCalories;
		public TextView txtCOSaved;
	}

	private boolean isFavorite;
	private String favName;

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View view = null;
		final RouteRealm currentRoute = getItem(position);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder viewHolder;
		// The layout is picked when a view is inflated, so a recycled view is reused only when it
		// was built for the same kind of bike (only non-electric rows hold a calorie view).
		if (convertView == null || (((ViewHolder) convertView.getTag()).txtCalories == null)
				!= currentRoute.getBikeType().equals("electric")) {
			if(currentRoute.getBikeType().equals("electric")){
				view = inflater.inflate(R.layout.route_electric_bike_row, null);
			} else {
				view = inflater.inflate(R.layout.route_row, null);
			}
			viewHolder = new ViewHolder();
            viewHolder.txtDistance = view.findViewById(R.id.distance);
            viewHolder.txtTime = view.findViewById(R.id.time);
            viewHolder.txtSpeedAv = view.findViewById(R.id.speed_av);
            viewHolder.txtSpeedMax = view.findViewById(R.id.speed_max);
            
            viewHolder.favorite = view.findViewById(R.id.favorite_route);

			viewHolder.headerLayout = view.findViewById(R.id.LayoutHeader);
			viewHolder.txtDay = view.findViewById(R.id.txtDay);
			viewHolder.txtDate = view.findViewById(R.id.txtDate);
			if(!currentRoute.getBikeType().equals("electric")){
				viewHolder.txtCalories = view.findViewById(R.id.calories);
				viewHolder.txtCOSaved = view.findViewById(R.id.co_saved);
			}
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// A route whose header is 1 shows the date header above its row, and any other value hides
		// it. The hide branch is needed because a recycled view may still show the header of the
		// row it held before.
		if (currentRoute.getHeader()==1) {
			viewHolder.headerLayout.setVisibility(View.VISIBLE);
			viewHolder.txtDay.setText(MixUtils.getDate(currentRoute.getTimeStamp(), context));
			viewHolder.txtDate.setText(MixUtils.getDay(currentRoute.getTimeStamp(), context));
		} else {
			viewHolder.headerLayout.setVisibility(View.GONE);
		}
		
		String hrs = MixUtils.formatTimeRow(currentRoute.getTime());
		viewHolder.txtTime.setText(hrs);

		// The unit preference is read on every bind, so rows follow a settings change when they
		// are redrawn. Only the exact string "METERS" gives metric text, and any other returned
		// value falls to the imperial branch.
		if(SettingsPreferences.getDistanceUnits(context).equals(
				"METERS")){
			viewHolder.txtDistance.setText(MixUtils.formatDist(currentRoute
					.getDistance()));
			viewHolder.txtSpeedAv.setText(MixUtils.parseSpeedToKMH(currentRoute
					.getSpeedAv()));
			viewHolder.txtSpeedMax.setText(MixUtils
					.parseSpeedToKMH((currentRoute.getSpeedMax())));
			// Electric rows have no calorie or CO2 views (those holder fields are null), so these
			// texts are set only for other bikes.
			if(!currentRoute.getBikeType().equals("electric")){
				viewHolder.txtCalories.setText(MixUtils.getCaloriesString(currentRoute.getCalories()));
				viewHolder.txtCOSaved.setText(MixUtils.getCOSavedString(currentRoute.getCoSaved()));
			}
		} else {
			viewHolder.txtDistance.setText(MixUtils.formatDistImperial(
					currentRoute.getDistance(), context.getResources()));
			viewHolder.txtSpeedAv.setText(MixUtils
					.parseSpeedToMPH(currentRoute.getSpeedAv()));
			viewHolder.txtSpeedMax.setText(MixUtils.parseSpeedToMPH(currentRoute
					.getSpeedMax()));
			// Calories use the same text as in metric, and only the CO2 figure is converted to
			// imperial.
			if(!currentRoute.getBikeType().equals("electric")){
				viewHolder.txtCalories.setText(MixUtils.getCaloriesString(currentRoute.getCalories()));
				viewHolder.txtCOSaved.setText(MixUtils.formatCO2SavedToImperial(currentRoute.getCoSaved()));
			}
		}

		// Both icons are set explicitly so a recycled row never keeps the previous route's
		// favorite state.
		if (currentRoute.getFavorite() == 1)
			viewHolder.favorite.setImageDrawable(getContext().getResources()
					.getDrawable(R.drawable.ic_favorite_on));
		else
			viewHolder.favorite.setImageDrawable(getContext().getResources()
					.getDrawable(R.drawable.ic_favorite));

		// A new listener is attached on every bind so a click acts on the route now shown in this
		// row, not on the one the recycled view first held.
		viewHolder.favorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				modifyFavorite(v, currentRoute);
			}
		});
		return view;
	}

	/**
	 * v is the clicked heart icon itself, and findViewById on a view returns that view when its id
	 * matches, so favorite_route is the same ImageView. Any exception, including one from the
	 * database, is logged and swallowed, leaving the icon and route as far as they got.
	 */
	private void modifyFavorite(View v, RouteRealm route) {
		try {
			ImageView favorite_route = v
					.findViewById(R.id.favorite_route);
			RealmDBRoutes dbRoutes = new RealmDBRoutes(getContext());
			if (route.getFavorite() == 1) {// El usuario se esta quitando como
											// favorito la ruta
				route.setFavorite(0);
				favorite_route.setImageDrawable(getContext().getResources()
						.getDrawable(R.drawable.ic_favorite));
				dbRoutes.deleteFavorite(route.getId());
			} else {// Es ruta favorita
				// Adding goes through FavoriteDialog, which asks for a name; its OK handler writes
				// the favorite itself and notifies RoutesFragment.
				askIfFavorite(route);
				if (FavoriteDialog.isFavorite) {
					route.setFavorite(1);
					favorite_route.setImageDrawable(getContext().getResources()
							.getDrawable(R.drawable.ic_favorite_on));
					route.setFavoriteName(FavoriteDialog.favName);
					dbRoutes.addFavorite(route.getId(), route.getFavoriteName());
				}
			}
		} catch (Exception e) {
			Log.e("Modify Route Favorite", "Unable to modify Favorite: " + e);
		}
	}
    /**
     * Uses the Activity's platform FragmentManager because FavoriteDialog extends
     * android.app.DialogFragment, not the androidx class.
     */
    private void askIfFavorite(RouteRealm r){
    	FragmentManager fm = context.getFragmentManager();
        FavoriteDialog asknameDialog = FavoriteDialog.newInstance(r.getId());
        asknameDialog.show(fm,"name favorite");
    }

    /**
     * Asks for a name for a favorite route. Its state lives in static fields, so every instance
     * shares one value: newInstance sets routeID and clears isFavorite, onCreateDialog clears
     * favName, and the OK button sets both favName and isFavorite.
     */
    public static class FavoriteDialog extends DialogFragment {
        private static final String SAVE_FAVORITE_NAME = "SAVE_FAVORITE_NAME";
        private static EditText input;
        private static int routeID;
        private static boolean isFavorite; // this is for knowing if the user took action
        private static String favName = "";

        public static FavoriteDialog newInstance(int id) {
            FavoriteDialog frag = new FavoriteDialog();
            FavoriteDialog.routeID = id;
            FavoriteDialog.isFavorite = false;
            return frag;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        /**
         * Keeps the typed name across recreation, for example on rotation, so onCreateDialog can
         * refill the field. A null text is saved as an empty string, and nothing is saved if no
         * field has been created yet.
         */
        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            if (input != null) {
                outState.putString(SAVE_FAVORITE_NAME, input.getText() != null ? input.getText().toString() : "");
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // previousValue stays null on first creation, which leaves the new field empty.
            String previousValue = null;
            if (savedInstanceState != null) {
                previousValue = savedInstanceState.getString(SAVE_FAVORITE_NAME);
            }

            // A fresh EditText replaces the static reference each time the dialog is built, and
            // the OK and Cancel handlers read this field.
            input = new EditText(getActivity());
            FavoriteDialog.favName = "";

            FrameLayout container = new FrameLayout(getActivity());

            // The margins take effect through the FrameLayout parent; the dimensions come back in
            // pixels and are truncated to int below.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            float marginHorizontal = getActivity().getResources().getDimension(R.dimen.assign_tour_name_dialog_edittext_margin_left_right);
            float marginVertical = getActivity().getResources().getDimension(R.dimen.assign_tour_name_dialog_edittext_margin_top_bottom);

            params.setMargins((int) marginHorizontal, (int) marginVertical, (int) marginHorizontal, (int) marginVertical);
            input.setLayoutParams(params);
            container.addView(input);

            if (previousValue != null) {
                input.setText(previousValue);
                // Puts the cursor at the end of the restored text, for example at offset 4 for
                // "Park".
                input.setSelection(previousValue.length());
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.route)
                    .setMessage(R.string.assign_tour_name)
                    .setIcon(R.drawable.appicon)
                    .setView(container)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        // OK records the name and sets isFavorite before any database work; the
                        // write and the RoutesFragment notification then run on a new thread, not
                        // the UI thread.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            FavoriteDialog.favName = String.valueOf(input.getText());
                            FavoriteDialog.isFavorite = true;//User already interacted with the dialog
                            UtilsMain.hideKeyboard(input,getActivity());
                            new Thread (new Runnable() {
                                public void run() {
                                    RealmDBRoutes dbRoutes = new RealmDBRoutes(getActivity());
                                    dbRoutes.addFavorite(FavoriteDialog.routeID,FavoriteDialog.favName);
                                    final Activity activity = getActivity();
                                    // The list is told only when the host is MainActivity and
                                    // RoutesFragment is the fragment currently in R.id.container;
                                    // otherwise the favorite is stored without updating any
                                    // screen.
                                    if(activity instanceof MainActivity){
                                        Fragment f = ((MainActivity)activity).getSupportFragmentManager().findFragmentById(R.id.container);
                                        if(f!=null && f instanceof RoutesFragment){
                                            ((RoutesFragment)f).notifyNewFavorite(FavoriteDialog.routeID,FavoriteDialog.favName);
                                        }
                                    }
                                }
                            }).start();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel only hides the keyboard, so isFavorite keeps the false value
                            // newInstance gave it and nothing is stored.
                            UtilsMain.hideKeyboard(input,getActivity());
                        }
                    });

            return builder.create();
        }
    }
}
