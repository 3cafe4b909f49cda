package com.jaltatia.ecobici.util;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.SmartbikeApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Asks the directions web service, whose address is the directions_url string, for a route and
 * decodes its points.
 */
public class GMapV2Direction {

    /**
     * Blocking GET, so call it off the main thread. mode is the travel mode, e.g. "bicycling".
     */
    public JSONObject getDocument(LatLng start, LatLng end, String mode, String apiKey)
            throws IOException, JSONException {
        String url = SmartbikeApplication.getApplication().getString(R.string.directions_url)
                + "?origin=" + start.latitude + "," + start.longitude
                + "&destination=" + end.latitude + "," + end.longitude
                + "&mode=" + URLEncoder.encode(mode, "UTF-8")
                + "&key=" + URLEncoder.encode(apiKey, "UTF-8");
        return new JSONObject(new HTTPDataHandler().getHTTPData(url));
    }

    /**
     * The points of the first route, step by step; the overview line when the route has no steps.
     * Empty when the status is not "OK".
     */
    public ArrayList<LatLng> getDirection(JSONObject doc) throws JSONException {
        ArrayList<LatLng> points = new ArrayList<>();
        if (!"OK".equals(doc.optString("status"))) {
            return points;
        }
        JSONObject route = doc.getJSONArray("routes").getJSONObject(0);
        JSONArray legs = route.optJSONArray("legs");
        for (int i = 0; legs != null && i < legs.length(); i++) {
            JSONArray steps = legs.getJSONObject(i).getJSONArray("steps");
            for (int j = 0; j < steps.length(); j++) {
                points.addAll(PolyUtil.decode(steps.getJSONObject(j).getJSONObject("polyline").getString("points")));
            }
        }
        if (points.isEmpty()) {
            points.addAll(PolyUtil.decode(route.getJSONObject("overview_polyline").getString("points")));
        }
        return points;
    }
}
