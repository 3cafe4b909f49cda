/*
 * Shows a searchable list of stations, or of public transport entries, and can switch the station
 * rows between showing bicycles and showing slots. It loads station data and status from a web
 * service into a local database, both on a repeating timer and on swipe-to-refresh. Tapping a row
 * opens a map fragment centred on that station. Data goes from the web service JSON into
 * RealmDBStations, from there into oiginalStations and adapterStations, then through
 * searchStations, which refills the adapter with the rows matching the search text.
 * calculateDistance then sets up sorting and the empty-list message. The static context set in
 * onCreateView is shared by the static helpers and the background tasks, and the handler field
 * tells onResume whether the timer is already running.
 */
package com.jaltatia.ecobici.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.adapter.AdapterListStation;
import com.jaltatia.ecobici.adapter.PublicTransportArrayAdapter;
import com.jaltatia.ecobici.events.FavoriteEvent;
import com.jaltatia.ecobici.model.StationController;
import com.jaltatia.ecobici.model.StationsGPSController;
import com.jaltatia.ecobici.modelrealm.PublicTransportRealm;
import com.jaltatia.ecobici.modelrealm.StationRealm;
import com.jaltatia.ecobici.realmdb.RealmDBStations;
import com.jaltatia.ecobici.task.TaskLoadStationsAndStatus;
import com.jaltatia.ecobici.util.BusProvider;
import com.jaltatia.ecobici.util.ConfigUtil;
import com.jaltatia.ecobici.util.ExceptionHandler;
import com.jaltatia.ecobici.util.FirebaseUtils;
import com.jaltatia.ecobici.util.HTTPDataHandler;
import com.jaltatia.ecobici.util.SettingsPreferences;
import com.jaltatia.ecobici.util.SharedPreferencesUtils;
import com.jaltatia.ecobici.util.TokenUtils;
import com.jaltatia.ecobici.util.UtilsMain;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * Acts as the swipe-to-refresh listener of its own layout, so a pull-down calls onRefresh, which
 * forces a web-service load outside the normal timer.
 */
public class StationFragmentMain extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {

    protected final static String TAG = StationFragmentMain.class.getSimpleName();

    /**
     * Keys of the array read from the top-level JSON object in getJson; each request passes the
     * key that matches the URL it calls.
     */
    private static final String JSON_TYPE_STATIONS = "stations";
    protected static final String JSON_TYPE_STATIONS_STATUS = "stationsStatus";
    /**
     * Chooses which set the list shows (ALL, FAVORITES or TRANSPORT); it decides what the load
     * tasks read from the database, which list the search filters and the text of the empty-list
     * message.
     */
    protected String flag = ALL;
    //Used for sorting
    protected String searchType = "DISTANCE";
    protected long refreshTime;
    /**
     * Non-null only from onResume or onRefresh until onPause; onResume uses null to decide whether
     * the periodic load must be started.
     */
    protected Handler handler;
    //Objects
    protected ArrayList<StationRealm> adapterStations = new ArrayList<>();
    /**
     * Unfiltered stations that the search text is applied to, while adapterStations holds the rows
     * the list currently shows.
     */
    protected ArrayList<StationRealm> oiginalStations = new ArrayList<>();
    /**
     * Unfiltered transport entries, searched instead of oiginalStations when flag is TRANSPORT.
     */
    protected ArrayList<PublicTransportRealm> oiginalTransport = new ArrayList<>();
    /**
     * Rebuilt by setUpSortingToAdapter on every calculateDistance call; the load tasks read its
     * distance controller and current position from it.
     */
    protected StationsGPSController gps;
    protected FrameLayout spinner;
    /**
     * 0 shows bicycles and 1 shows slots; it is passed to every new AdapterListStation so a
     * rebuilt adapter keeps the chosen view.
     */
    protected Integer imageFilter = 0;
    protected AdapterListStation stationAdapter;
    protected ListView listView;
    protected TextView noReg;
    protected boolean areRecords = true;
    /**
     * True while the search box has text; it decides whether a finished load rebuilds the adapter
     * or reruns the search.
     */
    protected boolean isSearching = false;
    protected static boolean viewIsCreatedForFirstTime = false;
    /**
     * Current search text, kept so setupLayout can restore it and every reload can reapply it.
     */
    protected String query = "";
    protected SwipeRefreshLayout refreshLayout;
    /**
     * Both task fields are kept so onDestroy can cancel the tasks.
     */
    protected LoadFilteredStationsAsync loadFilteredStationsTask;
    protected LoadAllStationsAsync loadAllStationsTask;
    protected PublicTransportArrayAdapter publicTransportArrayAdapter;
    protected ProgressBar spinnerRefreshInfo;
    /**
     * Static and set in onCreateView; loadStatus, sendStatusRefreshedMessage and both load tasks
     * read it, so it must be set before any of them runs.
     */
    public static Context context;
    /**
     * These three values are the only ones calculateDistance maps to an empty-list message.
     */
    public static final String TRANSPORT = "transport";
    public static final String FAVORITES = "favorites";
    public static final String ALL = "all";

