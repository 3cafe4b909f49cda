/*
 * Fetches the app-version verdict from the server in the background and hands it to the calling
 * screen. doInBackground uses the stored user token when TokenUtils allows, otherwise a
 * client-credentials token. It then requests the check URL and maps the JSON into a VersionCheck.
 * onPostExecute passes the result to SplashScreen or MainActivity checkAppVersion, depending on
 * the caller's runtime type. If getting the token throws, requestVersion never runs and
 * checkAppVersion receives null.
 */
package com.jaltatia.ecobici.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.jaltatia.ecobici.MainActivity;
import com.jaltatia.ecobici.SplashScreen;
import com.jaltatia.ecobici.model.VersionCheck;
import com.jaltatia.ecobici.util.CheckDevice;
import com.jaltatia.ecobici.util.ConfigUtil;
import com.jaltatia.ecobici.util.FirebaseUtils;
import com.jaltatia.ecobici.util.HTTPDataHandler;
import com.jaltatia.ecobici.util.SharedPreferencesUtils;
import com.jaltatia.ecobici.util.TokenUtils;

import org.json.JSONObject;

public class TaskCheckAppVersion extends AsyncTask<String, Void, Void> {
    public static final String TAG = TaskCheckAppVersion.class.getName();

    public Activity callerActivity;
    private Context context;
    private VersionCheck versionCheck;
    private TokenUtils tokenUtils = new TokenUtils();
    private String token;

    /**
     * The CheckDevice argument must also be an Activity, or this cast throws ClassCastException.
     */
    public TaskCheckAppVersion(Context c, CheckDevice activity) {
        this.context = c;
        this.callerActivity = (Activity) activity;
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            Log.d(TAG, "***TaskCheckAppVersion --> check si el usario está logIn --> " + TokenUtils.canUseUserToken(context));
            // si puede usar el usertoken, optenemos el access_token desde el sharedPreferences
            if (TokenUtils.canUseUserToken(context)) {
                token = SharedPreferencesUtils.getUserAccessToken(context);
            } else {
                token = TokenUtils.validateClientCredentialsToken(context.getApplicationContext());
            }
            requestVersion(token);
        } catch (Exception e) {
            Log.e("onCreate", "Error validating token");
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Callers of any other Activity type receive nothing.
        if (callerActivity instanceof SplashScreen) {
            ((SplashScreen) callerActivity).checkAppVersion(versionCheck);
        } else if (callerActivity instanceof MainActivity) {
            ((MainActivity) callerActivity).checkAppVersion(versionCheck);
        }

    }

    private void requestVersion(String accessToken) {
        ConfigUtil configUtil = new ConfigUtil(context.getApplicationContext());

        // The token is appended directly after getURL_CHECK_VERSION with no separator added here.
        // The OS type, the OS release and a fixed appVersion of 2.2.5 follow it. The log line
        // below leaves out the token.
        final String URL_CHECK = new StringBuilder(configUtil.getHOST()).append(configUtil.getURL_CHECK_VERSION()).append(accessToken).toString() + "&osType=android&osVersion=" + Build.VERSION.RELEASE + "&appVersion=2.2.5";

        Log.d("calls", "check device url -->" + configUtil.getHOST() + configUtil.getURL_CHECK_VERSION() + "&osType=android&osVersion=" + Build.VERSION.RELEASE + "&appVersion=2.2.5");

        JSONObject response = getJson(URL_CHECK);

        Log.d("calls", "check device response -->" + response);

        mapResponse(response);
    }

    /**
     * Returns null on any failure, which is also reported to Crashlytics. The logged URL has the
     * access_token value removed by the regex.
     */
    private static JSONObject getJson(String url) {
        HTTPDataHandler jsonParser = new HTTPDataHandler();
        JSONObject jsonObj = null;

        try {
            String data = jsonParser.getHTTPData(url);
            jsonObj = new JSONObject(data);
            Log.d("URL", "-> " + url.replaceAll("access_token=[^&]*", "access_token="));
            Log.d("URL response", "-> " + jsonObj);

        } catch (Exception e) {
            FirebaseUtils.sendDataToCrashlytics(e);
            Log.e(TAG, "Unable to request : " + e.getMessage());
        }

        return jsonObj;
    }

    private void mapResponse(JSONObject jsonObj) {
        versionCheck = new VersionCheck();

        try {

            // org.json getString throws when a key is missing. That, or a null jsonObj from a
            // failed request, lands in the catch, which resets all three fields to "" even if
            // earlier ones were already set.
            versionCheck.setAction(jsonObj.getString("action") == null ? "" : jsonObj.getString("action"));
            versionCheck.setText(jsonObj.getString("text") == null ? "" : jsonObj.getString("text"));
            versionCheck.setDynamicContents(jsonObj.getString("dynamic_contents") == null ? "" : jsonObj.getString("dynamic_contents"));

        } catch (Exception e) {
            Log.d(TAG, "Unable to request app Version:: " + e);
            versionCheck.setAction("");
            versionCheck.setText("");
            versionCheck.setDynamicContents("");
        }
    }
}
