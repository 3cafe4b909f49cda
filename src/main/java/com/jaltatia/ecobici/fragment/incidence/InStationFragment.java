/*
 * Station incident form: the user enters a station number and ticks at most one of five check
 * boxes. On send, the fragment requires a non-blank number and collects the choice through
 * Station.prepareIncidence. If the device is online, it builds JSON and either hands a
 * FlavourIncidenceTask to the host activity or shows a LoginDialog to a user who is not logged in.
 * An alert appears when prepareIncidence returns an empty list. The check box listeners make the
 * five boxes act as a single choice. The bus registration made in onCreateView is undone in
 * onDestroy.
 */
package com.jaltatia.ecobici.fragment.incidence;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.task.FlavourIncidenceTask;
import com.jaltatia.ecobici.task.TaskRetainerFragment;
import com.jaltatia.ecobici.util.BusProvider;
import com.jaltatia.ecobici.util.FlavourDialogUtils;
import com.jaltatia.ecobici.util.LoginDialog;
import com.jaltatia.ecobici.util.SharedPreferencesUtils;
import com.jaltatia.ecobici.util.ShowDialogCallback;
import com.jaltatia.ecobici.util.UtilsMain;
import com.jaltatia.ecobici.util.incidence.Station;

import java.util.ArrayList;

import org.json.JSONObject;

public class InStationFragment extends Fragment {

    /**
     * Inflated root, kept so the click handler can pass it to Station.prepareIncidence together
     * with the box count, name prefix and package name.
     */
    private RelativeLayout relativeLayout;
    /**
     * Set from the station field only just before the JSON is built.
     */
    private String idNumber;
    /**
     * Type tag for both the task runner and the login dialog.
     */
    private final String TYPE_INCIDENT = "INC_STA";
    private EditText idStation;

