/*
 * Records a single ride and hands every map drawing step to an OnRouteLocationChangedListener.
 * startRoute places the start marker and seeds the point, speed and timestamp lists from the first
 * location. Each later fix goes through doOnLocationChanged, which extends the polyline, adds to
 * the distance and appends to those lists. stopRoute places the end marker. saveRoute stores the
 * route and keeps the returned id for loadRouteMap. recreateRoute rebuilds the drawing from the
 * stored points.
 */
package com.jaltatia.ecobici.services.route.controller;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.maps.android.PolyUtil;
import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.SmartbikeApplication;
import com.jaltatia.ecobici.fragment.RouteMapFragment;
import com.jaltatia.ecobici.modelrealm.RouteRealm;
import com.jaltatia.ecobici.realmdb.RealmDBRoutes;
import com.jaltatia.ecobici.util.ConstantsMain;
import com.jaltatia.ecobici.util.ExceptionHandler;
import com.jaltatia.ecobici.util.MixUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class RouteController {
    private final static String TAG = RouteController.class.getName();

    /**
     * Passed as the mode argument of addPolylineIcon to tell the listener which marker to draw.
     */
    public final static int ROUTE_MARKER_END = 0;
    public final static int ROUTE_MARKER_START = 1;

    private ArrayList<Polyline> polylineRoutes = new ArrayList<>();
    private ArrayList<Marker> markerInitEndRoutes = new ArrayList<>();
    /**
     * routeList, routeSpeed and routeSpeedTimestamps are parallel: startRoute and each
     * doOnLocationChanged append one entry to each, so one index gives a point, its speed and the
     * time it was recorded.
     */
    private ArrayList<LatLng> routeList;
    private ArrayList<Float> routeSpeed;
    private ArrayList<Long> routeSpeedTimestamps;

    private Polyline polyline;

    private float distanceRoute;
    /**
     * Stays 0 until saveRoute stores a route, and loadRouteMap passes whatever value it holds.
     */
    private int routeId = 0;
    /**
     * Only the value "electric" changes behaviour, in saveRoute.
     */
    private String bikeType = "normal";

    private Context mContext;
    private OnRouteLocationChangedListener routeLocationChangedListener;

    public RouteController(FragmentActivity mContext, OnRouteLocationChangedListener routeLocationChangedListener) {
        Log.d(TAG, "RouteController");
        this.mContext = mContext;
        this.routeLocationChangedListener = routeLocationChangedListener;
    }

    public void startRoute(Location location){
        Log.d(TAG, "startRoute");
        try {
            // The marker the listener returns is kept, together with the end marker, in
            // markerInitEndRoutes.
            markerInitEndRoutes.add(routeLocationChangedListener.addPolylineIcon(ROUTE_MARKER_START, location.getLatitude(), location.getLongitude()));

            polyline = routeLocationChangedListener.addInitialPolyline(location.getLatitude(), location.getLongitude());

            // Starting a route resets the distance and replaces all three lists, so data from an
            // earlier route on this instance is dropped.
            distanceRoute = 0;

            //Inicializamos los valores
            routeList = new ArrayList<>();
            routeList.add(new LatLng(location.getLatitude(), location.getLongitude()));
            routeSpeed = new ArrayList<>();
            routeSpeedTimestamps = new ArrayList<>();
            routeSpeed.add(location.getSpeed());
            routeSpeedTimestamps.add(System.currentTimeMillis());
        }catch (Exception e){
            ExceptionHandler.printExceptionMessage(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e);
        }
    }

    public void stopRoute(Location location){
        // Uses the location passed in, which the service gives as its last known fix.
        markerInitEndRoutes.add(routeLocationChangedListener.addPolylineIcon(ROUTE_MARKER_END, location.getLatitude(), location.getLongitude()));
    }

    /*
     * Recrea una ruta en caso de que la aplicación se cierre brevemente
     & regrese y aun no se termine de grabar la ruta */
    public void recreateRoute(boolean addFinalMarker){
        try {
            // Clearing first keeps the list to the newly drawn start and end markers.
            markerInitEndRoutes.clear();
            markerInitEndRoutes.add(routeLocationChangedListener.addPolylineIcon(ROUTE_MARKER_START, routeList.get(0).latitude, routeList.get(0).longitude));

            polyline = routeLocationChangedListener.addInitialPolyline(routeList.get(0).latitude, routeList.get(0).longitude);
            int routeListSize = routeList.size();
            // Starts at index 1 because point 0 already began the polyline. With three points,
            // drawPolyline runs for indexes 1 and 2.
            for (int i=1; i< routeListSize; i++){
                polyline = routeLocationChangedListener.drawPolyline(polyline, routeList.get(i).latitude, routeList.get(i).longitude);
            }
            if(addFinalMarker){
                // An end marker needs at least a start and one more point, so a route with only
                // its first fix gets no end marker.
                if(routeList.size() >= 2) {
                    if(routeList.get(routeListSize - 1) != null) {
                        markerInitEndRoutes.add(routeLocationChangedListener.addPolylineIcon(RouteController.ROUTE_MARKER_END, routeList.get(routeListSize - 1).latitude, routeList.get(routeListSize - 1).longitude));
                    }
                }
            }
        }catch (Exception e){
            ExceptionHandler.printExceptionMessage(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e);
        }
    }

    public void saveRoute(long time, Context context){
        Log.d(TAG, "saveRoute");
        try {
            // The points are stored as one encoded polyline string and not as separate rows.
            String path = PolyUtil.encode(routeList);
            Double coSaved = MixUtils.getCOSaved(distanceRoute);
            Calendar c = Calendar.getInstance();

            RouteRealm route = new RouteRealm();

            // Going through String.valueOf keeps the float's short decimal form, so 0.1f is stored
            // as 0.1 rather than as its wider binary value as a double.
            route.setDistance(Double.parseDouble(String.valueOf(distanceRoute)));
            route.setTime(time);
            String speedAv = MixUtils.calculateSpeedAverageString(routeSpeed, routeSpeedTimestamps);
            route.setSpeedAv(speedAv);
            String speedMax = MixUtils.calculateSpeedMax(routeSpeed);
            route.setSpeedMax(speedMax);
            double speed = MixUtils.calculateSpeedAverage(routeSpeed, routeSpeedTimestamps);
            // The speed is multiplied by 3.6, the metres-per-second to kilometres-per-hour factor,
            // so an average of 5 gives 18.
            Double calories = MixUtils.getCalories((float) (speed * 3.6), time);

            // Electric bikes always store 0 calories, whatever getCalories returned.
            if(getBikeType().equals("electric")){
                route.setCalories(0.0);
            }else {
                route.setCalories(calories);
            }
            route.setCoSaved(coSaved);

            long millis = c.getTimeInMillis();
            route.setTimeStamp(millis);
            String fechaActual = MixUtils.getDate(c.getTimeInMillis(), context);
            String dia = MixUtils.getDay(c.getTimeInMillis(), context);
            int week = c.get(Calendar.WEEK_OF_YEAR);
            // Calendar.MONTH counts from zero, so January is stored as 0.
            int month = c.get(Calendar.MONTH);
            int year = c.get(Calendar.YEAR);
            route.setDate(fechaActual);
            route.setDay(dia);
            route.setWeek(week);
            route.setMonth(month);
            route.setYear(year);
            route.setBikeType(getBikeType());

            route.setPath(path);

            // The id is kept so loadRouteMap can open this route. If anything above throws, the
            // route is not stored and routeId keeps its earlier value.
            routeId = new RealmDBRoutes(context).addRoute(route);

            Log.d("svrou", "RouteController saveRoute routeID:" + routeId);

        }catch (Exception e){
            ExceptionHandler.printExceptionMessage(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e);
        }
    }

    public void loadRouteMap(FragmentManager fragmentManager){
        Log.d(TAG, "loadRouteMap");
        FragmentTransaction fragmentTransaction = null;
        try {
            SmartbikeApplication.getApplication().setCurrentMenuScreen(ConstantsMain.ROUTES_MAP);
            Fragment fragmentRouteMap = new RouteMapFragment();
            Bundle extras = new Bundle();
            // RouteMapFragment receives the id as a string under the "route_id" key.
            extras.putString("route_id", String.valueOf(routeId));

            fragmentRouteMap.setArguments(extras);

            fragmentTransaction = fragmentManager.beginTransaction();
            // Adding to the back stack lets Back return to the screen that was replaced.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.replace(R.id.container, fragmentRouteMap);
            fragmentTransaction.commit();


        }catch (Exception e){
            ExceptionHandler.printExceptionMessage(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e);
        }
    }

    /**
     * locationLastParam is the previous fix, and distance is measured from it to the new one. The
     * lists are created only in startRoute, so this depends on startRoute having run.
     */
    public void doOnLocationChanged(Location locationParam, Location locationLastParam) {
        try {
            double latitude = locationParam.getLatitude();
            double longitude = locationParam.getLongitude();
            double latitudeLast = locationLastParam.getLatitude();
            double longitudeLast = locationLastParam.getLongitude();

            // The map is centred and the polyline extended before the distance, and only then are
            // the lists updated. If any step throws, the rest of the steps are skipped and the
            // error is logged.
            routeLocationChangedListener.centerMap(locationParam);
            // Actualizamos el Polyline
            polyline = routeLocationChangedListener.drawPolyline(polyline, latitude, longitude);
            // Actualizamos la distancia recorrida.
            distanceRoute += calculateDistance(latitude, longitude, latitudeLast, longitudeLast);

            // The total so far is in metres, because calculateDistance returns metres.
            routeLocationChangedListener.drawDistance(distanceRoute);

            //Actualizar el valor de velocidad
            float speedCurrent = locationParam.getSpeed();
            routeLocationChangedListener.drawSpeed(speedCurrent);

            // Whatever drawPolyline returned is appended on every fix, so this list grows by one
            // entry per update.
            polylineRoutes.add(polyline);

            routeList.add(new LatLng(latitude, longitude));
            routeSpeed.add(speedCurrent);
            routeSpeedTimestamps.add(System.currentTimeMillis());

        }catch (Exception e){
            ExceptionHandler.printExceptionMessage(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e);
        }
    }

    /*
     * Regresa la distancia entre dos puntos geograficos en metros
     * */
    public float calculateDistance(double lat1, double lng1, double lat2, double lng2) {
        Log.d(TAG, "calculateDistance");
        // Location.distanceBetween writes the result in metres to index 0. If it throws, the array
        // keeps its default, so the method returns 0 and the running total is unchanged.
        float[] distance = new float[1];
        try {
            Location.distanceBetween(lat1, lng1, lat2, lng2, distance);
        }catch (Exception e){
            ExceptionHandler.printExceptionMessage(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e);
        }
        return distance[0];
    }

    public ArrayList<LatLng> getRouteList() {
        return routeList;
    }

    public ArrayList<Polyline> getPolylineRoutes() {
        Log.d(TAG, "getPolylineRoutes");
        return polylineRoutes;
    }

    public ArrayList<Marker> getMarkerInitEndRoutes() {
        return markerInitEndRoutes;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public void setRouteLocationChangedListener(OnRouteLocationChangedListener routeLocationChangedListener) {
        this.routeLocationChangedListener = routeLocationChangedListener;
    }

    /**
     * Propiedades para x modelo de bicicleta o tipo de bicicleta
     */

    private String getBikeType() {
        return bikeType;
    }

    public void setBikeType(String bikeType) {
        this.bikeType = bikeType;
    }

    /**
     * Implemented by the screen that shows the route. The controller keeps the Marker and Polyline
     * objects it returns, and drawPolyline gets the current polyline and returns the one used for
     * the next point.
     */
    public interface OnRouteLocationChangedListener{
        Marker addPolylineIcon(int mode, double latitude, double longitude);

        Polyline addInitialPolyline(double latitude, double longitude);

        Polyline drawPolyline(Polyline polyline, double latitude, double longitude);

        void centerMap(Location location);

        void drawDistance(float distanceRoute);

        void drawSpeed(float speedCurrent);
    }

}
