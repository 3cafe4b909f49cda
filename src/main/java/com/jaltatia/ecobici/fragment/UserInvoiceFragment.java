/*
 * Shows a user's invoice history as a list built from the JSON string in the "invoiceResponse"
 * argument. onCreate parses that string into UserInvoice items and builds the adapter, and
 * onCreateView later inflates the layout and attaches the same adapter. Items come out in reverse
 * of their JSON order, and each is flagged with a header when its month differs from the item
 * before it. The fields invoices and mAdapter carry state between the two lifecycle methods, so
 * parsing has to finish before the view exists. A menu item swaps this screen for
 * UserUsageFragment and hands on both the invoice and the usage responses.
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

import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.adapter.UserInvoiceArrayAdapter;
import com.jaltatia.ecobici.model.UserInvoice;
import com.jaltatia.ecobici.util.MixUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>UserInvoiceFragment</code> and creates invoice history from EcoBici user account.
 */
public class UserInvoiceFragment extends ListFragment{
    
    /**
     * Log tag, taken from the UserInvoice model class rather than from this fragment.
     */
    private final String TAG = UserInvoice.class.getSimpleName();
    private UserInvoiceArrayAdapter mAdapter;
    private RelativeLayout mRelativeLayout;
    /**
     * Stays null if parsing fails before the array is read. An empty list means the response had
     * no entries, and only that case shows the no-entries text.
     */
    private List<UserInvoice> invoices; // currently show invoice list
    private ListView listView;

    // intent bundle
    private Bundle bundle;
    /**
     * Month of the previously parsed item, which mapData compares to decide headers. It is not
     * reset inside mapData.
     */
    private String month = "";

    public UserInvoiceFragment(){}


    /**
     * Runs after onCreate, so mAdapter is already built. The no-entries text is set here because
     * loadInvoice ran while mRelativeLayout was still null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        getActivity().setTitle(getResources().getString(com.jaltatia.ecobici.R.string.invoice_history));
        mRelativeLayout = (RelativeLayout) inflater
                .inflate(R.layout.user_invoice_list, container, false);
        listView = mRelativeLayout.findViewById(android.R.id.list);
        listView.setAdapter(mAdapter);

        // A null list, left by a parse failure, shows neither rows nor the no-entries text.
        if(this.invoices != null && invoices.size() == 0){
            TextView no_invoice = mRelativeLayout.findViewById(R.id.no_reg);
            no_invoice.setVisibility(View.VISIBLE);
            no_invoice.setText(getActivity().getResources().getString(com.jaltatia.ecobici.R.string.no_reg_user_invoice));
        }

        return mRelativeLayout;
    }


    /**
     * Parsing and adapter creation happen here, before onCreateView, so the view can attach an
     * adapter that is ready.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // init bundle for intent extras
        this.bundle = new Bundle();
        // map response data
        mapData(getArguments().getString("invoiceResponse"));

        loadInvoice();
        setHasOptionsMenu(true);
    }


    /**
     * Iterates throughout response data and maps it to UserInvoice.
     * @param response String invoice history data
     */
    private void mapData(String response){
        // A JSONException stops the loop. Items already added stay in the list, and the error is
        // only logged.
        try{
            JSONObject jsonFile = new JSONObject(response);
            JSONArray jsonInvoices = jsonFile.getJSONArray("invoiceHistory");
            invoices = new LinkedList<>();

            // Walks from the last element to the first, so JSON order a, b, c becomes list order
            // c, b, a, and headers are decided in that reversed order.
            for (int i = jsonInvoices.length() - 1; i >= 0; --i){
                UserInvoice invoice = new UserInvoice();

                // isNull is true both for an absent key and for a JSON null, so such fields keep
                // the UserInvoice default. The same holds for each field below.
                if(!jsonInvoices.getJSONObject(i).isNull("id")){
                    int id = jsonInvoices.getJSONObject(i).getInt("id");
                    invoice.setInvoiceId(id);
                }

                if(!jsonInvoices.getJSONObject(i).isNull("amount")){
                    double amount = jsonInvoices.getJSONObject(i).getDouble("amount");
                    invoice.setAmount(amount);
                }

                if(!jsonInvoices.getJSONObject(i).isNull("currencyId")){
                    String currencyId = jsonInvoices.getJSONObject(i).getString("currencyId");
                    invoice.setCurrencyId(currencyId);
                }

                if(!jsonInvoices.getJSONObject(i).isNull("date")){
                    String date = jsonInvoices.getJSONObject(i).getString("date");
                    invoice.setDate(date);
                }

                if(!jsonInvoices.getJSONObject(i).isNull("type")){
                    String type = jsonInvoices.getJSONObject(i).getString("type");
                    invoice.setType(type);
                }

                if(!jsonInvoices.getJSONObject(i).isNull("status")){
                    String status = jsonInvoices.getJSONObject(i).getString("status");
                    invoice.setStatus(status);
                }

                // if an item has same month as the previous, then it hasn't header
                // otherwise it has a header
                if (!month.equals("")) {
                    // month holds the previous item's month and is empty before the first item
                    // or after one without a date. For example, items in Mar, Mar, Feb get
                    // headers 1, 0, 1. A missing "date" key counts as an empty month.
                    if (!month.equals(MixUtils.getMM(jsonInvoices.getJSONObject(i).optString("date"), getContext())))
                        invoice.setHeader(1);
                    else invoice.setHeader(0);
                } else {
                    invoice.setHeader(1);
                }
                // Stored after the header decision, so the next iteration compares against this
                // item's month.
                month = MixUtils.getMM(jsonInvoices.getJSONObject(i).optString("date"), getContext());
                invoices.add(invoice);

            }
        }
        catch (JSONException e){
            Log.e(TAG, "Error on User Invoice map data: " + e.toString());
        }
    }