    /**
     * Call the Main Task after the Resume to retrieve the data with a delay
     */
    private Runnable updateStations = new Runnable() {
        @Override
        public void run() {
            // The time-stamp check and database access run on a new thread so they stay off the
            // main thread.
            Thread th = new Thread() {
                public void run() {
                    Log.d(TAG, "Thread: updateStations from StationList");
                    super.run();
                    RealmDBStations realm = new RealmDBStations(context);
                    loadFilteredStationsTask = new LoadFilteredStationsAsync();
                    //Only call the WS when the stored time stamp allows it
                    if (realm.validateTimeStampOfStationsList(context)) {
                        loadFilteredStationsTask.execute();
                        realm.writeStationRefreshBikesAndSlotsOnlyTimeOnSharedPreferences(Calendar.getInstance().getTimeInMillis());
                    } else {
                        // No load runs in this branch, so the spinner is hidden here; the view
                        // change goes through runOnUiThread because this code runs on the worker
                        // thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                spinner.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            };

            th.start();
            // Reposts itself, so the timer keeps firing every refresh interval, e.g. a 30000 ms
            // setting gives one check every 30 s, until onPause removes it and clears the handler.
            handler.postDelayed(this, SettingsPreferences.getRefreshTime(context));
            Log.d(TAG, "WS Update adapterStations");
        }
    };
    /**
     * Runs on swipe-to-refresh and loads without the time-stamp check, then restarts the periodic
     * timer so the next automatic check comes one full interval after this forced load.
     */
    private Runnable forceUpdateStations = new Runnable() {
        @Override
        public void run() {
            Log.d("---MAPS", " Force Update Stations");
            Thread th = new Thread() {
                public void run() {
                    Log.d(TAG, "Thread: updateStations from StationList");
                    super.run();
                    loadFilteredStationsTask = new LoadFilteredStationsAsync();
                    loadFilteredStationsTask.execute();
                    RealmDBStations realm = new RealmDBStations(context);
                    //Save the refresh time update of stations list
                    realm.writeStationRefreshBikesAndSlotsOnlyTimeOnSharedPreferences(Calendar.getInstance().getTimeInMillis());
                }
            };
            th.start();
            // Removing first leaves a single pending updateStations, so the regular cycle isn't
            // scheduled twice.
            handler.removeCallbacks(updateStations);
            handler.postDelayed(updateStations, SettingsPreferences.getRefreshTime(context));
        }
    };

    //this is useful for select or unselect a favorite(Refresh the fragment with the new data)
    private Runnable refreshFragment = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "refreshFragment");
            loadStationFavorite();
        }
    };

    //-----------------------------------FRAGMENT LIFECYCLE METHODS---------------------------------------

    /**
     * Perform inflation of the fragment
     *
     * @param inflater  An inflater to inflate the view
     * @param container The ViewGroup that will contain the view
     * @param savedInstanceState Bundle containing the current fragment's state
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        getActivity().setTitle(getResources().getString(R.string.stations));

        // The matching unregister is in onDestroy; while registered, onFavoriteChanged receives
        // favorite events from this bus.
        BusProvider.getInstance().register(this);

        // The inflated root is the SwipeRefreshLayout itself, and the other views are looked up
        // inside it.
        refreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.station_list, container, false);
        refreshLayout.setOnRefreshListener(this);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            refreshLayout.setColorSchemeResources(
                    android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light
            );
        }

        // The static context must be set here, before setupLayout and calculateDistance, which
        // both read it.
        context = getActivity();
        listView = refreshLayout.findViewById(android.R.id.list);

        //use the stations passed in the arguments, if any
        if (getArguments() != null) {
            // Stations passed in the arguments under listLoadedStations are shown at once instead
            // of an empty list.
            adapterStations = Parcels.unwrap(getArguments().getParcelable("listLoadedStations"));
            stationAdapter = new AdapterListStation(context, R.layout.station_row, adapterStations, imageFilter);
            listView.setAdapter(stationAdapter);
        } else {
            stationAdapter = new AdapterListStation(context, R.layout.station_row, adapterStations, imageFilter);
            listView.setAdapter(stationAdapter);
        }
        spinner = refreshLayout.findViewById(R.id.progressBar);
        // The spinner stays visible until a load task or the timer's skip branch hides it.
        spinner.setVisibility(View.VISIBLE);
        setupLayout(refreshLayout);
        // Runs with whatever adapterStations holds at this point, so sorting and the empty message
        // reflect the passed stations or an empty list until a load finishes.
        calculateDistance(stationAdapter);

        return refreshLayout;
    }

    /**
     * Perform creation of the fragment
     * @param savedInstanceState Bundle containing the saved state of the Activity
     */
    @Override
    public void onCreate (Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");

        // Read before super.onCreate, using the fragment's context.
        refreshTime = SettingsPreferences.getRefreshTime(this.getContext());
        super.onCreate(savedInstanceState);



        // Reads the stored stations in the background with no web request; its onPostExecute uses
        // stationAdapter, which onCreateView creates.
        new TaskLoadStation(getActivity()).execute();


        setHasOptionsMenu(true);
    }

