/*
 * Builds a record of a bike tied to a slot and a station, then writes it as JSON with the keys
 * "plateNumber", "stationNumber" and "slotNumber". prepareIncidence takes the three values as
 * strings in the order slot, bike, station and stores them in an Incidence. writeJSON reads them
 * back through the getters.
 */
package com.jaltatia.ecobici.util.incidence;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class NotRecBike {

	public static Incidence prepareIncidence(
			String numberSlot, String idBike, String idStation) {

		// The argument order is slot, bike, station. Swapping two strings would still compile but
		// would put them under the wrong JSON keys.
		return new Incidence(numberSlot, idBike, idStation); 

	}

	private static String getStringResourceByName(FragmentActivity activity, String stringByName, String packageName) {
		int id = activity.getResources().getIdentifier(stringByName, "string", packageName);
		return activity.getString(id);
	}

	public static class Incidence {

		String slot;
		String idBicycle;
		String idStation;

		public Incidence(String slot, String idBike, String idStation) {
			super();
			this.slot = slot;
			this.idBicycle = idBike;
			this.idStation = idStation;
		}

		public String getIdStation() {
			return idStation;
		}

		public void setIdStation(String idStation) {
			this.idStation = idStation;
		}

		public String getSlot() {
			return slot;
		}

		public void setSlot(String slot) {
			this.slot = slot;
		}

		public String getIdBicycle() {
			return idBicycle;
		}

		public void setIdBicycle(String idBicycle) {
			this.idBicycle = idBicycle;
		}

	}

	
	/*
	 * 
	 * {"plateNumber":"b050","stationNumber":"258","slotNumber":"2"}
	 * 
	 */  
	public static JSONObject writeJSON(Incidence incidence) {

		JSONObject incidenceJSONObject = new JSONObject();

		try {
			// The bike id goes out as "plateNumber" and the station id as "stationNumber". A null
			// field drops its key, since putting a null value removes it.
			incidenceJSONObject.put("plateNumber", incidence.getIdBicycle());
			incidenceJSONObject.put("stationNumber", incidence.getIdStation());
			incidenceJSONObject.put("slotNumber", incidence.getSlot());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return incidenceJSONObject;

	}

}
