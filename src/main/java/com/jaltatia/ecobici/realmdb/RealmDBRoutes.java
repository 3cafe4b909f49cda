/*
 * Stores recorded routes in the default Realm database and reads them back: it adds routes with
 * sequential ids, lists them as detached copies for the current week, the current month or all
 * time, sums their totals, deletes them and toggles their favorite flag. Every method shares one
 * Realm instance, reopening it lazily when the field is null, and wraps its work in a transaction
 * that is cancelled and logged, never rethrown, on any exception. Routes with the same date keep a
 * header flag: addRoute clears it on that date's existing routes and sets it on the new one, and
 * deleteRoute passes it to the remaining route with the largest timeStamp. close() has to be the
 * last call on an instance.
 */
package com.jaltatia.ecobici.realmdb;

import android.content.Context;
import android.util.Log;

import com.jaltatia.ecobici.modelrealm.RouteRealm;
import com.jaltatia.ecobici.modelrealm.RouteTotalRealm;
import com.jaltatia.ecobici.util.MixUtils;
import com.jaltatia.ecobici.util.SettingsPreferences;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.exceptions.RealmMigrationNeededException;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Failures never reach the caller; each method logs them and returns its default (null, an empty
 * or partly filled list, or 0).
 */
public class RealmDBRoutes {
    /**
     * Shared by every method and left null when the constructor's open fails; because Realm
     * instances are bound to the thread that opened them, all calls on one object must come from
     * that thread.
     */
    Realm realm;

    private final long DAY_IN_MILLIS = 1000 * 60 * 60 * 24+400;

    private static final String TAG = "RealmDBRoutes";

    /**
     * Kept for the lazy Realm.init calls and for reading the distance-unit preference in
     * findTotalRoutes.
     */
    Context context;

    /**
     * Realm.init must run before getDefaultInstance; if the stored schema no longer matches the
     * model classes, opening throws RealmMigrationNeededException and the handler below takes
     * over.
     */
    public RealmDBRoutes(Context context){
        realm = null;
        if(realm==null) {
            try {
                this.context = context;
                Realm.init(context);
                realm = Realm.getDefaultInstance();
            }catch (RealmMigrationNeededException ex){
                Log.i(TAG, "migration needed");
                try{
                    // Deletes the default database file, so all stored routes are lost; realm
                    // stays null and the next method call opens a fresh, empty database.
                    Realm.deleteRealm(new RealmConfiguration.Builder().build());
                }catch(Exception d){
                    Log.i(TAG, "migration incomplete");
                }
                Log.i(TAG, "migration complete");
            }
        }
    }