    /**
     * Return the input search element from the layout, or from the activity when the layout
     * doesn't contain it
     */
    private EditText getInputSearchElement(SwipeRefreshLayout refreshLayout) {
        EditText inputSearch = refreshLayout.findViewById(R.id.inputSearch);
        // The search box must exist either in the fragment layout or in the activity's view tree,
        // because setupLayout calls methods on the result.
        if (inputSearch == null) {
            inputSearch = getActivity().findViewById(R.id.inputSearch);
        }
        return inputSearch;
    }

    /**
     * Setup the custom view with appropriate views, filters they need, listeners, etc.
     *
     * @param refreshLayout  The layout containing our views
     */
    protected void setupLayout (final SwipeRefreshLayout refreshLayout) {
        Log.d(TAG, "setupLayout");
        final EditText inputSearch = getInputSearchElement(refreshLayout);
        /* set the search window text in case this isn't the first call to this function */
        if (!"".equals(query)) {
            inputSearch.setText(query);
        }
        // The font file name comes from a string resource and is looked up under the assets fonts
        // folder.
        String fontPath = "fonts/" + getResources().getString(R.string.font_regular);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), fontPath);

        inputSearch.setTypeface(tf);
        noReg = refreshLayout.findViewById(R.id.no_reg);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged (AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll (AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Swipe-to-refresh is enabled only when the first visible row touches the top, so
                // a downward swipe in the middle of the list scrolls instead of refreshing; an
                // empty list has no child and keeps it disabled.
                if (view.getChildAt(0) != null && view.getChildAt(0).getTop() == 0)
                    refreshLayout.setEnabled(true);
                else
                    refreshLayout.setEnabled(false);
            }
        });

        //Listen to item clicks, and load the appropriate station on the calling fragment
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> parent, final View view, int position, long id) {
                // The position indexes adapterStations, so that list must hold the rows in the
                // order shown; loadStationMap catches an out-of-range index.
                loadStationMap(position, adapterStations);
            }
        });

        //listen to key events on the search bar, and search the table list according to what the user has entered
        inputSearch.addTextChangedListener(textWatcher());
        // The two toggles pass 0 for bicycles and 1 for slots to showStationsByType.
        final TextView showBicycles = refreshLayout.findViewById(R.id.show_bicycles);
        final TextView showSlots = refreshLayout.findViewById(R.id.show_slots);
        showBicycles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                showStationsByType(0, showBicycles, showSlots);
            }
        });
        showSlots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                showStationsByType(1, showBicycles, showSlots);
            }
        });
    }

    /**
     * Switches the rows between bicycles and slots, reapplies the current search to the rows the
     * list's adapter already holds, then gives the chosen toggle the underline drawable and the
     * other the plain background.
     */
    private void showStationsByType(int bikeType, TextView showBicycles, TextView showSlots) {
        //0 = bicycles, 1 = slots
        imageFilter = bikeType;
        stationAdapter.setImageFilter(bikeType);

        if(listView != null){
            if(listView.getAdapter() instanceof AdapterListStation){
                // Searching the adapter's own rows keeps the current filter instead of reloading
                // the full set, e.g. query "PL" over rows already filtered by "PL" gives the same
                // rows.
                searchStations(((AdapterListStation)listView.getAdapter()).getObjects(), query);
            }else if(listView.getAdapter() instanceof PublicTransportArrayAdapter){
                searchStations(((PublicTransportArrayAdapter)listView.getAdapter()).getTransport(), query);
            }
        }

        // A value other than 0 or 1 still changes the filter but leaves both backgrounds
        // unchanged.
        if (bikeType == 0) {
            showBicycles.setBackground(context.getResources().getDrawable(R.drawable.route_marker_bottom));
            showSlots.setBackground(context.getResources().getDrawable(R.color.tab_stations_background));
        } else if (bikeType == 1) {
            showSlots.setBackground(context.getResources().getDrawable(R.drawable.route_marker_bottom));
            showBicycles.setBackground(context.getResources().getDrawable(R.color.tab_stations_background));
        }

    }

    /**
     * Return the text watcher for the search
     *
     * @return the TextWatcher object
     */
    private TextWatcher textWatcher () {
        Log.d(TAG, "textWatcher");
        return new TextWatcher() {
            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count) {
                try {
                    // Each keystroke filters from the unfiltered list and not the shown rows, so
                    // deleting characters widens the result again, e.g. going from "PLA" back to
                    // "PL" brings back rows that "PLA" dropped.
                    query = s.toString();
                    isSearching = !query.equals("");
                    if (TRANSPORT.equals(flag)) {
                        searchStations(oiginalTransport, query);
                    } else {
                        searchStations(oiginalStations, query);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onTextChanged error: " + e.toString());
                }
            }

            @Override
            public void afterTextChanged (Editable s) {

            }
        };
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Listen for station clicks
     *
     * @param l        The ListView
     * @param v        The view is clicked
     * @param position The position of the clicked item
     * @param id       The row id of the item clicked
     */
    @Override
    public void onListItemClick (final ListView l, final View v, int position, long id) {
        Log.d(TAG, "onListItemClick");
        super.onListItemClick(l, v, position, id);
        // The keyboard is hidden before the map replaces this fragment; the row is taken from the
        // adapter's own list.
        UtilsMain.hideKeyboard(v, context);
        loadStationMap(position, stationAdapter.getObjects());
    }

    /**
     * Set up the call to the WS
     */
    @Override
    public void onRefresh () {
        Log.d(TAG, "onRefresh");
        // A pending periodic load is removed before a new handler replaces the old one, because
        // callbacks posted through the old handler can only be removed through that same instance.
        if (handler != null) {
            handler.removeCallbacks(updateStations);
        }
        handler = new Handler();
        // forceUpdateStations reschedules updateStations on this new handler.
        handler.post(forceUpdateStations);
    }

    @Override
    public void onResume () {
        Log.d(TAG, "onResume");
        super.onResume();
        // A null handler means the timer isn't running (first resume, or after onPause), so one
        // load is posted now; a non-null handler means a load is already scheduled.
        if (handler == null) {
            Log.d(TAG, "if handler");
            handler = new Handler();
            handler.post(updateStations);
            viewIsCreatedForFirstTime = true;
            Log.d(TAG, "end if handler");
        }
    }

    @Override
    public void onPause () {
        Log.d(TAG, "onPause");
        super.onPause();
        if (handler != null) {
            handler.removeCallbacks(updateStations);
        }
        // Clearing the handler lets the next onResume restart the timer.
        handler = null;
    }

    @Override
    public void onDestroy () {
        Log.d(TAG, "onDestroy");
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so neither task updates
        // the views after the fragment is gone.
        if (loadAllStationsTask != null) {
            loadAllStationsTask.cancel(true);
        }
        if (loadFilteredStationsTask != null) {
            loadFilteredStationsTask.cancel(true);
        }
        listView.invalidateViews();
        // Pairs with the register call in onCreateView.
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Turns swipe-to-refresh off; the scroll listener turns it back on once the list is scrolled
     * to the top.
     */
    public void disableSwipe () {
        refreshLayout.setEnabled(false);
    }

    //----------------------------WEBSERVICE METHODS-------------------------------------

    /**
     * Update Stations JSON Status
     *
     * @return <code>true</code> if the request failed, <code>false</code> otherwise
     *
     */
    public boolean requestStatus (String token) {
        // Builds the status URL from the configured host, the status path and the token, then
        // stores the response through loadStatus; the result is true for failure, the reverse of a
        // success flag.
        Log.d(TAG, "***StationFragmentMain requestStatus method");
        Log.d(TAG, "requestStatus");
        try {
            ConfigUtil config = new ConfigUtil(context.getApplicationContext());
            String url = config.getAPI_HOST() + config.getURL_STATUS() + token;
            // getJson and loadStatus catch and log their own errors, so only exceptions raised
            // outside them reach the catch below.
            JSONArray m_jArry = getJson(JSON_TYPE_STATIONS_STATUS, url);
            loadStatus(m_jArry);
            return false;
        } catch (Exception e) {
                Log.e("requestStatus", "Unable to request Status: " + e);
            FirebaseUtils.sendDataToCrashlytics(e);
            return true;
        }
    }

    /**
     * Gets the JSONObjects of the Stations list and stores them
     *
     * @return <code>true</code> if the request failed, <code>false</code> otherwise
     */
    private boolean requestStations (String token) {
        // Downloads the station list, prefixes each name with its id, then either creates the
        // stored stations or updates the existing ones.
        Log.d(TAG, "***StationFragmentMain requestStations method");
        long time1 = System.currentTimeMillis();
        try {
            RealmDBStations realm = new RealmDBStations(context);
            ConfigUtil config = new ConfigUtil(context.getApplicationContext());
            String url = config.getAPI_HOST() + config.getURL_STATIONS() + token;
            JSONArray m_jArry = getJson(JSON_TYPE_STATIONS, url);
            Log.d("calls", "response of stations call" + m_jArry);
            // The receiver string matches the second pattern and not the first, so the second loop
            // is the one that runs: id 12 with name Plaza becomes "12 - Plaza".
            if ("ecobicizaragoza".matches("ecobicimalmo")) {
                for (int i = 0; i < m_jArry.length(); i++) {
                    //Se agrega id de la estación en nombre
                    m_jArry.getJSONObject(i).put("name", m_jArry.getJSONObject(i).get("id") + " " + m_jArry.getJSONObject(i).get("name"));
                }
            } else if ("ecobicizaragoza".matches("ecobicizaragoza")) {
                for (int i = 0; i < m_jArry.length(); i++) {
                    //Se agrega id de la estación en nombre
                    m_jArry.getJSONObject(i).put("name", m_jArry.getJSONObject(i).get("id") + " - " + m_jArry.getJSONObject(i).get("name"));
                }
            }
            Log.d(TAG, "Execution time requestStations: " + (System.currentTimeMillis() - time1) + " ms");

            long time2 = System.currentTimeMillis();

            //if is empty, we need to create the station
            if(realm.getAllStations().isEmpty()){
                realm.createStationsFromJson(m_jArry.toString());
                Log.d(TAG, "requestStations: Create Stations");
            }else{ //Update station spots and bikes
                realm.updateStationsFromJson(m_jArry);
                Log.d(TAG, "requestStations: Update Stations");
            }

            Log.d(TAG, "Execution time saveStations: " + (System.currentTimeMillis() - time2) + " ms");

            return false;
        } catch (Exception e) {
            // The anonymous Object subclass exists so that getEnclosingMethod can supply this
            // method's name for the log.
            ExceptionHandler.printExceptionStackTrace(TaskLoadStationsAndStatus.class.getSimpleName(), new Object() {
            }.getClass().getEnclosingMethod().getName(), e);
            return true;
        }
    }

    /**
     * Store the status of the stations and notify the listeners
     */
    private static void loadStatus (JSONArray jsonArray) {
        // Static so it can be called without an instance and reads the static context; the timing
        // uses uptime, which wall-clock changes don't affect.
        long startTime = SystemClock.uptimeMillis();
        try {
            RealmDBStations realm = new RealmDBStations(context);
            realm.updateJSONStatus(jsonArray);
            // The broadcast is sent only after the database update succeeds; an exception skips
            // it.
            sendStatusRefreshedMessage();
            Log.d("requestStatus", "LoadedStatus");
        } catch (Exception e) {
            Log.e("loadStatus", "Unable to request Stations's Status: " + e);
        }
        long endTime = SystemClock.uptimeMillis();
        Log.d(TAG, "Excution time: " + (endTime - startTime) + " ms");
    }

    private static void sendStatusRefreshedMessage () {
        Log.d("sender", "Broadcasting message: statusRefreshed");
        // Sent as a local broadcast with the action statusRefreshed, so only receivers in this app
        // registered for that action get it.
        Intent intent = new Intent("statusRefreshed");
        intent.putExtra("message", "Status refreshed!");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Get the data from the WS, and put it in a JSONArray
     *
     * @param jsonType The type of webservice to call
     * @param URL      The URL of the WS call
     * @return The JsonArray corresponding to the URL
     */
    private static JSONArray getJson (String jsonType, String URL) {
        JSONObject jObject;
        // Returns null when the download or the parse fails or the key is missing, since every
        // exception is caught below; callers must cope with a null array.
        JSONArray m_jArry = null;
        HTTPDataHandler handler = new HTTPDataHandler();
        try {
            jObject = new JSONObject(handler.getHTTPData(URL));
            // the URL carries the access token, so only the request type is logged
            Log.d("URL", "-> " + jsonType);
            Log.d("URL response", "-> " + jObject);
            m_jArry = jObject.getJSONArray(jsonType);
        } catch (Exception e) {
            Log.e(TAG, "Unable to request : " + e.getMessage());
        }
        return m_jArry;
    }

    /**
     * Store the latitude and longitude of a station in the shared preferences, then load the map fragment
     * centered in the coordinates of this latitude/longitude
     *
     * @param position The absolute position of this station  in the station list
     */
    public void loadStationMap(int position, List<StationRealm> stationRealmList) {
        Log.d(TAG, "loadStationMap");
        try {
            // Latitude, longitude and name are saved to shared preferences before the map fragment
            // is created.
            SharedPreferencesUtils.saveStationLat(context, String.valueOf(stationRealmList.get(position).getLocation().getLat()));
            SharedPreferencesUtils.saveStationLon(context, String.valueOf(stationRealmList.get(position).getLocation().getLon()));

            SharedPreferencesUtils.saveStationCenterName(context, stationRealmList.get(position).getName());

            // The map replaces the container's content and is added to the back stack, so Back
            // returns to this list.
            Fragment mapFragment = new FlavorMapFragment();

            FragmentManager fm = getActivity().getSupportFragmentManager();

            Bundle b = new Bundle();
            b.putString("nameMarker", stationRealmList.get(position).getName());
            b.putString("typeLoad", "fromMenu");
            // The TAG value is stored under itself as the key, which tells the map fragment which
            // screen opened it.
            b.putString(TAG, TAG);

            mapFragment.setArguments(b);

            FragmentTransaction trans = fm.beginTransaction();
            trans.replace(R.id.container, mapFragment);
            trans.addToBackStack(null);
            trans.commit();
            //Set Title for map
            getActivity().setTitle(getResources().getString(R.string.stationsMap));
        } catch (Exception e) {
            // An out-of-range position or a missing location ends up here and is only logged, so
            // the list stays on screen.
            Log.e(TAG, "Unable to load Map: " + e);
        }
    }

    /**
     * Set a new station adapter on the list, built from the given stations
     *
     * @param stationsList The list to be converted to an array, then set to the adapter
     */
    public void loadAdapter(final ArrayList<StationRealm> stationsList) {
        // Posted to the UI thread because background tasks call it; the adapter gets a copy made
        // when the runnable runs, so later changes to stationsList don't reach it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run () {
                Log.d(TAG, "loadAdapter");
                stationAdapter = new AdapterListStation(context, R.layout.station_row, new ArrayList<>(stationsList), imageFilter);
                listView.setAdapter(stationAdapter);
                // Both the ListView and the ListFragment get the same adapter, so onListItemClick
                // and getListAdapter see the rows that are shown.
                setListAdapter(stationAdapter);
                stationAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Transport version of loadAdapter: posts to the UI thread, copies the list and puts a new
     * PublicTransportArrayAdapter on both the list view and the fragment.
     */
    public void loadAdapterPubTrans(final ArrayList<PublicTransportRealm> transportList) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run () {
                Log.d(TAG, "loadAdapterPubTrans");
                publicTransportArrayAdapter = new PublicTransportArrayAdapter(getActivity(), R.layout.pub_transport_row, new ArrayList<>(transportList));
                listView.setAdapter(publicTransportArrayAdapter);
                setListAdapter(publicTransportArrayAdapter);
                publicTransportArrayAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Search the adapter for the list of items with a station name corresponding to the input string
     *
     * @param stationsList The list of stations to search from
     * @param searchStr    The search string
     */
    public void searchStations(ArrayList<?> stationsList, String searchStr) {
        Log.d(TAG, "searchStations");

        // copy of the list, so clearing the adapter doesn't empty the items being traversed
        ArrayList<?> originalItems = new ArrayList<>(stationsList);
        if (!searchStr.equals("")) {
            // The type is decided by the first element, so an empty list always goes to the
            // station branch; names and query are both upper-cased, so "pl" matches "Plaza".
            if(stationsList.size() > 0 &&  stationsList.get(0) instanceof PublicTransportRealm) {
                // The filtering branch fills the publicTransportArrayAdapter field, while the
                // empty-query branch below takes the adapter from the list view.
                publicTransportArrayAdapter.clear();
                // This traverses the original list, and searches for items in accordance with searchStr
                for (PublicTransportRealm t : (ArrayList<PublicTransportRealm>) originalItems) {
                    if (t.getName().toUpperCase().contains(searchStr.toUpperCase())) {
                        publicTransportArrayAdapter.add(t);
                    }
                }

                publicTransportArrayAdapter.notifyDataSetChanged();
            }else{

                stationAdapter.clear();
                // This traverses the original list, and searches for items in accordance with searchStr
                for (StationRealm s : (ArrayList<StationRealm>) originalItems) {
                    if (s.getName().toUpperCase().contains(searchStr.toUpperCase())) {
                        stationAdapter.add(s);
                    }
                }
                // Only a non-empty station search writes adapterStations, which keeps row clicks
                // aligned with the filtered rows.
                adapterStations = stationAdapter.getObjects();
                stationAdapter.notifyDataSetChanged();
            }
        } else {
            if(stationsList.size() > 0 &&  stationsList.get(0) instanceof PublicTransportRealm) {
                PublicTransportArrayAdapter transportAdapter = (PublicTransportArrayAdapter) listView.getAdapter();
                transportAdapter.clear();
                for (PublicTransportRealm t : (ArrayList<PublicTransportRealm>) originalItems) {
                    transportAdapter.add(t);
                }
                transportAdapter.notifyDataSetChanged();
            }else{
                stationAdapter.clear();
                for (StationRealm s : (ArrayList<StationRealm>) originalItems) {
                    stationAdapter.add(s);
                }
                stationAdapter.notifyDataSetChanged();
            }

        }

        // Sets up sorting and the empty message for the adapter the list view currently shows.
        calculateDistance(listView.getAdapter());
    }


    //-----------------------------GPS METHODS ------------------------------------------------

    public String getFlag () {
        return flag;
    }

    /**
     * Setting the flag doesn't reload anything; the next load task or favorite event reads it.
     */
    public void setFlag (String flag) {
        this.flag = flag;
    }

    private void loadStationFavorite () {
        Log.d(TAG, "loadStationFavorite");
        RealmDBStations realm = new RealmDBStations(context);
        // Reloads the set the flag shows and redraws it, as the menu does when it switches sets.
        oiginalStations = FAVORITES.equals(flag) ? realm.findFavorites() : realm.getAllStations();
        searchStations(oiginalStations, query);
    }

    /**
     * Save whether there are records, set up the sorting of the given adapter and show or hide
     * the "no records" message
     *
     * @param adapter The adapter of the list
     */
    protected void calculateDistance (Object adapter) {
        Log.d(TAG, "calculateDistance");
        // Whether any station is loaded at all comes from adapterStations, regardless of the
        // search filter.
        if (adapterStations.size() == 0) {
            SharedPreferencesUtils.saveRecordsLoaded(context, false);
            areRecords = false;
        } else {
            SharedPreferencesUtils.saveRecordsLoaded(context, true);
        }

        //Setup the distance controller, which sets up the object which our gps will run its comparator on
        //creates a new StationsGPSController each time
        setUpSortingToAdapter(adapter);
        refreshLayout.setRefreshing(false);

        // The message is shown only when the adapter has no rows, and its text follows the flag;
        // an unknown flag keeps the previous text.
        if (refreshLayout != null){

            if(adapter instanceof AdapterListStation) {//si el adapter es de este tipo
                if(((AdapterListStation) adapter).getObjects().size() == 0){
                    noReg.setVisibility(View.VISIBLE);
                }else{
                    noReg.setVisibility(View.INVISIBLE);
                }
            }else if(adapter instanceof PublicTransportArrayAdapter){
                if(((PublicTransportArrayAdapter) adapter).getTransport().size() == 0){
                    noReg.setVisibility(View.VISIBLE);
                }else{
                    noReg.setVisibility(View.INVISIBLE);
                }
            }

            if (flag.equals(ALL)) {
                noReg.setText(R.string.no_reg_stations);
            } else if (flag.equals(FAVORITES)) {
                noReg.setText(R.string.no_reg_fav_station);
            } else if (flag.equals(TRANSPORT)) {
                noReg.setText(R.string.no_reg_transport);
            }
        }

    }

    /**
     * Maps the search type to a new StationsGPSController; a null type uses the constructor
     * without a type, and an unknown non-null type leaves the previous gps in place.
     */
    private void setUpSortingToAdapter (Object adapter) {
        if (getSearchType() != null) {
            if (getSearchType().equals("DISTANCE")) {
                gps = new StationsGPSController(getActivity(), adapter, "DISTANCE");
            } else if (getSearchType().equals("STATION")) {
                gps = new StationsGPSController(getActivity(), adapter, "STATION");
            } else if (getSearchType().equals("STATE")) {
                gps = new StationsGPSController(getActivity(), adapter, "STATE");
            }
        } else {
            gps = new StationsGPSController(getActivity(), adapter);
        }
    }

    //Called when someone changes the state of a favorite
    @Subscribe
    public void onFavoriteChanged(final FavoriteEvent event) {
        // handler is null while the fragment is paused, so the refresh goes through the main looper.
        new Handler(Looper.getMainLooper()).postDelayed(refreshFragment,0);

    }

    /**
     * Asynchronous load a list of filtered stations.
     */
    class LoadFilteredStationsAsync extends AsyncTask<String, Void, Void> {
        /**
         * Filled in doInBackground with a user token or a client-credentials token.
         */
        String token;
        private TokenUtils tokenUtils = new TokenUtils();
        private final String TAG = LoadFilteredStationsAsync.class.getName();
        /**
         * Set to false by onCancelled; onPostExecute updates the list only while it is true.
         */
        private boolean running = true;

        @Override
        protected Void doInBackground (String... params) {
            Log.d(TAG, "doInBackground");
            try {



                Log.d(TAG, "***StationFragmentMain(LoadFilteredStationsAsync) --> check si el usario está logIn --> " + TokenUtils.canUseUserToken(context));
                // A logged-in user's stored token is used when allowed; otherwise a
                // client-credentials token is obtained.
                if (TokenUtils.canUseUserToken(context)) {
                    token = SharedPreferencesUtils.getUserAccessToken(context);
                } else {
                    token = TokenUtils.validateClientCredentialsToken(StationFragmentMain.context.getApplicationContext());
                }


                RealmDBStations realm = new RealmDBStations(context);
                //Request the stations list when the time stamp allows it or the app has been updated
                if (realm.validateTimeStamp() || appHasBeenUpdated()) {
                    Log.d("TEMPORARY", "REQUEST STATIONS");
                    requestStations(token);
                }
                // Status is requested on every run, even when the station list request is skipped.
                requestStatus(token);

                // With the TRANSPORT flag neither branch runs, so adapterStations keeps its
                // previous contents.
                if (flag.equals(FAVORITES)) {
                    adapterStations = realm.findFavorites();
                } else if (flag.equals(ALL)) {
                    adapterStations = realm.getAllStations();
                }
                // The search filters from oiginalStations, so it gets the reloaded stations too.
                oiginalStations = new ArrayList<>(adapterStations);

                // The transport list is redrawn from oiginalTransport; loadAdapterPubTrans posts
                // to the UI thread because this runs in the background.
                if(listView.getAdapter() instanceof PublicTransportArrayAdapter){
                    loadAdapterPubTrans(oiginalTransport);
                }

            } catch (Exception e) {
                Log.e(TAG, "Error " + e.toString());
            }
            return null;
        }

        @Override
        protected void onCancelled () {
            super.onCancelled();
            running = false;
        }

        @Override
        protected void onPostExecute (Void result) {
            Log.d(TAG, "onPostExecute");
            super.onPostExecute(result);
            try {
                if (running) {
                    // Skipped until the first calculateDistance has created gps, or when there is
                    // nothing to process; it uses gps's current latitude and longitude.
                    if (gps != null && getSearchType() != null && adapterStations.size() != 0) {
                        adapterStations = gps.getDistanceController().getDistancesStation(adapterStations, gps.getCurrentLat(), gps.getCurrentLon());
                    }

                    // While a search is active, an empty result hides the message here instead of
                    // showing it.
                    if (adapterStations != null && adapterStations.size() == 0 && !isSearching) {
                        if (refreshLayout != null) {
                            noReg.setVisibility(View.VISIBLE);
                        }
                    } else {
                        noReg.setVisibility(View.GONE);
                    }

                    // Reapplies the current search to the fresh data, which also refills the
                    // adapter and calls calculateDistance.
                    searchStations(adapterStations, query);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error " + e.toString());
            }
            Log.d("asda", "LoadFilteredStationsAsync post execute");
            // Outside the try, so the spinner is hidden even when updating the list fails.
            spinner.setVisibility(View.GONE);
        }
    }

    /**
     * Asynchronous task to load the list of all stations.
     */
    class LoadAllStationsAsync extends AsyncTask<String, Void, Void> {
        private String token;
        private TokenUtils tokenUtils = new TokenUtils();
        private boolean running = true;

        /**
         * Like LoadFilteredStationsAsync, but it always loads the full set of stations regardless
         * of the flag.
         */
        @Override
        protected Void doInBackground (String... params) {
            Log.d(TAG, "LoadAllStationsAsync: doInBackground");
            Log.d(TAG, "***StationFragmentMain(LoadAllStationsAsync) --> check si el usario está logIn --> " + TokenUtils.canUseUserToken(context));
            try {

                if (TokenUtils.canUseUserToken(context)) {
                    token = SharedPreferencesUtils.getUserAccessToken(context);
                } else {
                    token = TokenUtils.validateClientCredentialsToken(StationFragmentMain.context.getApplicationContext());
                }

                RealmDBStations realm = new RealmDBStations(context);

                //Preventing call process when the list is no needed
                if (realm.validateTimeStamp() || appHasBeenUpdated()) {
                    Log.d("TEMPORARY", "REQUEST STATIONS");
                    requestStations(token);
                }
                requestStatus(token);

                // Runs after both requests, so it reads what they stored; if an exception is
                // thrown earlier it keeps its old value.
                adapterStations = realm.getAllStations();
            } catch (Exception e) {
                Log.e("StationsFragment", "Error " + e.toString());
            }
            return null;
        }

        @Override
        protected void onCancelled () {
            super.onCancelled();
            running = false;
        }

        @Override
        protected void onPostExecute (Void result) {
            Log.d(TAG, "LoadAllStationsAsync: onPostExecute");
            super.onPostExecute(result);
            try {
                if (running) {
                    // The records-loaded preference is saved here just as calculateDistance saves
                    // it.
                    if (adapterStations.size() == 0) {
                        SharedPreferencesUtils.saveRecordsLoaded(context, false);
                        areRecords = false;

                        new StationController(context);
                    } else {
                        SharedPreferencesUtils.saveRecordsLoaded(context, true);
                    }

                    //Setup the distance controller, which sets up the object which our gps will run its comparator on
                    setUpSortingToAdapter(stationAdapter);
                    // updateDistance works on the adapter held by gps, and adapterStations is then
                    // passed through the same controller with the same position.
                    gps.getDistanceController().updateDistance(gps.getmAdapter(), gps.getCurrentLat(), gps.getCurrentLon());
                    adapterStations = gps.getDistanceController().getDistancesStation(adapterStations, gps.getCurrentLat(), gps.getCurrentLon());

                    // Without a search the adapter is rebuilt directly; with one, the search
                    // reruns so the filter survives the reload.
                    if (!isSearching) {
                        loadAdapter(adapterStations);
                    } else {
                        searchStations(adapterStations, query);
                    }
                    if (spinner != null) {
                        spinner.setVisibility(View.GONE);
                    }
                    refreshLayout.setRefreshing(false);
                    if (refreshLayout != null && adapterStations != null && adapterStations.size() == 0) {
                        noReg.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error " + e.toString());
            }
        }
    }

    /**
     * A true value from preferences forces the station list request even when the time-stamp check
     * doesn't allow it.
     */
    private boolean appHasBeenUpdated () {
        return SharedPreferencesUtils.getHasApplicationbeenUpdated(context);
    }

    public String getSearchType () {
        return searchType;
    }

    /**
     * Takes DISTANCE, STATION or STATE for setUpSortingToAdapter; the new value takes effect at
     * the next calculateDistance call.
     */
    public void setSearchType (String searchType) {
        this.searchType = searchType;
    }

    /**
     * Loads the stations already stored in the database without any web request, so stored data
     * can be shown while network loads run.
     */
    class TaskLoadStation extends AsyncTask<String, Void, Void> {

        /**
         * Hides the static outer context; this task uses the activity passed to its constructor.
         */
        Context context = null;

        public TaskLoadStation(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground (String... params) {
            Log.d(TAG, "TaskLoadStation: doInBackground");
            RealmDBStations realm = new RealmDBStations(context);
            adapterStations = realm.getAllStations();
            // Appends rather than replaces, so these stations are added after anything
            // oiginalStations already holds.
            oiginalStations.addAll(adapterStations);
            return null;
        }
        @Override
        protected void onPostExecute (Void result) {
            Log.d(TAG, "TaskLoadStation: onPostExecute");
            super.onPostExecute(result);
            // Runs on the UI thread, where the adapter can be notified; searchStations then
            // refills it from adapterStations with the current query.
            stationAdapter.notifyDataSetChanged();
            searchStations(adapterStations, query);
            if (spinner != null) {
                spinner.setVisibility(View.GONE);
            }
        }
    }
}
