/*
 * Wraps a free-text comment in a small Incidence holder and writes it as a JSON object whose only
 * key is "comment". prepareIncidence builds the holder and writeJSON serializes it.
 */
package com.jaltatia.ecobici.util.incidence;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Comments {

	public static Incidence prepareIncidence(String comment) {
		return new Incidence(comment); 
	}


	public static class Incidence {

		String comment;

		public Incidence(String comment) {
			super();
			this.comment = comment;
		}

		public String getComment() {
			return comment;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

	}


	public static JSONObject writeJSON(Incidence incidence) {

		JSONObject incidenceJSONObject = null;

		try {

			incidenceJSONObject = new JSONObject();
			// A null comment yields an empty object, because putting a null value removes the key.
			incidenceJSONObject.put("comment", incidence.getComment());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return incidenceJSONObject;
	}
	
	
	private static String getStringResourceByName(FragmentActivity activity, String stringByName, String packageName) {
		int id = activity.getResources().getIdentifier(stringByName, "string", packageName);
		return activity.getString(id);
	}

}