    /**
     * Sums the routes of one period into a RouteTotalRealm. The result is null if opening or
     * querying fails before it is created, and may be only partly filled if a later step throws.
     */
    public RouteTotalRealm findTotalRoutes(int period){
        RouteTotalRealm result=null;
        try {
            if(realm==null){
                Realm.init(context);
                realm = Realm.getDefaultInstance();
            }
            if(realm==null){
                return result;
            }else {
                Calendar calendar = Calendar.getInstance();
                Integer year = calendar.get(Calendar.YEAR);
                realm.beginTransaction();
                RealmResults<RouteRealm> mResults = null;
                // A period that is neither the week nor the month constant selects every stored
                // route with no year filter.
                if(RouteTotalRealm.TOTAL_ROUTES_WEEK ==period){
                    Integer week = calendar.get(Calendar.WEEK_OF_YEAR);
                    mResults = realm.where(RouteRealm.class).equalTo("week",week).equalTo("year",year).findAll();
                }else if(RouteTotalRealm.TOTAL_ROUTES_MONTH==period){
                    // Calendar.MONTH counts from 0 (March is 2), so only routes whose month field
                    // was stored with the same numbering match; likewise WEEK_OF_YEAR follows the
                    // device locale's first day of week.
                    Integer month = calendar.get(Calendar.MONTH);
                    mResults = realm.where(RouteRealm.class).equalTo("month",month).equalTo("year",year).findAll();
                }else{
                    mResults = realm.where(RouteRealm.class).findAll();
                }
                //This sums
                result = new RouteTotalRealm();
                if(mResults!=null){
                    result.setTotalDistance(mResults.sum("distance").doubleValue());
                    result.setTotalRoutes(mResults.size());
                    // The pattern has no forced digits and rounds to two decimals, so a calorie
                    // sum of 1234.567 becomes "1234.57 cal" and 12.5 becomes "12.5 cal".
                    result.setTotalCalories(new DecimalFormat("###.##").format(mResults.sum("calories"))+" cal");
                    result.setTotalTime(MixUtils.formatTime(mResults.sum("time").longValue()));
                    // Only the exact preference value "METERS" picks the metric CO2 string; any
                    // other value gets the imperial conversion.
                    if(SettingsPreferences.getDistanceUnits(context).equals("METERS")){
                        result.setTotalCOSaved(MixUtils.getCOSavedString(mResults.sum("coSaved").doubleValue()));
                    }else{
                        result.setTotalCOSaved(MixUtils.formatCO2SavedToImperial(mResults.sum("coSaved").doubleValue()));
                    }
                }
                realm.commitTransaction();
            }
        }catch (Exception e){
            // Without this rollback the shared instance would stay inside a transaction and the
            // next beginTransaction by any method would throw.
            if (realm != null && realm.isInTransaction()) realm.cancelTransaction();
            Log.e(TAG,"getTotalRoutes: "+e.getMessage());
        }
        return result;
    }

    public void deleteRoutes(){
        try{
            if(realm==null){
                Realm.init(context);
                realm = Realm.getDefaultInstance();
            }
            realm.beginTransaction();
            RealmResults result = realm.where(RouteRealm.class).findAll();
            result.deleteAllFromRealm();
            realm.commitTransaction();
        }catch (Exception e){
            if (realm != null && realm.isInTransaction()) realm.cancelTransaction();
            Log.e(TAG,"deleteAllRoutes: "+e.getMessage());
        }
    }

    /**
     * Same period selection as findTotalRoutes, restricted to routes whose favorite flag is 1 (the
     * value addFavorite writes). Returns an empty list when nothing matches or when the database
     * can't be opened.
     */
    public RealmList<RouteRealm> findFavorites(int period){
        RealmList<RouteRealm> result = new RealmList<RouteRealm>();
        try {
            if (realm == null) {
                Realm.init(context);
                realm = Realm.getDefaultInstance();
            }
            if (realm == null) {
                return result;
            } else {
                //Query
                realm.beginTransaction();
                Calendar calendar = Calendar.getInstance();
                Integer year = calendar.get(Calendar.YEAR);
                RealmResults<RouteRealm> mResults = null;
                if(RouteTotalRealm.TOTAL_ROUTES_WEEK ==period){
                    Integer week = calendar.get(Calendar.WEEK_OF_YEAR);
                    mResults = realm.where(RouteRealm.class).equalTo("week",week).equalTo("year",year).equalTo("favorite",1).findAll();
                }else if(RouteTotalRealm.TOTAL_ROUTES_MONTH==period){
                    Integer month = calendar.get(Calendar.MONTH);
                    mResults = realm.where(RouteRealm.class).equalTo("month",month).equalTo("year",year).equalTo("favorite",1).findAll();
                }else{
                    mResults = realm.where(RouteRealm.class).equalTo("favorite",1).findAll();
                }
                // Each match is copied field by field into a new, unmanaged RouteRealm, so the
                // returned objects stay readable after close() and editing them doesn't change the
                // database. A new field on RouteRealm must be added to this copy.
                for (RouteRealm rr : mResults) {
                    RouteRealm nr = new RouteRealm();
                    nr.setId(rr.getId());
                    nr.setCalories(rr.getCalories());
                    nr.setCoSaved(rr.getCoSaved());
                    nr.setDate(rr.getDate());
                    nr.setDay(rr.getDay());
                    nr.setDistance(rr.getDistance());
                    nr.setFavorite(rr.getFavorite());
                    nr.setFavoriteName(rr.getFavoriteName());
                    nr.setHeader(rr.getHeader());
                    nr.setMonth(rr.getMonth());
                    nr.setPath(rr.getPath());
                    nr.setSpeedAv(rr.getSpeedAv());
                    nr.setSpeedMax(rr.getSpeedMax());
                    nr.setTime(rr.getTime());
                    nr.setTimeStamp(rr.getTimeStamp());
                    nr.setWeek(rr.getWeek());
                    nr.setYear(rr.getYear());
                    nr.setBikeType(rr.getBikeType());
                    result.add(nr);
                }
                realm.commitTransaction();
            }
        }catch(Exception e){
            if (realm != null && realm.isInTransaction()) realm.cancelTransaction();
            Log.e(TAG,"RealmDBRoutes: "+e.getMessage());
        }
        return result;
    }

