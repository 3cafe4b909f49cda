/*
 * Runs as an AsyncTask. onPreExecute shows a wait dialog that cannot be cancelled. doInBackground
 * gets a token and may queue a Volley request carrying the incidence JSON. onPostExecute then
 * either switches MainActivity to its logged-in state or shows a LoginDialog, and calls
 * runTask.onFinish in both cases. The progress dialog is shared state: hideDialog clears
 * shouldShowProgress and dismisses it, and it is called from the background thread, from Volley
 * listeners, from the logout thread and from onPostExecute. logout is a separate entry point that
 * does not go through execute.
 */
package com.jaltatia.ecobici.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.jaltatia.ecobici.MainActivity;
import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.util.ConfigUtil;
import com.jaltatia.ecobici.util.FlavourDialogUtils;
import com.jaltatia.ecobici.util.HTTPDataHandler;
import com.jaltatia.ecobici.util.LoginDialog;
import com.jaltatia.ecobici.util.SharedPreferencesUtils;
import com.jaltatia.ecobici.util.ShowDialogCallback;
import com.jaltatia.ecobici.util.TokenUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.apache.amber.oauth2.client.OAuthClient;
import org.apache.amber.oauth2.client.URLConnectionClient;
import org.apache.amber.oauth2.client.request.OAuthClientRequest;
import org.apache.amber.oauth2.client.response.OAuthJSONAccessTokenResponse;
import org.apache.amber.oauth2.common.exception.OAuthProblemException;
import org.apache.amber.oauth2.common.exception.OAuthSystemException;
import org.apache.amber.oauth2.common.message.types.GrantType;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets a user token, either by password grant or from stored preferences, then sends the incidence
 * unless the type is LOGIN or LOGIN_USAGE. A null result means no token and leads to the login dialog.
 */
public class IncideceTask extends AsyncTask<String, String, String> implements ShowProgressDialogInterface {

    public static final String TAG = IncideceTask.class.getName();

    FragmentManager fragmentManager;
    private ConfigUtil configUtil;
    /**
     * Default body for the constructor without an incidence. It is also handed to LoginDialog when
     * no token is obtained.
     */
    private JSONObject incidence = new JSONObject();
    private String typeIncident = "";
    /**
     * Gate for showProgressDialog: set to true just before showing, and cleared by hideDialog.
     */
    private boolean shouldShowProgress = false;
    /**
     * Kept so writeTokenPreferences can store the full grant response after a successful password
     * login.
     */
    private OAuthJSONAccessTokenResponse response;
    private ProgressDialog progressDialog;
    private ShowDialogCallback showDialogCallback;
    private TaskRetainerFragment.RunTask runTask;

    //Cuando el usuario está logueado
    private boolean isUserLogged;
    /**
     * Held weakly, and every use calls get() at that moment. changeToLogIn casts it to
     * MainActivity, so the context passed in must be one for a successful login.
     */
    private WeakReference<Context> contextRef;

    public IncideceTask(FragmentManager fragmentManager, Context c, ShowDialogCallback showDialogCallback, TaskRetainerFragment.RunTask runTask) {
        this.contextRef = new WeakReference<>(c);
        this.fragmentManager = fragmentManager;
        this.configUtil = new ConfigUtil(c.getApplicationContext());
        this.showDialogCallback = showDialogCallback;
        this.runTask = runTask;
    }

    public IncideceTask(FragmentManager fragmentManager, Context c, JSONObject incidence, ShowDialogCallback showDialogCallback, TaskRetainerFragment.RunTask runTask) {
        this.contextRef = new WeakReference<>(c);
        this.fragmentManager = fragmentManager;
        this.incidence = incidence;
        // Writes the whole incidence JSON to the debug log.
        Log.d("calls incidence", " -> " + incidence);
        this.configUtil = new ConfigUtil(c.getApplicationContext());
        this.showDialogCallback = showDialogCallback;
        this.runTask = runTask;
    }

    @Override
    protected void onPreExecute() {
        // Must be set first, since showProgressDialog does nothing while the flag is false.
        shouldShowProgress = true;
        showProgressDialog();
    }

