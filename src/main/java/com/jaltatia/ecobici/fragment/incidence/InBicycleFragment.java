/*
 * Form for reporting a bicycle incident. The user enters a numeric bicycle id, and tapping send
 * validates it and hands the layout to Bicycle.prepareIncidence. When that returns values and the
 * device is online, the JSON from Bicycle.writeJSON is sent through an IncideceTask. The fragment
 * registers with the bus when its view is created and unregisters in onDestroy. The host activity
 * must implement ShowDialogCallback and TaskRetainerFragment.RunTask, since both casts are made on
 * send.
 */
package com.jaltatia.ecobici.fragment.incidence;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.task.IncideceTask;
import com.jaltatia.ecobici.task.TaskRetainerFragment;
import com.jaltatia.ecobici.util.BusProvider;
import com.jaltatia.ecobici.util.ShowDialogCallback;
import com.jaltatia.ecobici.util.UtilsMain;
import com.jaltatia.ecobici.util.incidence.Bicycle;

import java.util.ArrayList;

import org.json.JSONObject;

public class InBicycleFragment extends Fragment {
	
	private EditText idBicycle;
	/**
	 * Passed as the third execute argument to mark the request type.
	 */
	private final String TYPE_INCIDENT="INC_BIC";
	private RelativeLayout relativeLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		BusProvider.getInstance().register(this);
		relativeLayout = (RelativeLayout) inflater.inflate(R.layout.incidence_bicycle, container, false);

		TextView send = relativeLayout.findViewById(R.id.incidence_send);
		idBicycle = relativeLayout.findViewById(R.id.idbicycle);
		// Numeric keyboard only. The text is still passed to writeJSON as a string, untrimmed.
		idBicycle.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as empty and only sets an error and a hint. Nothing
				// is sent.
				if(idBicycle.getText().toString().trim().equals("")){
					idBicycle.setError(getActivity().getResources().getString(R.string.empty_bic_id_alert));
					idBicycle.setHint(getActivity().getResources().getString(R.string.empty_bic_id_mg));
				}
				else{
					// The count comes from the inc_bic_number string resource, and
					// Integer.parseInt throws NumberFormatException if that resource isn't a plain
					// integer.
					ArrayList<String> list = Bicycle.prepareIncidence(getActivity(),
							relativeLayout, getActivity().getPackageName(),
							Integer.parseInt(getActivity().getResources()
									.getString(R.string.inc_bic_number)),
							"inc_bic_val");
					
					// An empty result shows the fields_to_fill alert instead of sending.
					if(list.size()!=0){
						if(UtilsMain.isOnline(getActivity())){
							JSONObject jsonObject;
							jsonObject=Bicycle.writeJSON(list, idBicycle.getText().toString(),0);
                            // Both casts throw ClassCastException if the host activity doesn't
                            // implement these interfaces.
                            new IncideceTask(getFragmentManager(),getActivity(),jsonObject,(ShowDialogCallback)getActivity(),(TaskRetainerFragment.RunTask)getActivity()).execute("", "", TYPE_INCIDENT);
						}
						else{
							UtilsMain.showNoConnectionDialog((AppCompatActivity) getActivity());
						}
					}
					else {							
						AlertDialog.Builder dialog = new AlertDialog.Builder(
								getActivity());
		        		dialog.setMessage(getActivity().getResources().getString(R.string.fields_to_fill))
		        		.setCancelable(true)	        		
			    		.setPositiveButton(getActivity().getResources().getString(R.string.ok), null);
			    
		        		AlertDialog alertDialog = dialog.create();
						
		        		alertDialog.show();
						
					}
				}
			}
		});
		
		//Font
        String family = getResources().getString(R.string.font_regular);
		// createFromAsset throws if fonts/ plus the configured family isn't in the assets, which
		// fails view creation.
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + family);
		
		idBicycle.setTypeface(tf);
		
		((CheckBox) relativeLayout.findViewById(R.id.checkBox1)).setTypeface(tf);
		((CheckBox) relativeLayout.findViewById(R.id.checkBox2)).setTypeface(tf);
		((CheckBox) relativeLayout.findViewById(R.id.checkBox3)).setTypeface(tf);
		((CheckBox) relativeLayout.findViewById(R.id.checkBox4)).setTypeface(tf);
		((CheckBox) relativeLayout.findViewById(R.id.checkBox5)).setTypeface(tf);
		((CheckBox) relativeLayout.findViewById(R.id.checkBox6)).setTypeface(tf);
		((CheckBox) relativeLayout.findViewById(R.id.checkBox7)).setTypeface(tf);
		((CheckBox) relativeLayout.findViewById(R.id.checkBox8)).setTypeface(tf);
		((CheckBox) relativeLayout.findViewById(R.id.checkBox9)).setTypeface(tf);
		
		return relativeLayout;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override	
	public void onDestroy() {
        super.onDestroy();
		// Pairs with the register call in onCreateView.
		BusProvider.getInstance().unregister(this);
	}

}
