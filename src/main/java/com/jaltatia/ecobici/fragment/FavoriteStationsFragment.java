/*
 * Specialises StationFragmentMain for favourite stations. It registers on the Otto bus, inflates
 * its own options menu, and sets the inherited flag to "favorites" when its arguments request it.
 * Its FavoriteEvent handler has an empty body.
 */
package com.jaltatia.ecobici.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.events.FavoriteEvent;
import com.jaltatia.ecobici.util.BusProvider;
import com.squareup.otto.Subscribe;

public class FavoriteStationsFragment extends StationFragmentMain {
    private final static String TAG = FavoriteStationsFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        BusProvider.getInstance().register(this);


        // flag changes only when a "typeStation" argument equals "favorites"; with no arguments it
        // is left unchanged.
        if(getArguments()!=null && getArguments().get("typeStation").equals("favorites")){
            flag="favorites";
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.stations_fav_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            case R.id.show_stations:
                // The item is consumed with no further action.
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Overrides the inherited handler with an empty body, so a FavoriteEvent has no effect in this
     * fragment.
     */
    @Override
    @Subscribe
    public void onFavoriteChanged(FavoriteEvent event) {


    }

}