    @Override
    protected String doInBackground(String... params) {
        String access_token = null;
        String userName = params[0];
        String userPass = params[1];
        typeIncident = params[2];

        isUserLogged = SharedPreferencesUtils.getUserIsLogged(contextRef.get());

        //verificamos si el usuario está logueado
        if (!isUserLogged && !"".equals(userName) && !"".equals(userPass)) {
            Log.d(TAG, "***IncidenceTask user no logged");
            try {
                OAuthClientRequest request = OAuthClientRequest.tokenLocation(configUtil.getHOST() + configUtil.getUSER_REQUEST_TOKEN())
                        .setGrantType(GrantType.PASSWORD)
                        .setClientId(configUtil.getCLIENT_ID())
                        .setClientSecret(configUtil.getCLIENT_SECRET())
                        .setUsername(userName)
                        .setPassword(userPass).buildBodyMessage();

                OAuthClient oAuthClient = new OAuthClient(new URLConnectionClient());

                // If either OAuth exception is thrown, access_token stays null, and onPostExecute
                // shows the login dialog.
                this.response = oAuthClient.accessToken(request);

                access_token = response.getAccessToken();

                Log.d(TAG, "URL --> " + request);
                Log.d(TAG, "URL response received");

            } catch (OAuthSystemException e) {
                e.printStackTrace();
            } catch (OAuthProblemException e) {
                e.printStackTrace();
            }

            if (access_token != null) {
                // Must run before sendIncidence, because getURL reads the token from shared
                // preferences, not from this local variable.
                writeTokenPreferences(response);
            }
        } else {
            //si puede usar el usertoken, optenemos el access_token desde el sharedPreferences
            if (TokenUtils.canUseUserToken(contextRef.get())) {
                Log.d(TAG, "*** IncidenceTask user puede usar userToken");
                access_token = SharedPreferencesUtils.getUserAccessToken(contextRef.get());

            }
        }

        if (access_token != null) {
            Log.d(TAG, "calls report bug token no null, envia incidencia");

            //solo enviamos la incidencia si no es LOGIN ni LOGIN_USAGE
            if (!"LOGIN".equals(typeIncident) && !"LOGIN_USAGE".equals(typeIncident)) {
                //solo enviamos la incidencia cuando el accessToken es correcto
                sendIncidence(typeIncident);
                Log.d("Token", "Send incident");
            } else {
                hideDialog();
            }
        }

        return access_token;
    }

    @Override
    protected void onPostExecute(String access_token) {
        if (access_token != null) {
            changeToLogIn();
            // LOGIN_USAGE chains straight into a user-usage task, run with two empty strings as
            // parameters.
            if (typeIncident.equals("LOGIN_USAGE")) {
                Log.d("typeincident", "equal: " + typeIncident);
                runTask.runTaskWithString(new FlavourUserUsageTask(contextRef.get(), showDialogCallback, fragmentManager), "", "");
            }
            Log.d("Token", "Access Token retrieved");
        } else {
            // No token: the type and the incidence go into a LoginDialog shown with the tag "login
            // error".
            LoginDialog dialog = LoginDialog.newInstance(typeIncident, incidence, true);
            showDialogCallback.showDialog(dialog, "login error");

            hideDialog();
            Log.d("Token", "No access token retrieved:");
        }

        // Reached on both branches, so the RunTask holder is told the task ended whether or not a
        // token was obtained.
        runTask.onFinish();
    }

    @Override
    public void showProgressDialog() {
        Log.d("dlla", "Incidence Task show progress dialog");
        if (shouldShowProgress) {
            // Each call creates a new dialog and replaces the stored reference, which is the one
            // hideDialog dismisses.
            ProgressDialog progress = ProgressDialog.show(contextRef.get(), null, contextRef.get().getResources().getString(R.string.dialog_login_wait));
            progress.setCancelable(false);
            setProgressDialog(progress);
        }
    }

    /**
     * Usable on its own without executing the task. It shows the wait dialog, then runs the logout
     * request in the background.
     */
    public void logout() {
        shouldShowProgress = true;
        Log.d("dlla", "showProgress logout");
        showProgressDialog();
        logoutRequest();
    }

    private void eraseTokenPreferences() {
        Log.d(TAG, "calls report bug eraseTokenPreferences");
        TokenUtils.eraseTokenPreferences(contextRef.get());
    }