    /**
     * Lists every route of the chosen period as detached copies; unlike findFavorites it has no
     * explicit null check, so a failure to open ends in the catch block with an empty list.
     */
    public RealmList<RouteRealm> findRoutes(int period){
        RealmList<RouteRealm> result = new RealmList<RouteRealm>();
        try {
            if (realm == null) {
                Realm.init(context);
                realm = Realm.getDefaultInstance();
            }
            //Query
            realm.beginTransaction();
            Calendar calendar = Calendar.getInstance();
            Integer year = calendar.get(Calendar.YEAR);
            RealmResults<RouteRealm> mResults = null;
            if(RouteTotalRealm.TOTAL_ROUTES_WEEK ==period){
                Integer week = calendar.get(Calendar.WEEK_OF_YEAR);
                mResults = realm.where(RouteRealm.class).equalTo("week",week).equalTo("year",year).findAll();
            }else if(RouteTotalRealm.TOTAL_ROUTES_MONTH==period){
                Integer month = calendar.get(Calendar.MONTH);
                mResults = realm.where(RouteRealm.class).equalTo("month",month).equalTo("year",year).findAll();
            }else{
                mResults = realm.where(RouteRealm.class).findAll();
            }
            // Same field-by-field detach as in findFavorites; an exception mid-loop returns the
            // copies made so far.
            for (RouteRealm rr : mResults) {
                RouteRealm nr = new RouteRealm();
                nr.setId(rr.getId());
                nr.setCalories(rr.getCalories());
                nr.setCoSaved(rr.getCoSaved());
                nr.setDate(rr.getDate());
                nr.setDay(rr.getDay());
                nr.setDistance(rr.getDistance());
                nr.setFavorite(rr.getFavorite());
                nr.setFavoriteName(rr.getFavoriteName());
                nr.setHeader(rr.getHeader());
                nr.setMonth(rr.getMonth());
                nr.setPath(rr.getPath());
                nr.setSpeedAv(rr.getSpeedAv());
                nr.setSpeedMax(rr.getSpeedMax());
                nr.setTime(rr.getTime());
                nr.setTimeStamp(rr.getTimeStamp());
                nr.setWeek(rr.getWeek());
                nr.setYear(rr.getYear());
                nr.setBikeType(rr.getBikeType());
                result.add(nr);
            }
            realm.commitTransaction();
        }catch(Exception e){
            if (realm != null && realm.isInTransaction()) realm.cancelTransaction();
            Log.e(TAG,"RealmDBRoutes: "+e.getMessage());
        }
        return result;
    }

