/*
 * Collects the failures a user ticked on a bike form and packs them into JSON objects with the
 * bike's plate number. prepareIncidence finds the views named "checkBox1" to "checkBoxN" by
 * resource name. For each ticked box it loads the string resource named with the prefix and the
 * same number. The resulting list is then passed to one of the writeJSON overloads, which differ
 * only in the extra keys they add next to "failure" and "plateNumber".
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

public class Bicycle {

	/**
	 * Numbering is 1-based and the checkbox and string share the same number. With countFailures 3
	 * and prefix p, ticking only checkBox2 returns a one-item list holding the string resource
	 * named p2. A count of zero or less returns an empty list.
	 */
	public static ArrayList prepareIncidence(FragmentActivity activity, View view, String packageName, int countFailures, 
	  String prefix) {
		
		int idCheckbox;
		int idString;
		ArrayList mArrayList = new ArrayList();
		String mString;
		CheckBox mCheckbox;
		
		Resources mResources = activity.getResources();
		
		for(int i=0; i<countFailures; i++) {
			idCheckbox = mResources.getIdentifier("checkBox" + (i+1), "id", packageName);

			// getIdentifier returns 0 when no id resource has that name, so numbers with no
			// matching checkbox are skipped.
			if(idCheckbox != 0) {
				mCheckbox = view.findViewById(idCheckbox);
				
				// findViewById gives null when the id exists in the package but not inside this
				// view, so such boxes are skipped too.
				if(mCheckbox != null && mCheckbox.isChecked()) {
					idString = (i+1);
					mString = getStringResourceByName(activity, prefix + idString, packageName);
					mArrayList.add(mString);
				}
			}
		}

		return mArrayList;

	}

	
	private static String getStringResourceByName(FragmentActivity activity, String stringByName, String packageName) {
		// If no string resource has this name the id is 0, and getString then throws
		// Resources.NotFoundException.
		int id = activity.getResources().getIdentifier(stringByName, "string", packageName);
		return activity.getString(id);
	}
	

	/*
	 * 
	 * {"failure":["Pedales","Asiento"],"plateNumber":" b050"}
	 * 
	 */
	public static JSONObject writeJSON(ArrayList arrayList, String plateNumber, int twitterWithNotMembersCmd) {

		JSONObject incidenceJSONObject = new JSONObject();
		JSONArray mJSONArray;

		try {			
			// The JSON array keeps the list's order, so failures appear in checkbox order.
			mJSONArray = new JSONArray(arrayList);
			incidenceJSONObject.put("failure", mJSONArray);
			incidenceJSONObject.put("plateNumber", plateNumber);
		} catch (JSONException e) {
			// On a JSONException the object is returned as far as it was filled.
			e.printStackTrace();
		}

		return incidenceJSONObject;

	}


	/*
	 * 
	 * {"failure":["Pedales","Asiento"],"plateNumber":" b050"}
	 * 
	 */
	public static JSONObject writeJSON(ArrayList arrayList, String plateNumber) {

		JSONObject incidenceJSONObject = new JSONObject();
		JSONArray mJSONArray;

		try {			
			mJSONArray = new JSONArray(arrayList);
			incidenceJSONObject.put("failure", mJSONArray);
			incidenceJSONObject.put("plateNumber", plateNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return incidenceJSONObject;


	}


	/*
	 * 
	 * Number Bike, List Failure, Comments
	 * 
	 */
	public static JSONObject writeJSON(ArrayList arrayList, String plateNumber, String comments) {

		JSONObject incidenceJSONObject = new JSONObject();
		JSONArray mJSONArray;

		try {			
			mJSONArray = new JSONArray(arrayList);
			incidenceJSONObject.put("failure", mJSONArray);
			incidenceJSONObject.put("plateNumber", plateNumber);
			incidenceJSONObject.put("comment", comments);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return incidenceJSONObject;

	}


	/*
	 * 
	 * Email, Phone, Number Bike, List Failure
	 * 
	 */
	public static JSONObject writeJSON(ArrayList arrayList, String plateNumber, String email, String phone) {

		JSONObject incidenceJSONObject = new JSONObject();
		JSONArray mJSONArray;

		try {			
			mJSONArray = new JSONArray(arrayList);
			incidenceJSONObject.put("failure", mJSONArray);
			incidenceJSONObject.put("plateNumber", plateNumber);
			// In org.json, putting a null value removes the key, so a null email or phone is left
			// out of the result.
			incidenceJSONObject.put("email", email);
			incidenceJSONObject.put("phone", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return incidenceJSONObject;

	}

}
