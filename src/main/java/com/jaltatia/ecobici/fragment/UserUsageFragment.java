/*
 * Shows a user's usage history as a list built from the JSON string in the "usageResponse"
 * argument. onCreate parses that string into UserUsage items in array order, flagging a header
 * whenever an item's start month differs from the one before. It then creates the adapter and asks
 * MainActivity to update its drawer, and onCreateView inflates the layout and attaches that
 * adapter. The usages list and the adapter are the state shared between these steps. A menu item
 * replaces this screen with UserInvoiceFragment and passes both stored responses along.
 */
package com.jaltatia.ecobici.fragment;

import android.os.Bundle;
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

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import com.jaltatia.ecobici.MainActivity;
import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.adapter.UserUsageArrayAdapter;
import com.jaltatia.ecobici.model.UserUsage;
import com.jaltatia.ecobici.util.MixUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>UserUsageFragment</code> and creates usage history.
 */
public class UserUsageFragment extends ListFragment{
    
    private final String TAG = UserUsageFragment.class.getSimpleName();

    /**
     * Null if parsing fails before the usageHistory array is read. Only an empty list triggers the
     * no_data text.
     */
    private List<UserUsage> usages; // currently show usage list
    private String month = ""; // to check if item has a month's header

    private ListView listView;
    // intent bundle
    private Bundle bundle;

    private UserUsageArrayAdapter mAdapter;
    private RelativeLayout mRelativeLayout;

    public UserUsageFragment(){
    }


    /**
     * Runs after onCreate, so mAdapter already exists. The empty-state text is set here because
     * loadUsage ran before the layout was inflated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        getActivity().setTitle(getResources().getString(com.jaltatia.ecobici.R.string.usage_history));
        mRelativeLayout = (RelativeLayout) inflater
                .inflate(com.jaltatia.ecobici.R.layout.user_info_list, container, false);
        listView = mRelativeLayout.findViewById(android.R.id.list);
        listView.setAdapter(mAdapter);

        if(this.usages != null && usages.size() == 0){
            TextView no_usage = mRelativeLayout.findViewById(R.id.no_reg);
            no_usage.setVisibility(View.VISIBLE);
            no_usage.setText(getActivity().getResources().getString(com.jaltatia.ecobici.R.string.no_data));
        }

        return mRelativeLayout;
    }


    /**
     * Parsing and adapter setup must run before onCreateView, which attaches the adapter built
     * here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // init bundle for intent extras
        this.bundle = new Bundle();
        mapData(getArguments().getString("usageResponse"));

        loadUsage();
        setHasOptionsMenu(true);
    }


    /**
     * Iterates throughout response data and maps it to UserUsage.
     * @param response String usage history data
     */
    private void mapData(String response){
        // A JSONException ends parsing early. Items added before it stay in usages, and the error
        // is only logged.
        try{
            // get usage list and map it to UserUsage object list
            JSONObject jsonData = new JSONObject(response);
            JSONArray jsonUsages = jsonData.getJSONArray("usageHistory");
            // Logs the whole array at debug level on every parse.
            Log.d("JASON USAGES", "" + jsonUsages);

            this.usages = new LinkedList<>();

            // Walks forward, unlike the invoice screen, so the list keeps the array's order.
            for(int i = 0; i < jsonUsages.length(); ++i){
                UserUsage usage = new UserUsage();

                // isNull covers both a missing key and a JSON null, leaving the UserUsage default
                // for that field. The same holds for each field below.
                if(!jsonUsages.getJSONObject(i).isNull("stationStart")){
                    String stationStart = jsonUsages.getJSONObject(i).getString("stationStart");
                    usage.setStationStart(stationStart);
                }

                if(!jsonUsages.getJSONObject(i).isNull("stationEnd")){
                    String stationEnd = jsonUsages.getJSONObject(i).getString("stationEnd");
                    usage.setStationEnd(stationEnd);
                }

                if(!jsonUsages.getJSONObject(i).isNull("dateStart")){
                    String dateStart = jsonUsages.getJSONObject(i).getString("dateStart");
                    usage.setDateStart(dateStart);
                }

                if(!jsonUsages.getJSONObject(i).isNull("dateEnd")){
                    String dateEnd = jsonUsages.getJSONObject(i).getString("dateEnd");
                    usage.setDateEnd(dateEnd);
                }

                // if an item has same month as the previous, then it hasn't header
                // otherwise it has a header
                if (!month.equals("")) {
                    // Headers follow the month of "dateStart". For example, starts in May, May,
                    // Jun get headers 1, 0, 1. A missing "dateStart" key counts as an empty month.
                    if (!month.equals(MixUtils.getMM(jsonUsages.getJSONObject(i).optString("dateStart"), getContext()))) {
                        usage.setHeader(1);
                    } else usage.setHeader(0);
                } else usage.setHeader(1);

                // Saved after the header choice so the next item compares against this one's start
                // month.
                month = MixUtils.getMM(jsonUsages.getJSONObject(i).optString("dateStart"), getContext());

                this.usages.add(usage);
            }
        }
        catch (JSONException e){
            Log.e(TAG, "Error on User Usage mapData: " + e.toString());
        }
    }


    /**
     * Sets up adapter and attaches it to list.
     */
    private void loadUsage(){
        // Any exception, including a ClassCastException when the host isn't MainActivity, is
        // logged and swallowed. A failure before updateDrawer skips that call.
        try{
            mAdapter = new UserUsageArrayAdapter(
                    getActivity(),
                    android.R.id.list,
                    usages);

            mAdapter.setNotifyOnChange(true);

            setListAdapter(mAdapter);

            // mRelativeLayout is still null on the first call from onCreate, so this branch only
            // acts once a view exists.
            if(this.usages != null && usages.size() == 0) {
                if (mRelativeLayout != null) {
                    TextView no_usage = mRelativeLayout.findViewById(R.id.no_reg);
                    no_usage.setVisibility(View.VISIBLE);
                    no_usage.setText(getActivity().getResources().getString(com.jaltatia.ecobici.R.string.no_data));
                }
            }

            ((MainActivity) getActivity()).updateDrawer();
        }
        catch (Exception e){
            Log.e(TAG, "Error on Load Usage: " + e.toString());
        }
    }


    @Override
    public void onDestroy(){
        // Asks the list to rebuild its row views before the fragment is destroyed.
        listView.invalidateViews();
        super.onDestroy();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.user_usage_list, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Returns true for show_invoice. Other items go to the default handling.
        switch (item.getItemId()){
            case R.id.show_invoice:
                showInvoice();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Loads invoice fragment.
     */
    private void showInvoice(){
        // Reuses this fragment's own arguments, so both responses go unchanged to the invoice
        // screen.
        try{
            UserInvoiceFragment fragment = new UserInvoiceFragment();
            // add data to bundle
            this.bundle.putString("invoiceResponse", getArguments().getString("invoiceResponse"));
            this.bundle.putString("usageResponse", getArguments().getString("usageResponse"));
            // The bundle field is shared across calls, and the same two keys are overwritten each
            // time.
            fragment.setArguments(bundle);

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // Clears the whole back stack and then replaces the container without adding an entry,
            // so Back doesn't return here.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
        }
        catch (Exception e){
            Log.e(TAG, "Error on showInvoice: " + e.toString());
        }
    }
}
