/*
 * Collects the failures a user ticked on a station form and packs them into JSON with the station
 * number. It has the same checkbox-to-string scan as the bike form. prepareIncidence returns the
 * label of each ticked "checkBoxN", loaded from the string resource named prefix plus N, in
 * checkbox order. writeJSON places that list under "failure" and the station under "number".
 */
package com.jaltatia.ecobici.util.incidence;

import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Station {

	/**
	 * The parameters come in a different order from the bike form's version: the count comes first
	 * and the package name last. Ticking checkBox1 and checkBox3 with countFailures 3 returns the
	 * strings named prefix1 and prefix3, in that order.
	 */
	public static ArrayList prepareIncidence(FragmentActivity activity, View view, int countFailures, String prefix, String packageName) {
		
		int idCheckbox;
		int idString;
		ArrayList mArrayList = new ArrayList();
		String mString;
		CheckBox mCheckbox;
		
		Resources mResources = activity.getResources();
		
		for(int i=0; i<countFailures; i++) {
			idCheckbox = mResources.getIdentifier("checkBox" + (i+1), "id", packageName);
			
			if(idCheckbox != 0) {
				mCheckbox = view.findViewById(idCheckbox);
				
				if(mCheckbox != null && mCheckbox.isChecked()) {
					idString = (i+1);
					mString = getStringResourceByName(activity, prefix + idString, packageName);
					mArrayList.add(mString);
				}
			}
		}

		return mArrayList;

	}

	
	/**
	 * This copy is public, so other classes can resolve a string by name. An unknown name gives id
	 * 0, and getString then throws Resources.NotFoundException.
	 */
	public static String getStringResourceByName(FragmentActivity activity, String stringByName, String packageName) {
		int id = activity.getResources().getIdentifier(stringByName, "string", packageName);
		return activity.getString(id);
	}
	
	
	
	/*
	 * 
	 * 		{"failure":["Pantalla tiene muchos errores.","Bicicleta se enciende.","Bicicleta se desenganchó del cajón."],"number":"2"}
	 * 
	 */
	public static JSONObject writeJSON(ArrayList arrayList, String stationNumber) {

		JSONObject incidenceJSONObject = new JSONObject();
		JSONArray mJSONArray;

		try {			
			// The list's entries become the array elements unchanged. An empty list gives
			// "failure":[].
			mJSONArray = new JSONArray(arrayList);
			incidenceJSONObject.put("failure", mJSONArray);
			incidenceJSONObject.put("number", stationNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return incidenceJSONObject;

	}
	
	
}
