/*
 * When its view is created, sets the activity title to the report_damage string, registers the
 * fragment with the bus, and returns the relativeLayout field as its view.
 */
package com.jaltatia.ecobici.fragment.incidence;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.util.BusProvider;

public class InElectricBicycleFragment extends Fragment {
	
	private RelativeLayout relativeLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		getActivity().setTitle(getActivity().getResources().getString(R.string.report_damage));
		BusProvider.getInstance().register(this);

		return relativeLayout;
	}
	
}