    //Add a route
    public int addRoute(RouteRealm ruta){
        // Inserts a copy of the given route under a new id and returns that id, or 0 if the
        // failure comes before the id lookup.
        int id = 0;
        try {
            if(realm==null){
                Realm.init(context);
                realm = Realm.getDefaultInstance();
            }
            realm.beginTransaction();
            RouteRealm rr = new RouteRealm();
            //Get last id
            if(realm.where(RouteRealm.class).max("id")==null){
                // max returns null on an empty table, so the first route gets id 1.
                id = 1;
            }else {
                // Ids continue from the highest one, not the count: with stored ids 1, 2 and 5 the
                // new route gets 6, and deleted ids are not reused.
                id = realm.where(RouteRealm.class).max("id").intValue() + 1;
            }
            // Runs before the new route is copied in, so the query inside sees only the older
            // routes of that date; calling it afterwards would also clear the new route's header.
            updateHeader(ruta.getDate());
            rr.setId(id);
            rr.setCalories(ruta.getCalories());
            rr.setCoSaved(ruta.getCoSaved());
            rr.setDate(ruta.getDate());
            rr.setDay(ruta.getDay());
            rr.setDistance(ruta.getDistance());
            rr.setFavorite(ruta.getFavorite());
            String fav = ruta.getFavoriteName();
            // The name is never stored as null.
            rr.setFavoriteName((fav!=null)?fav:"");
            //first route of the day.
            rr.setHeader(1);
            rr.setMonth(ruta.getMonth());
            rr.setPath(ruta.getPath());
            rr.setSpeedAv(ruta.getSpeedAv());
            rr.setSpeedMax(ruta.getSpeedMax());
            rr.setTime(ruta.getTime());
            rr.setTimeStamp(ruta.getTimeStamp());
            rr.setWeek(ruta.getWeek());
            rr.setYear(ruta.getYear());
            rr.setBikeType(ruta.getBikeType());
            // Inserts a managed copy of rr; rr itself stays unmanaged.
            realm.copyToRealm(rr);
            realm.commitTransaction();
        } catch (Exception e){
            if (realm != null && realm.isInTransaction()) realm.cancelTransaction();
            Log.e(TAG,"RealmDBRoutes: "+e.getMessage());
        }
        return id;
    }

    //Marks the newest route of the given date as its header; runs inside the caller's transaction
    private void updateFirstHeader(String date){
        // Called by deleteRoute after the delete, so the removed route can't receive the header. A
        // date with no routes left leaves the loop empty and changes nothing.
        try {
            if (realm == null) {
                Realm.init(context);
                realm = Realm.getDefaultInstance();
            }
            RealmResults<RouteRealm> result = realm.where(RouteRealm.class).
                    equalTo("date",date).
                    findAll();
            // sort returns new results ascending by timeStamp, so the assignment is required.
            // Timestamps 100, 300, 200 sort to 100, 200, 300 and only the route at 300 gets header
            // 1.
            result = result.sort("timeStamp");
            for(int i=0; i < result.size(); i++){
                RouteRealm rr = result.get(i);
                rr.setHeader(i == result.size() - 1 ? 1 : 0);
                realm.copyToRealmOrUpdate(result);
            }
        }catch(Exception e){
            // This cancels the caller's transaction; the caller's later writes then run outside a
            // transaction, throw, and end in the caller's own catch block.
            if (realm != null && realm.isInTransaction()) realm.cancelTransaction();
            Log.e(TAG,"updateFirstHeader: "+e.getMessage());
        }
    }

    //Clears the header flag of the routes of the given date; runs inside the caller's transaction
    private void updateHeader(String date){
        // Called by addRoute inside its open transaction; setHeader on these managed objects is
        // written when the caller commits.
        try {
            if (realm == null) {
                Realm.init(context);
                realm = Realm.getDefaultInstance();
            }
            RealmResults<RouteRealm> result = realm.where(RouteRealm.class).
                    equalTo("date",date).
                    findAll();
            //Must be 0. The new route becomes the header.
            for(int i=0; i < result.size(); i++){
                RouteRealm rr = result.get(i);
                rr.setHeader(0);
                realm.copyToRealmOrUpdate(result);
            }
        }catch(Exception e){
            // As in updateFirstHeader, a failure here cancels addRoute's transaction, so
            // addRoute's copyToRealm throws and the route is not saved.
            if (realm != null && realm.isInTransaction()) realm.cancelTransaction();
            Log.e(TAG,"updateHeader: "+e.getMessage());
        }
    }

