/*
 * Shows the favourite routes stored in Realm as a list and opens a route's map when an item is
 * tapped. onCreate registers on the Otto bus and runs the first load. Each load closes the
 * previous RealmDBRoutes, opens a new one, queries favourites and installs a fresh adapter. A
 * RouteFavoriteEvent posts a reload through the handler, the menu item swaps in RoutesFragment,
 * and onDestroy unregisters and closes the database opened by the last load.
 */
package com.jaltatia.ecobici.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.adapter.FavoriteRouteArrayAdapter;
import com.jaltatia.ecobici.events.RouteFavoriteEvent;
import com.jaltatia.ecobici.modelrealm.RouteRealm;
import com.jaltatia.ecobici.realmdb.RealmDBRoutes;
import com.jaltatia.ecobici.util.BusProvider;
import com.squareup.otto.Subscribe;

import io.realm.RealmList;

public class FavoriteRoutesFragment extends ListFragment {

    /**
     * Realm connection owned by this fragment: each loadRoutes closes the old one before opening a
     * new one, and onDestroy closes the last one.
     */
    private RealmDBRoutes dbRoutes;
    /**
     * Result of the latest findFavorites call; onListItemClick indexes it by list position, so it
     * must be the same list the current adapter was built from.
     */
    private RealmList<RouteRealm> routes;
    private RelativeLayout relativeLayout;
    /**
     * Period passed to findFavorites on every reload in this fragment.
     */
    private Integer TOTAL_ROUTES_ALL = 1;
    private Handler handler = new Handler();
    private FavoriteRouteArrayAdapter mAdapter;
    private ListView listView;

    public FavoriteRoutesFragment(){
    }

    private Runnable refreshFavorites = new Runnable() {
        public void run() {
            loadRoutes(TOTAL_ROUTES_ALL);
        }
    };

    /**
     * Posted by onFavoriteChanged so the query reruns on the handler's thread after the current
     * message, not inside the bus callback.
     */
    private Runnable refreshFragment = new Runnable() {
        public void run() {
            loadRoutes(TOTAL_ROUTES_ALL);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        getActivity().setTitle(getResources().getString(R.string.favourite_routes));

        relativeLayout = (RelativeLayout) inflater.inflate(R.layout.route_favorite_list, container, false);
        listView = relativeLayout.findViewById(android.R.id.list);

        // mAdapter already exists here because onCreate, which runs before onCreateView, has
        // called loadRoutes.
        listView.setAdapter(mAdapter);

        // Repeats the empty-list check from loadRoutes, because during onCreate relativeLayout was
        // still null and the empty text could not be shown then.
        if(routes != null && routes.size()==0){
            TextView textEmpty = relativeLayout.findViewById(R.id.no_reg);
            textEmpty.setVisibility(View.VISIBLE);
        }

        return relativeLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        BusProvider.getInstance().register(this);
        loadRoutes(TOTAL_ROUTES_ALL);
        
    }

    private void loadRoutes(Integer period) {
        // The previous connection is closed before a new one replaces it, so repeated reloads do
        // not leave connections open.
        if (dbRoutes != null) {
            dbRoutes.close();
        }
        dbRoutes = new RealmDBRoutes(getActivity());
        routes = dbRoutes.findFavorites(period);

        // A new adapter is built for every load rather than updating the old one, keeping the
        // adapter and routes in step.
        mAdapter = new FavoriteRouteArrayAdapter(getActivity(), android.R.id.list,
                routes);

        mAdapter.notifyDataSetChanged();
        setListAdapter(mAdapter);

        if(routes != null && routes.size()==0){
            // relativeLayout is null when this runs from onCreate, before the view is inflated.
            if(relativeLayout != null) {
                TextView textEmpty = relativeLayout.findViewById(R.id.no_reg);
                textEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position,long id) {
        super.onListItemClick(l, v, position, id);
        // The clicked position maps directly to routes because the adapter was built from that
        // same list.
        loadRouteMap(routes.get(position).getId());
    }

    @Subscribe
    public void onFavoriteChanged(RouteFavoriteEvent event) {
        handler.postDelayed(refreshFragment, 0);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

    }

    @Override
    public void onDestroy() {
        // Assumes onCreateView ran, since listView is only assigned there.
        listView.invalidateViews();
        // Matches the register call in onCreate.
        BusProvider.getInstance().unregister(this);
        // Closes the connection opened by the most recent loadRoutes call.
        dbRoutes.close();
        super.onDestroy();
    }

    /**
     * Opens RouteMapFragment for one route, passing the id as a string under "route_id". The
     * transaction is added to the back stack so Back returns to this list. Any exception is logged
     * and navigation is skipped.
     */
    void loadRouteMap(Integer id) {

        try {


            Fragment routeMap = new RouteMapFragment();

            Bundle bundle = new Bundle();

            bundle.putString("route_id", String. valueOf(id));
            routeMap.setArguments(bundle);

            getActivity().getSupportFragmentManager().beginTransaction()
                    .addToBackStack(null)
                    .replace(R.id.container, routeMap)
                    .commit();

            getActivity().setTitle(getResources().getString(R.string.route_detail));
        }catch(Exception e){
            Log.e("Loading Route Map", "Unable to create Map: "+e);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.routes_fav_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            case R.id.show_routes:
                // Calls the no-argument overload, which navigates away instead of reloading data.
                loadRoutes();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Replaces this fragment with the full RoutesFragment list; unlike loadRouteMap, the
     * transaction is not added to the back stack.
     */
    private void loadRoutes(){
        RoutesFragment routesFragment = new RoutesFragment();
        
        getActivity().getSupportFragmentManager().beginTransaction()
            .replace(R.id.container, routesFragment)
            .commit();

        getActivity().setTitle(getResources().getString(R.string.routesList));
    }
}
