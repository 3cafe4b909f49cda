/*
 * Shared values for the app: location-update thresholds, preference keys, file names and paths,
 * API paths, SQL join fragments, station type and filter codes, social links, tab positions and
 * refresh intervals. All fields of an interface are implicitly public, static and final, so the
 * modifiers written here change nothing. Constants extends this interface and redeclares some
 * names, so the value read depends on which interface the name is accessed through.
 */
package com.jaltatia.ecobici.util;

public interface ConstantsMain {
	
	public static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

	public static final long MIN_TIME_BW_UPDATES = 1000; // 1 second
	
	public static final String MAP_FRAGMENT_TAG = "map";
	
	public static final String ACTION_BAR_FONT = "fonts/gotham_bold.ttf";
	
	/*Shared Preferences Keys*/
	public static final String PREFS_NAME = "MyPrefsFile";
	
	public final static String KEY_REQUESTING_LOCATION_UPDATES = "KEY_REQUESTING_LOCATION_UPDATES";
	
	public static final String APPHASRUNBEFORE = "APPHASRUNBEFORE";
	
	public static final String SHOWDIALOG = "SHOWDIALOG";
	
	public static final String CURRENTDATEDIALOG = "CURRENTDATEDIALOG";
	
	public static final String COUNTDIALOG = "COUNTDIALOG";
	
	public static final String STATION_BIKES_AND_SLOTS_ONLY_REFRESH_TIMESTAMP="STATION_BIKES_AND_SLOTS_ONLY_REFRESH_TIMESTAMP";
		
	public static final String CLIENT_CREDENTIALS_ACCES_TOKEN="CLIENT_CREDENTIALS_ACCES_TOKEN";
	
	public static final String CLIENT_CREDENTIALS_REFRESH_TIME ="CLIENT_CREDENTIALS_REFRESH_TIME";
	
	public static final String CLIENT_CREDENTIALS_EXPIRES_IN ="CLIENT_CREDENTIALS_EXPIRES_IN";
	
	public static final String USER_ACCESS_TOKEN="USER_ACCESS_TOKEN";
	
	public static final String USER_ACCESS_REFRESH_TOKEN ="USER_ACCESS_REFRESH_TOKEN";
	
	public static final String USER_ACCESS_REFRESH_TIME ="USER_ACCESS_REFRESH_TIME";
	
	public static final String USER_ACCESS_EXPIRES_IN_TOKEN ="USER_ACCESS_EXPIRES_IN_TOKEN";
		
	/**
	 * The two app name values can be compared against Constants.APP_NAME to tell which app variant
	 * is built.
	 */
	public static final String APP_CHILE ="BiciLasCondes";

	public static final String APP_MEXICO ="EcobiciMex";
		
	public static final String BIKE_LANE_TYPE = "BIKELANE";

	/**
	 * The file names and the unzipped paths below begin with a slash, so they are appended
	 * directly to a directory path without adding a separator.
	 */
	public static final String ZIP_FILE_NAME = "/doc.zip";
	
	public static final String JSON_FILE_NAME = "/doc.json";
		
	public static final String PUB_STATION_TYPE = "STATION";

	public static final String PUB_LINE_TYPE = "LINE";
	
	public static final String FILE_PATH1X ="path1x";
	
	public static final String FILE_PATH2X ="path2x";
	
	public static final String FILE_PATH3X ="path3x";
	
	/**
	 * The three density variants share the base file name and add a numeric size prefix followed
	 * by an underscore.
	 */
	public static final String KMZ_FILE_MDPI ="24_0e7beb8e497bf27494fc48c22113f6ddc40e5bac.kmz";

	public static final String KMZ_FILE_HDPI ="48_0e7beb8e497bf27494fc48c22113f6ddc40e5bac.kmz";

	public static final String KMZ_FILE_XXHDPI ="96_0e7beb8e497bf27494fc48c22113f6ddc40e5bac.kmz";
	
	public static final String KMZ_FILE_BASE ="0e7beb8e497bf27494fc48c22113f6ddc40e5bac.kmz";
	
	/**
	 * These three API paths carry no query string; ConfigUtil's zip getters return the same paths
	 * with the access_token prefix appended.
	 */
	public static final String URL_ZIP_CACS = "/api/v1/cacs";
	
	public static final String URL_ZIP_BIKELANE = "/api/v1/bikeLane";
	
	public static final String URL_KML_PUBTRANS = "/api/v1/publicTransport";

	public static final String IS_LOGGED = "IS_LOGGED";

	public static final String FIRST_TIME_ENTERED ="FIRST_TIME_ENTERED";

	public static final String PUB_TRANSPORT_LON = "PUB_TRANSPORT_LON";

	public static final String PUB_TRANSPORT_LAT = "PUB_TRANSPORT_LAT";
	
	public static final String SHOW_PUB_TRANSPORTS = "SHOW_PUB_TRANSPORTS";
	
	public static final String TYPE_INCIDENT = "TYPE_INCIDENT";

	public static final String JSON_INCIDENCE = "JSON_INCIDENCE";

	public static final String STATION_CENTER_NAME = "STATION_CENTER_NAME";

	public static final String STATION_LAT = "STATION_LAT";

	public static final String STATION_LON = "STATION_LON";

	public static final String STATION_TYPE_BIKE = "BIKE";

    public static final String STATION_TYPE_CAC = "CAC";

    /**
     * This type code holds two comma-joined codes in one string, so an exact comparison against
     * STATION_TYPE_BIKE does not match it.
     */
    public static final String STATION_TYPE_TPV = "BIKE,TPV";