    //delete one route
    public void deleteRoute(int id, String date){
        // The date must be the deleted route's own date, because it decides which routes get their
        // header recomputed; it is not checked against the stored route.
        try {
            if (realm == null) {
                Realm.init(context);
                realm = Realm.getDefaultInstance();
            }
            realm.beginTransaction();
            RouteRealm rr = realm.where(RouteRealm.class).equalTo("id", id).findFirst();
            // If no route has this id, findFirst returns null, the resulting NullPointerException
            // is caught and the rollback leaves the database unchanged.
            rr.deleteFromRealm();
            // Must follow the delete, so that when the header route is removed the flag moves to
            // the newest remaining route of that date.
            updateFirstHeader(date);
            realm.commitTransaction();
        }catch(Exception e){
            if (realm != null && realm.isInTransaction()) realm.cancelTransaction();
            Log.e(TAG,"RealmDBRoutes: "+e.getMessage());
        }
    }
    /**
     * Returns a detached copy of one route. If the id is missing, ruta already exists when
     * result.getId() throws, so the caller receives a blank RouteRealm; null comes back only when
     * opening or the query fails.
     */
    public RouteRealm findRoute(int id){
        RouteRealm ruta = null;
        try {
            if (realm == null) {
                Realm.init(context);
                realm = Realm.getDefaultInstance();
            }
            realm.beginTransaction();
            RouteRealm result = realm.where(RouteRealm.class).equalTo("id", id).findFirst();
            ruta = new RouteRealm();
            ruta.setId(result.getId());
            ruta.setYear(result.getYear());
            ruta.setWeek(result.getWeek());
            ruta.setTimeStamp(result.getTimeStamp());
            ruta.setCalories(result.getCalories());
            ruta.setCoSaved(result.getCoSaved());
            ruta.setDate(result.getDate());
            ruta.setDay(result.getDay());
            ruta.setMonth(result.getMonth());
            ruta.setPath(result.getPath());
            ruta.setSpeedAv(result.getSpeedAv());
            ruta.setSpeedMax(result.getSpeedMax());
            ruta.setTime(result.getTime());
            ruta.setDistance(result.getDistance());
            ruta.setFavorite(result.getFavorite());
            ruta.setFavoriteName(result.getFavoriteName());
            ruta.setHeader(result.getHeader());
            ruta.setBikeType(result.getBikeType());

            realm.commitTransaction();
        }catch(Exception e){
            if (realm != null && realm.isInTransaction()) realm.cancelTransaction();
            Log.e(TAG,"findRoute: "+e.getMessage());
        }
        return ruta;
    }
    //Favorite Things
    public void addFavorite(int id, String name){
        // Changes on the managed object found here are written at commit. A missing id throws a
        // NullPointerException that is caught and rolled back.
        try {
            if(realm==null){
                Realm.init(context);
                realm = Realm.getDefaultInstance();
            }
            realm.beginTransaction();
            RouteRealm rr = realm.where(RouteRealm.class).equalTo("id", id).findFirst();
            // Flag 1 is the value findFavorites queries on.
            rr.setFavorite(1);
            rr.setFavoriteName(name);
            realm.commitTransaction();
        }catch(Exception e){
            if (realm != null && realm.isInTransaction()) realm.cancelTransaction();
            Log.e(TAG,e.getMessage());
        }
    }
    //Remove a favorite
    public void deleteFavorite(int id) {
        // A missing id ends in the catch block and nothing changes.
        try {
            if (realm == null) {
                Realm.init(context);
                realm = Realm.getDefaultInstance();
            }
            realm.beginTransaction();
            RouteRealm rr = realm.where(RouteRealm.class).equalTo("id", id).findFirst();
            // Only the flag is reset; favoriteName keeps its old value until addFavorite
            // overwrites it.
            rr.setFavorite(0);
            realm.commitTransaction();
        } catch (Exception e) {
            if (realm != null && realm.isInTransaction()) realm.cancelTransaction();
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * The field keeps its reference after closing, so the other methods skip their lazy reopen and
     * use the closed instance, which makes them fail into their catch blocks and return defaults.
     */
    public void close(){
        if(realm!=null){
            realm.close();
        }
    }
}
