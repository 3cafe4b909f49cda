/*
 * Measures how far each station or public-transport item lies from a given point, stores that
 * distance on the item and reorders the list an adapter shows. updateDistance is the entry point.
 * It picks the item type from the adapter's class and copies the items out. It then passes them to
 * getDistancesStation or getDistanceTransport, which fill in distances through calculateDistance
 * and sort, and finally refills the adapter. The search type given at construction decides how
 * stations are sorted, while transports always go to one fixed sort routine.
 */
package com.jaltatia.ecobici.model;

import android.location.Location;

import com.jaltatia.ecobici.adapter.AdapterListStation;
import com.jaltatia.ecobici.adapter.PublicTransportArrayAdapter;
import com.jaltatia.ecobici.modelrealm.PublicTransportRealm;
import com.jaltatia.ecobici.modelrealm.StationRealm;
import com.jaltatia.ecobici.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;

public class DistanceController {
    /**
     * Scratch value that is written and read back for each item in turn, so after a pass it holds
     * only the last item's distance.
     */
    private float distanceBetweenPoints;
    /**
     * Station sort key: "STATE", "STATION", "DISTANCE" or null. It is fixed after construction
     * because its setter is private.
     */
    private String searchType;

    DistanceController(String searchType){
        setSearchType(searchType);
    }

    /**
     * An adapter of any other type, or null, matches neither branch, and nothing changes.
     */
    public void updateDistance(Object adapter, double latitude, double longitude)
    {
        if(adapter instanceof AdapterListStation){   //If adapter is instance of AdapterListStation
            ArrayList<StationRealm> stations = new ArrayList<>();
            AdapterListStation currentAdapter = ((AdapterListStation) adapter);
            // Copying into a separate list keeps the items available after the adapter's clear()
            // below.
            stations.addAll(currentAdapter.getObjects());  //Get all stations on adapter

            stations = getDistancesStation(stations, latitude, longitude);
            currentAdapter.clear();
            for (StationRealm station : stations)
                currentAdapter.add(station);
            currentAdapter.notifyDataSetChanged();
        } else if(adapter instanceof PublicTransportArrayAdapter){
            ArrayList<PublicTransportRealm> publicTransports = new ArrayList<>();
            PublicTransportArrayAdapter currentAdapter = (PublicTransportArrayAdapter)adapter;
            publicTransports.addAll(currentAdapter.getTransport()); //Get all transports on adapter

            publicTransports = getDistanceTransport(publicTransports, latitude, longitude);

            currentAdapter.clear();
            for (PublicTransportRealm transport : publicTransports)
                currentAdapter.add(transport);
            currentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Transport items always go to sortPublicTransport, whatever the search type.
     */
    private ArrayList<PublicTransportRealm> getDistanceTransport(ArrayList<PublicTransportRealm> listToAdapt, double latitude, double longitude) {
        for (PublicTransportRealm transport : listToAdapt) {
            setDistanceBetweenPoints(calculateDistance(transport.getLatitude(), transport.getLongitude(), latitude, longitude));
            transport.setDistanceTo(getDistanceBetweenPoints());
        }
        sortDistanceTransport(listToAdapt);
        return listToAdapt;
    }

    /**
     * Updates the items in place and returns the same list object, ordered by the search type.
     */
    public ArrayList<StationRealm> getDistancesStation(ArrayList<StationRealm> listToAdapt, double latitude, double longitude) {
        for (StationRealm station : listToAdapt) {
            setDistanceBetweenPoints(calculateDistance(station.getLocation().getLat(), station.getLocation().getLon(), latitude, longitude));
            station.setDistanceTo(getDistanceBetweenPoints());
        }
        sortBySearchType(listToAdapt);
        return listToAdapt;
    }

    /**
     * Sort the list of stations depending on Search Type: <STATE>, <STATION> or <DISTANCE>.
     * Without a search type the stations are sorted by distance.
     */
    private void sortBySearchType(ArrayList<StationRealm> listToAdapt) {
        try {
            if(getSearchType() != null) {
                // A non-null type other than the three cases matches nothing, so no sort call is
                // made and the list keeps its measured order.
                switch (getSearchType()) {
                    case "STATE":
                        StationRealm.sortStations(listToAdapt, "STATE");
                        break;
                    case "STATION":
                        StationRealm.sortStations(listToAdapt, "STATION");
                        break;
                    case "DISTANCE":
                        // "DISTANCE" and a null search type both use the one-argument overload.
                        StationRealm.sortStations(listToAdapt);
                        break;
                }
            }else{
                StationRealm.sortStations(listToAdapt);
            }
        } catch (Exception e) {
            // A sorting failure is logged with the class name and, through the anonymous class's
            // enclosing method, the name "sortBySearchType". It is not rethrown.
            ExceptionHandler.printExceptionStackTrace(this.getClass().getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), e);
        }
    }

    private void sortDistanceTransport(List <PublicTransportRealm> listToAdapt) {
        try {
            PublicTransportRealm.sortPublicTransport(listToAdapt);
        } catch (Exception e) {
            ExceptionHandler.printExceptionStackTrace(this.getClass().getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), e);
        }
    }

    /**
     * The item's point comes first and the reference point second. Location.distanceBetween writes
     * the distance in meters into the first array slot.
     */
    private float calculateDistance(double sLatitude, double sLongitude, double latitude, double longitude) {
        float[] result = new float[1];

        // A reference latitude or longitude of exactly 0 skips the measurement, so a reference of
        // (19.4, 0.0) gives 0 for every item.
        if(latitude != 0 && longitude != 0){
            Location.distanceBetween(sLatitude, sLongitude, latitude, longitude, result);
        }else{
            result[0] = 0;
        }
        return result[0];
    }

    private float getDistanceBetweenPoints() {
        return distanceBetweenPoints;
    }

    private void setDistanceBetweenPoints(float distanceBetweenPoints) {
        this.distanceBetweenPoints = distanceBetweenPoints;
    }

    private String getSearchType() {
        return searchType;
    }

    private void setSearchType(String searchType) {
        this.searchType = searchType;
    }

}