    /**
     * Creates the adaptor and attached to list.
     */
    private void loadInvoice(){
        // Any exception here is logged and swallowed, leaving the list without an adapter.
        try{
            mAdapter = new UserInvoiceArrayAdapter(
                    getActivity(),
                    android.R.id.list,
                    invoices);
            mAdapter.setNotifyOnChange(true);
            setListAdapter(mAdapter);
            if(this.invoices != null && invoices.size() == 0) {
                // On the first call from onCreate the view doesn't exist yet, so this branch only
                // acts if the layout was already inflated. onCreateView covers the other case.
                if (mRelativeLayout != null) {
                    TextView no_invoice = mRelativeLayout.findViewById(R.id.no_reg);
                    no_invoice.setVisibility(View.VISIBLE);
                    no_invoice.setText(getActivity().getResources().getString(com.jaltatia.ecobici.R.string.no_reg_user_invoice));
                }
            }
        }
        catch (Exception e){
            Log.e(TAG, "Error on load invoice: " + e.toString());
        }
    }


    @Override
    public void onDestroy() {
        // Asks the list to rebuild its row views before the fragment is torn down.
        listView.invalidateViews();
        super.onDestroy();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.user_invoice_list, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Returns true to mark show_usage as handled. Other items fall through to the default
        // handling.
        switch (item.getItemId()){
            case R.id.show_usage:
                showUsage();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Loads usage fragment.
     */
    private void showUsage(){
        // Builds the next screen from this fragment's own arguments, so both JSON responses are
        // passed along unchanged.
        try{
            UserUsageFragment fragment = new UserUsageFragment();
            // add data to bundle
            this.bundle.putString("invoiceResponse", getArguments().getString("invoiceResponse"));
            this.bundle.putString("usageResponse", getArguments().getString("usageResponse"));
            // The bundle field is reused, and putString overwrites the same two keys on each call.
            fragment.setArguments(bundle);

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // Pops every back-stack entry and then replaces the container without adding to the
            // back stack, so Back doesn't return to this list.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
        }
        catch (Exception e){
            Log.e(TAG, "Error on show Usage: " + e.toString());
        }
    }
}