    public static final String STATION_TYPE_ELECTRIC_BIKE = "ELECTRIC_BIKE";

	/**
	 * The filter codes are separate constants from the type codes, even though STATION_FILTER_BIKE
	 * has the same text as STATION_TYPE_BIKE.
	 */
	public static final String STATION_FILTER_BIKE = "BIKE";

	public static final String STATION_FILTER_SLOT = "SLOT";

	/**
	 * STATIONS_PAGE_* and STATIONSPAGE_* hold equal values, except for the two *_TYPE keys, whose
	 * text differs.
	 */
	public static final String STATIONS_PAGE_STATION = "STATION";

	public static final String STATIONS_PAGE_DISTANCE = "DISTANCE";

	public static final String STATIONS_PAGE_STATE = "STATE";

	public static final String STATIONS_PAGE_TYPE = "STATIONS_PAGE_TYPE";

	public static final String STATIONSPAGE_STATION = "STATION";

	public static final String STATIONSPAGE_DISTANCE = "DISTANCE";

	public static final String STATIONSPAGE_STATE = "STATE";

	public static final String STATIONSPAGE_TYPE = "STATIONSPAGE_TYPE";

	public static final String STATION_REFRESH_TIMESTAMP = "STATION_REFRESH_TIMESTAMP";

	/**
	 * A short status code, compared against the status received for a station.
	 */
	public static final String STATION_STATUS_CLOSED = "CLS";

	public static final String HAS_APPLICATION_BEEN_UPDATED = "HAS_APPLICATION_BEEN_UPDATED";

	public static final String STORED_VERSION_CODE = "STORED_VERSION_CODE";
    //endof Shared Preferences Keys

    public static final String WELCOME_SCREEN_SHOWN ="WELCOME_SCREEN_SHOWN";

    public static final String RECORDS_LOADED ="RECORDS_LOADED";

    //Tutorial Titles
    public static final String[] tutorialTitlesIds = {

            "how_to_first_page_title",

            "how_to_second_page_title",

            "how_to_third_page_title",

            "how_to_fourth_page_title",

            "how_to_fifth_page_title",

    };

    //Tutorial descriptions
    public static final String[] tutorialDescIds = {

            "how_to_first_page_descr",

            "how_to_second_page_descr",

            "how_to_third_page_descr",

            "how_to_fourth_page_descr",

            "how_to_fifth_page_descr",

    };

    /**
     * Keys used to store which version of each downloaded data set is present.
     */
    public static final String VERSION_CACS = "v_cacs";

    public static final String VERSION_PUBTRANS = "v_pubtrans";

    public static final String VERSION_BIKELANE = "v_bikelane";

	public static final String UNZIPPED_CACS = "/unzipped/cacs";

	public static final String UNZIPPED_PTRANS = "/unzipped/ptrans";

	public static final String UNZIPPED_BIKELANE = "/unzipped/bikelane";

	/**
	 * The left table is aliased "a". For example, "T1" + LEFT_JOIN + "T2" gives "T1 a LEFT JOIN
	 * T2", so the ON clause must refer to the left table as a.
	 */
	public static final String LEFT_JOIN = " a LEFT JOIN ";

	public static final String INNER_JOIN = " a INNER JOIN ";

	public static final int ROUTES_MAP = 21;
	
	public static final String RoutesSP = "routesPreferences";
	
	public static final String DialogSP = "dialogPreferences";
	
	public static final String AppDataSP = "appDataSharedPreferences";

	public static final String TokensSP = "tokensPreferences";
	
	public static final String PubTransportSP = "pubTransportPreferences";
	
	public static final String StationsBikesAndSlotsSP = "stationsBikesAndSlotsPreferences";
	
	public static final String SettingsSP = "settingsPreferences";
	
	/**
	 * Through Constants, the FACEBOOK_* and TWITTER_* values come from Constants, while the
	 * INSTAGRAM_* pair is not redeclared there and resolves here.
	 */
	public static final String FACEBOOK_URL = "https://facebook.com/#!/examplebikeshare";

	public static final String FACEBOOK_URI = "facebook://facebook.com/examplebikeshare";

	public static final String TWITTER_URL = "https://twitter.com/#!/examplebikeshare";

	public static final String TWITTER_URI = "twitter://userET?screen_name=examplebikeshare";

	public static final String INSTAGRAM_URL = "http://instagram.com/examplebikesharecity";

	public static final String INSTAGRAM_URI = "instagram://instagram.com/examplebikesharecity";

	/*Tabs Positions*/
	public static final int MAP = 0;

	public static final int STATIONS = 1;

	public static final int BIKES = 0;

	public static final int SLOTS = 1;

	public static final int ROUTES = 2;

	public static final int INCIDENCES = 3;

	public static final int USERS = 4;

	public static final int TUTORIAL = 5;

	public static final int ABOUT = 6;

	public static final int EMERGENCY = 7;

	public static final int SHARE = 8;

	public static final int LOGIN = 9;

	public static final int LOGOUT = 10;
	/*End Tabs*/
	
	/*Milliseconds required for refreshing sampling Maps*/
	public static final int STATUS_REFRESH_TIME = 60 * 1000;
	
	public static final int ON_REFRESH_TIME = 2500;

	/*LogIn Details*/
	public static final int TOTAL_ROUTES_ALL = 1;
	
	public static final int TOTAL_ROUTES_WEEK = 2;
	
	public static final int TOTAL_ROUTES_MONTH = 3;	

}