    private void logoutRequest() {
        // Plain thread doing a blocking HTTP call to the logout URL. Tokens are erased and the
        // dialog hidden only if getHTTPData does not throw; on any exception only an error is
        // logged.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String url = configUtil.getURL_LOGOUT();

                    HTTPDataHandler handler = new HTTPDataHandler();
                    handler.getHTTPData(url);

                    eraseTokenPreferences();
                    hideDialog();
                } catch (Exception e) {
                    Log.e("logout", "Error loging out");
                }
            }
        });
        t.start();
    }

    private void writeTokenPreferences(OAuthJSONAccessTokenResponse response) {

        // A null response stores nothing.
        if (response != null) {
            Log.d(TAG, "calls report bug writeToken in Preferences access_token");
            Log.d(TAG, "calls report bug writeToken in Preferences refresh_token");
            Log.d(TAG, "calls report bug writeToken in Preferences refresh_time--> " + Calendar.getInstance().getTimeInMillis());
            TokenUtils.saveUserTokenVariablesInSharedPreferences(contextRef.get(), response);
        }
    }

    private void changeToLogIn() {
        MainActivity mainActivity = ((MainActivity) contextRef.get());
        mainActivity.enableLogout();
    }


    /**
     * Maps an incidence type to its configured endpoint and appends the stored user token as
     * access_token. For example, "INC_STA" gives getURL_INC_STA() + "?access_token=" + token. An
     * unrecognised type leaves the base empty, so the result is just "?access_token=…".
     */
    private String getURL(String option) {

        ConfigUtil configUtil = new ConfigUtil(contextRef.get());

        String userToken = SharedPreferencesUtils.getUserAccessToken(contextRef.get());

        String params = "";
        if ("INC_BIC".equals(option)) {
            params = configUtil.getURL_INC_BIC();

        } else if ("INC_COMMENT".equals(option)) {
            params = configUtil.getURL_INC_COMMENT();

        } else if ("INC_LOST".equals(option)) {
            params = configUtil.getURL_INC_LOST();

        } else if ("INC_UNREC".equals(option)) {
            params = configUtil.getURL_INC_UNREC();

        } else if ("INC_STA".equals(option)) {
            params = configUtil.getURL_INC_STA();

        } else if ("INC_BLOCK_CARD".equals(option)) {
            params = configUtil.getURL_INC_BLOCK_CARD();
        }


        Log.d(TAG, "calls report bug add acces token to incidence url --> " + params);

        return params + "?access_token=" + userToken;

    }


    private void sendIncidence(final String incidenceOption) {
        // 30,000 ms timeout with one retry. Volley grows the timeout by the multiplier of 1.0, so
        // the retry gets 30,000 + 30,000 × 1.0 = 60,000 ms.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(30000, 1, 1.0f);
        String url = getURL(incidenceOption);

        Log.d("calls", "sendIncidence option -> " + incidenceOption);

        Response.Listener<JSONObject> jsonListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("calls", " response" + response);

                try {
                    // The response must contain both ticketNumber and isProblemReported. If either
                    // is missing, a JSONException leads to the error dialog, and the finally block
                    // hides the progress dialog in every case.
                    final String ticketNumber = response.getString("ticketNumber");
                    final boolean isProblemReported = response.getBoolean("isProblemReported");
                    if (isProblemReported) {
                        showDialogCallback.showDialog(FlavourDialogUtils.incidenceReportedDialog(contextRef.get(), ticketNumber), "fields to fill");
                        Log.d(TAG, "onResponse: Problem reported");
                    } else {
                        showDialogCallback.showDialog(FlavourDialogUtils.incidenceNotReportedDialog(contextRef.get(), ticketNumber, R.string.report_problem), "incidence not reported");
                        Log.d(TAG, "onResponse: Problem not reported");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "onResponse: Unexpected response");
                    showDialogCallback.showDialog(FlavourDialogUtils.incidenceErrorDialog(contextRef.get()), "incidence error");
                } finally {
                    hideDialog();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                // The error dialog appears for any failure with a server response, and for a
                // TimeoutError without one. Any other error without a network response only hides
                // the progress dialog.
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        Log.d(TAG, "onErrorResponse: TimeOut Error");
                        showDialogCallback.showDialog(FlavourDialogUtils.incidenceErrorDialog(contextRef.get()), "incidence error");
                    }
                } else {
                    showDialogCallback.showDialog(FlavourDialogUtils.incidenceErrorDialog(contextRef.get()), "incidence error");
                }
                hideDialog();
            }
        };

        JsonObjectRequest myReq =
                new JsonObjectRequest(url,
                        incidence, jsonListener,
                        errorListener);

        //seteamos el retry policy
        myReq.setRetryPolicy(retryPolicy);

        // Reads the serialized body only to log it as UTF-8; the request is unchanged.
        byte[] body = myReq.getBody();
        if (body != null) {
            try {
                Log.d("calls", "req body:" + new String(body, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Log.d("calls", "req body exception");
                e.printStackTrace();
            }
        }
        // Builds a new RequestQueue for each send rather than reusing one.
        Volley.newRequestQueue(contextRef.get()).add(myReq);
    }

    private void setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    private void hideDialog() {
        // Clearing the flag makes later showProgressDialog calls do nothing until something sets
        // it to true again.
        this.shouldShowProgress = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void setCallback(ShowDialogCallback callback) {
        // The Volley listeners read this field when they fire, so a replacement also covers
        // requests already queued.
        showDialogCallback = callback;
    }
}
