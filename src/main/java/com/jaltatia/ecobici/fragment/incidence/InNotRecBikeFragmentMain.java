/*
 * Form for reporting a bike that a dock did not recognise. onCreateView inflates the layout,
 * stores the slot, bicycle and station fields, and makes this fragment the send button's click
 * handler. onClick requires all three fields to be non-blank and the device to be online. It then
 * turns the fields into JSON with NotRecBike and hands a FlavourIncidenceTask to the host
 * activity, or shows a LoginDialog with the same JSON when the user is not logged in. The event
 * bus registration made in onCreateView lasts until onDestroy.
 */
package com.jaltatia.ecobici.fragment.incidence;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.task.FlavourIncidenceTask;
import com.jaltatia.ecobici.task.TaskRetainerFragment;
import com.jaltatia.ecobici.util.BusProvider;
import com.jaltatia.ecobici.util.LoginDialog;
import com.jaltatia.ecobici.util.SharedPreferencesUtils;
import com.jaltatia.ecobici.util.ShowDialogCallback;
import com.jaltatia.ecobici.util.UtilsMain;
import com.jaltatia.ecobici.util.incidence.NotRecBike;

import org.json.JSONObject;

/**
 *  Main class that contains methods for inflate fragment and set listeners
 *  @see androidx.fragment.app.Fragment
 *  @see android.view.View.OnClickListener
 */
public class InNotRecBikeFragmentMain extends Fragment implements View.OnClickListener{

    /**
     * Built from this base class, so subclasses log under the same fully qualified name.
     */
    protected final String TAG = InNotRecBikeFragmentMain.class.getName();

    /**
     * Root view from the latest onCreateView; the field lookups and the returned view share it.
     */
    protected View fragmentView;

    protected EditText idSlot;
    protected EditText idBicycle;
    protected EditText idStation;
    /**
     * Type tag sent both to the activity's task runner and to the login dialog.
     */
    protected final String TYPE_INCIDENT = "INC_UNREC";

    public InNotRecBikeFragmentMain() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        // Balanced by the unregister in onDestroy.
        BusProvider.getInstance().register(this);

        fragmentView = inflater.inflate(R.layout.incidence_bicycle_not_recognized, container, false);

        TextView sendButton = fragmentView.findViewById(R.id.incidence_send);

        idSlot = fragmentView.findViewById(R.id.id_slot);
        idBicycle = fragmentView.findViewById(R.id.id_bicycle);
        idStation = fragmentView.findViewById(R.id.id_station);

        // The fragment itself is the listener, so onClick below handles the send button.
        sendButton.setOnClickListener(this);

        String font = getResources().getString(R.string.font_regular);
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(),"fonts/"+font);

        idSlot.setTypeface(type);
        idBicycle.setTypeface(type);
        idStation.setTypeface(type);


        return fragmentView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // All three checks run even after one fails, so every blank field is flagged at once; for
        // example, a blank slot and a blank station mark two fields, and nothing is sent.
        boolean isValid = true;
        // Trimming makes whitespace-only input count as empty.
        if(idSlot.getText().toString().trim().equals("")) {
            idSlot.setError(getActivity().getResources().getString(R.string.empty_slot_id_alert));
            idSlot.setHint(getActivity().getResources().getString(R.string.empty_slot_id_mg));
            isValid = false;
        }

        if(idBicycle.getText().toString().trim().equals("")) {
            idBicycle.setError(getActivity().getResources().getString(R.string.empty_bic_id_alert));
            idBicycle.setHint(getActivity().getResources().getString(R.string.empty_bic_id_mg));
            isValid = false;
        }

        if(idStation.getText().toString().trim().equals("")) {
            idStation.setError(getActivity().getResources().getString(R.string.empty_sta_id_alert));
            idStation.setHint(getActivity().getResources().getString(R.string.empty_sta_id_mg));
            isValid = false;
        }

        if(isValid) {

             // Connectivity is checked only after the form passes, so an offline user with blank
             // fields sees the field errors first.
             if( UtilsMain.isOnline(getActivity())) {

                 // The untrimmed texts are passed on, so surrounding spaces reach the JSON.
                 JSONObject json = NotRecBike.writeJSON
                         (NotRecBike.prepareIncidence(idSlot.getText().toString(),
                                 idBicycle.getText().toString(),
                                 idStation.getText().toString()));

                // if user is logged, execute the task straight away
                if(SharedPreferencesUtils.getUserIsLogged(getActivity())) {
                    // The task is given to the host activity through runTaskWithString, so the
                    // activity must implement TaskRetainerFragment.RunTask and ShowDialogCallback.
                    FlavourIncidenceTask task = new FlavourIncidenceTask(getFragmentManager(),getActivity(),json,(ShowDialogCallback) getActivity(),((TaskRetainerFragment.RunTask)getActivity()));
                    ((TaskRetainerFragment.RunTask)getActivity()).runTaskWithString(task,"","",TYPE_INCIDENT);
                } else {
                    // if user is NOT logged, show dialog
                    LoginDialog dialog = LoginDialog.newInstance(TYPE_INCIDENT, json, false);
                    // The dialog gets the same type tag and JSON; the login flag is read again
                    // right after show returns.
                    dialog.show(getActivity().getSupportFragmentManager(),"login dialog");
                    // check again whether the user is logged in
                    if(SharedPreferencesUtils.getUserIsLogged(getActivity())) {
                        FlavourIncidenceTask task = new FlavourIncidenceTask(getFragmentManager(),getActivity(),json,(ShowDialogCallback) getActivity(),((TaskRetainerFragment.RunTask)getActivity()));
                        ((TaskRetainerFragment.RunTask)getActivity()).runTaskWithString(task,"","",TYPE_INCIDENT);
                    }
                }
            } else {
                // When offline, nothing is built or sent; the host must be an AppCompatActivity
                // for this cast.
                UtilsMain.showNoConnectionDialog((AppCompatActivity) getActivity());
            }
        }
    }
}