    @Override
    public void onResume() {
        // Only delegates; nothing is refreshed on resume.
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BusProvider.getInstance().register(this);
        relativeLayout = (RelativeLayout) inflater.inflate(R.layout.incidence_station, container, false);

        TextView sendButton = relativeLayout.findViewById(R.id.incidence_send);
        idStation = relativeLayout.findViewById(R.id.id_station);
        idStation.setInputType(InputType.TYPE_CLASS_TEXT);
        // This second call replaces the text type set just before, so the field ends with a
        // numeric input type.
        idStation.setInputType(InputType.TYPE_CLASS_NUMBER);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the station number is checked here; whether an option was chosen is decided
                // after Station.prepareIncidence returns.
                boolean checkId = true;
                if(idStation.getText().toString().trim().equals("")) {
                    idStation.setError(getActivity().getResources().getString(R.string.empty_sta_id_alert));
                    idStation.setHint(getActivity().getResources().getString(R.string.empty_sta_id_mg));
                    checkId = false;
                }

                if (checkId) {

                    // The option count is a string resource parsed as an int; a non-numeric value
                    // would throw NumberFormatException here.
                    int checkBoxNumber = Integer.parseInt(getActivity().getResources().getString(R.string.inc_sta_number));
                    // Name prefix passed with the count and package name to
                    // Station.prepareIncidence, whose returned list decides below whether anything
                    // is sent.
                    String checkBoxString = "inc_sta_val";
                    ArrayList<String> incidences = null;
                    String packageName = getActivity().getPackageName();

                    incidences = Station.
                            prepareIncidence(getActivity(), relativeLayout, checkBoxNumber, checkBoxString, packageName);

                    // An empty list stops the send and shows the fields-to-fill alert;
                    // connectivity is checked only once the list is non-empty.
                    if (incidences.size()!=0) {

                        if( UtilsMain.isOnline(getActivity())) {

                            // Read untrimmed, after the blank check above has passed.
                            idNumber = idStation.getText().toString();
                            JSONObject json = Station.writeJSON(incidences,idNumber);

                            // if user is logged, execute the task straight away
                            if(SharedPreferencesUtils.getUserIsLogged(getActivity())) {
                                // The host activity must implement ShowDialogCallback and
                                // TaskRetainerFragment.RunTask; it runs the task with two empty
                                // strings and the type tag.
                                FlavourIncidenceTask task = new FlavourIncidenceTask(getFragmentManager(),getActivity(),json,(ShowDialogCallback) getActivity(),((TaskRetainerFragment.RunTask)getActivity()));
                                ((TaskRetainerFragment.RunTask)getActivity()).runTaskWithString(task,"","",TYPE_INCIDENT);

                            } else {
                                // if user is NOT logged, show dialog
                                LoginDialog dialog = LoginDialog.newInstance(TYPE_INCIDENT, json, false);
                                // The dialog gets the same type tag and JSON; the login flag is
                                // read again right after show returns.
                                dialog.show(getActivity().getSupportFragmentManager(),"login dialog");
                                // check again whether the user is logged in
                                if(SharedPreferencesUtils.getUserIsLogged(getActivity())){
                                    FlavourIncidenceTask task = new FlavourIncidenceTask(getFragmentManager(),getActivity(),json,(ShowDialogCallback) getActivity(),((TaskRetainerFragment.RunTask)getActivity()));
                                    ((TaskRetainerFragment.RunTask)getActivity()).runTaskWithString(task,"","",TYPE_INCIDENT);
                                }

                            }
                        } else
                            UtilsMain.showNoConnectionDialog((AppCompatActivity) getActivity());

                    } else {
                        // Alert with a single OK button and no click listener, shown through the
                        // activity's fragment manager under the tag "fields to fill".
                        FlavourDialogUtils.showAlertWithPositiveButton(getActivity().getResources().getString(R.string.fields_to_fill), true, R.string.ok, null)
                                .show(getActivity().getSupportFragmentManager(), "fields to fill");
                    }
                }
            }
        });

        // Same regular font resource and assets folder as the other report screens; it is applied
        // to the station field and all five boxes.
        String font = getResources().getString(R.string.font_regular);
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(),"fonts/"+font);
        idStation.setTypeface(type);

        final CheckBox checkBox1 = relativeLayout.findViewById(R.id.checkBox1);
        checkBox1.setTypeface(type);

        final CheckBox checkBox2 = relativeLayout.findViewById(R.id.checkBox2);
        checkBox2.setTypeface(type);

        final CheckBox checkBox3 = relativeLayout.findViewById(R.id.checkBox3);
        checkBox3.setTypeface(type);

        final CheckBox checkBox4 = relativeLayout.findViewById(R.id.checkBox4);
        checkBox4.setTypeface(type);

        final CheckBox checkBox5 = relativeLayout.findViewById(R.id.checkBox5);
        checkBox5.setTypeface(type);

        // Ticking one box clears the other four, so at most one stays ticked; for example, ticking
        // box 3 while box 1 is ticked unticks box 1. Unticking fires these listeners with
        // isChecked false, which does nothing, so the clearing does not cascade.
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    unCheckBoxes(checkBox2,checkBox3,checkBox4,checkBox5);
            }
        });

        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    unCheckBoxes(checkBox1,checkBox3,checkBox4,checkBox5);
            }
        });

        checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    unCheckBoxes(checkBox1,checkBox2,checkBox4,checkBox5);
            }
        });

        checkBox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    unCheckBoxes(checkBox1,checkBox2,checkBox3,checkBox5);
            }
        });

        checkBox5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    unCheckBoxes(checkBox1,checkBox2,checkBox3,checkBox4);
            }
        });

        return relativeLayout;
    }

    /**
     * Callers pass every box except the one just ticked; setting an already unchecked box to false
     * changes nothing.
     */
    private void unCheckBoxes(CheckBox checkBox1, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4) {
        checkBox1.setChecked(false);
        checkBox2.setChecked(false);
        checkBox3.setChecked(false);
        checkBox4.setChecked(false);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        // Balances the bus registration in onCreateView.
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

}
