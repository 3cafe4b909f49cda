/*
 * Logs the user in with an OAuth2 password grant, or reuses a stored token, then loads the user's
 * usage and invoice history and opens a history screen. onPreExecute shows a blocking progress
 * dialog. doInBackground returns a token or null. On a token, onPostExecute enables logout and
 * calls openFragmentHistory. Its success listener calls loadInvoiceHistory, whose success listener
 * builds UserUsageFragment and hands it to the callback. New tokens are saved through
 * writeTokenPreferences, and every failure path ends in hideDialog.
 */
package com.jaltatia.ecobici.util.oauth;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.fragment.UserUsageFragment;
import com.jaltatia.ecobici.task.ShowProgressDialogInterface;
import com.jaltatia.ecobici.util.ConfigUtil;
import com.jaltatia.ecobici.util.MainActivityCallbacks;
import com.jaltatia.ecobici.util.SharedPreferencesUtils;
import com.jaltatia.ecobici.util.ShowDialogCallback;
import com.jaltatia.ecobici.util.TokenUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.apache.amber.oauth2.client.OAuthClient;
import org.apache.amber.oauth2.client.URLConnectionClient;
import org.apache.amber.oauth2.client.request.OAuthClientRequest;
import org.apache.amber.oauth2.client.response.OAuthJSONAccessTokenResponse;
import org.apache.amber.oauth2.common.exception.OAuthProblemException;
import org.apache.amber.oauth2.common.exception.OAuthSystemException;
import org.apache.amber.oauth2.common.message.types.GrantType;

/**
 * OAuth2 token request to retrieve user data
 */
public class UserUsageTask extends AsyncTask<String, String, String> implements ShowProgressDialogInterface {

    private final String TAG = UserUsageTask.class.getSimpleName();
    /**
     * Request-type codes read by getURL to choose the usage or the invoice endpoint.
     */
    private final int USAGE = 1, INVOICE = 2;
    // Used to show the progressDialog
    private ProgressDialog progressDialog;
    /**
     * Gate for showProgressDialog. onPreExecute sets it and hideDialog clears it.
     */
    private boolean shouldShowProgress = false;
    /**
     * The last token response, set by doInBackground or refreshToken and saved right after by
     * writeTokenPreferences.
     */
    private OAuthJSONAccessTokenResponse response;
    private RequestQueue queue;
    private ConfigUtil configUtil;
    /**
     * Held weakly so the long-running task does not keep the screen's context alive.
     */
    private WeakReference<Context> contextRef;
    protected FragmentManager fragmentManager;
    private ShowDialogCallback showDialogCallback;
    /**
     * Shared by the two chained Volley listeners. It collects "usageResponse" and then
     * "invoiceResponse" and becomes the fragment's arguments.
     */
    private Bundle bundle;

    /**
     * Constructor
     */
    public UserUsageTask(Context context, ShowDialogCallback showDialogCallback, FragmentManager fragmentManager) {

        contextRef = new WeakReference<Context>(context);

        // ConfigUtil supplies the host, token path and client credentials for every request this
        // task builds.
        configUtil = new ConfigUtil(contextRef.get().getApplicationContext());
        queue = Volley.newRequestQueue(context);
        bundle = new Bundle();

        this.fragmentManager = fragmentManager;
        this.showDialogCallback = showDialogCallback;
    }

    @Override
    protected void onPreExecute() {

        // Must be set before the call below, since showProgressDialog shows nothing while the flag
        // is false.
        shouldShowProgress = true;

        showProgressDialog();
    }

    @Override
    protected String doInBackground(String... params) {

        // Stays null when no branch applies or the request fails, and onPostExecute treats null as
        // a failed login.
        String token = null;

        // params must hold at least two entries, the username first and then the password.
        String username = params[0];
        String password = params[1];

        // There are three cases. A logged-out user with both fields filled gets a password grant.
        // A logged-in user reuses the stored token. A logged-out user with an empty field, for
        // example username "", matches neither branch and gets null.
        if (!SharedPreferencesUtils.getUserIsLogged(contextRef.get()) && !"".equals(username) && !"".equals(password)) {
            try {
                OAuthClientRequest request =
                        OAuthClientRequest.tokenLocation(configUtil.getHOST() + configUtil.getUSER_REQUEST_TOKEN())
                                .setGrantType(GrantType.PASSWORD)
                                .setClientId(configUtil.getCLIENT_ID())
                                .setClientSecret(configUtil.getCLIENT_SECRET())
                                .setUsername(username)
                                .setPassword(password)
                                .buildBodyMessage();

                Log.d("tokenRequest", request.getLocationUri());

                OAuthClient oAuthClient = new OAuthClient(new URLConnectionClient());
                response = oAuthClient.accessToken(request);
                // Either OAuth exception skips this line and is only printed, so token stays null.
                token = response.getAccessToken();


            } catch (OAuthSystemException e) {
                e.printStackTrace();
            } catch (OAuthProblemException e) {
                e.printStackTrace();
            }

            // Preferences are written only on success, so a failed login leaves the stored state
            // as it was.
            if (token != null) {
                writeTokenPreferences(response);
            }
        } else if (SharedPreferencesUtils.getUserIsLogged(contextRef.get())) {

            Log.d(TAG, "***UserUsageTask check if user token is be used or need a refresh ");

            // When the stored token cannot be used this branch returns null. It does not call
            // refreshToken.
            if (TokenUtils.canUseUserToken(contextRef.get())) {
                token = SharedPreferencesUtils.getUserAccessToken(contextRef.get());
            }
        }

        return token;
    }

    @Override
    protected void onPostExecute(String token) {

        // On success the dialog stays up until callFragment or an error listener hides it.
        if (token != null) {
            changeToLogIn();
            openFragmentHistory();
            Log.d("Token", "Access Token retrieved");
        } else {
            hideDialog();
            Log.d("Token", "No access token retrieved:");
        }
    }


    /**
     * Trades a refresh token for a new access token with a blocking network call, so it must run
     * off the main thread. On success the whole response is saved and the new access token
     * returned. Either OAuth exception gives null.
     */
    public String refreshToken(String token) {

        Log.d(TAG, "refreshToken");

        try {
            OAuthClientRequest request =
                    OAuthClientRequest.tokenLocation(configUtil.getHOST() +  configUtil.getUSER_REQUEST_TOKEN())
                            .setGrantType(GrantType.REFRESH_TOKEN)
                            .setClientId(configUtil.getCLIENT_ID())
                            .setClientSecret(configUtil.getCLIENT_SECRET())
                            .setRefreshToken(token)
                            .buildBodyMessage();

            Log.d("tokenRequest", request.getLocationUri());

            OAuthClient oAuthClient = new OAuthClient(new URLConnectionClient());
            response = oAuthClient.accessToken(request);
            token = response.getAccessToken();


        } catch (OAuthSystemException e) {
            e.printStackTrace();
            // Null skips the save below and tells the caller the refresh failed.
            token = null;
        } catch (OAuthProblemException e) {
            e.printStackTrace();
            token = null;
        }

        if (token != null) {
            writeTokenPreferences(response);
        }

        return token;
    }

    /**
     * Appends the stored access token as a query parameter. For USAGE the result is
     * getURL_USR_USAGE() + "?access_token=" + token. It returns "" when TokenUtils rejects the
     * stored token or when type matches neither code.
     */
    private String getURL(int type){

        String url = "";

        ConfigUtil util = new ConfigUtil(contextRef.get());

        Log.d(TAG, "***UserUsageTask check if user token can be used or refresh");

        if (TokenUtils.canUseUserToken(contextRef.get())) {

            String access_token = SharedPreferencesUtils.getUserAccessToken(contextRef.get());

            if(type ==  USAGE)
                url =  util.getURL_USR_USAGE() + "?access_token=" + access_token;
            else if(type == INVOICE)
                url =  util.getURL_USR_INVOICE() + "?access_token=" + access_token;

            // Log the address without the access token query
            Log.d("URL -> ", url.split("\\?")[0]);

        }

        // Callers pass this straight to Volley even when it is empty.
        return url;

    }

    /**
     * Only a callback that also implements MainActivityCallbacks gets logout enabled; any other
     * callback is left alone.
     */
    private void changeToLogIn() {

        if(showDialogCallback instanceof MainActivityCallbacks){
            ((MainActivityCallbacks) showDialogCallback).enableLogout();
        }
    }

    /**
     * The invoice request starts only from the usage success listener, so the bundle holds both
     * keys before the fragment is built. Volley errors are logged and hide the progress dialog.
     */
    public void openFragmentHistory() {

        try {

            // Exceptions thrown while building or queuing the request are caught below and also
            // hide the dialog.
            String url = getURL(USAGE);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    Log.d("calls", "Response Activity History (Usage)" + response);
                    bundle.putString("usageResponse", response);
                    // Chaining here means the invoice request is sent only after the usage call
                    // succeeds.
                    loadInvoiceHistory();

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Error on load Usage History Call: " + error.toString());
                    hideDialog();
                }
            });

            // The first attempt times out after 30 s. The single retry gets 30 + 30 × 1.0 = 60 s,
            // so up to about 90 s can pass before the error listener runs.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    1,
                    1.0f));

            queue.add(stringRequest);

        } catch (Exception e) {

            Log.e(TAG, "Error on load Usage History: " + e.toString());
            hideDialog();
        }
    }

    public void loadInvoiceHistory() {

        try {

            String url = getURL(INVOICE);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    Log.d("calls", "Response Invoice History" + response);
                    bundle.putString("invoiceResponse", response);
                    // At this point the bundle holds both "usageResponse" and "invoiceResponse".
                    Fragment fragment = new UserUsageFragment();
                    fragment.setArguments(bundle);
                    // The screen is replaced and the dialog hidden only when the callback is a
                    // MainActivityCallbacks.
                    callFragment(fragment);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Error on load Invoice History Call: " + error.toString());
                    hideDialog();
                }
            });

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    1,
                    1.0f));

            queue.add(stringRequest);

        } catch (Exception e) {

            Log.e(TAG, "Error on load Invoice History: " + e.toString());
            hideDialog();
        }

    }

    private void callFragment(Fragment fragment) {

        if (fragment != null) {

            if (showDialogCallback instanceof MainActivityCallbacks) {

                ((MainActivityCallbacks) showDialogCallback).replaceFragmentAndSetTitle(fragment, R.string.usage_history);

                hideDialog();

            }

        }
    }

    /*
     *  Gets the response and write the preferences
     */
    public void writeTokenPreferences(OAuthJSONAccessTokenResponse OAuthResponse) {

        // A null response writes nothing.
        if (OAuthResponse != null) {
            Log.d(TAG, "***IncidenceTask refresh user token2");

            // These logs show only whether each token is set, never the token values.
            Log.d(TAG, "***before access_token set -> " + (SharedPreferencesUtils.getUserAccessToken(contextRef.get()) != null));
            Log.d(TAG, "***before expires_in -> " + SharedPreferencesUtils.getUserTimeExpiresIn(contextRef.get()));
            Log.d(TAG, "***before refresh_token set -> " + (SharedPreferencesUtils.getUserRefreshToken(contextRef.get()) != null));
            Log.d(TAG, "***before refresh time -> " + SharedPreferencesUtils.getUserRefreshTime(contextRef.get()));
            Log.d(TAG, "***before is user logged -> " + SharedPreferencesUtils.getUserIsLogged(contextRef.get()));

            SharedPreferencesUtils.saveUserAccessToken(contextRef.get(), OAuthResponse.getAccessToken());
            SharedPreferencesUtils.saveUserRefreshToken(contextRef.get(), OAuthResponse.getRefreshToken());
            // Expiry in seconds, as the server gave it.
            SharedPreferencesUtils.saveUserTimeExpiresIn(contextRef.get(), OAuthResponse.getExpiresIn().intValue());
            // The save time is stored in epoch milliseconds, next to the expiry in seconds.
            SharedPreferencesUtils.saveUserRefreshTime(contextRef.get(), Calendar.getInstance().getTimeInMillis());
            // Once marked as logged in, the next doInBackground takes the stored-token branch
            // instead of the password grant.
            SharedPreferencesUtils.saveIsUserLogged(contextRef.get(), true);

            Log.d(TAG, "***after access_token set -> " + (SharedPreferencesUtils.getUserAccessToken(contextRef.get()) != null));
            Log.d(TAG, "***after expires_in -> " + SharedPreferencesUtils.getUserTimeExpiresIn(contextRef.get()));
            Log.d(TAG, "***after refresh_token set -> " + (SharedPreferencesUtils.getUserRefreshToken(contextRef.get()) != null));
            Log.d(TAG, "***after refresh time -> " + SharedPreferencesUtils.getUserRefreshTime(contextRef.get()));
            Log.d(TAG, "***after is user logged -> " + SharedPreferencesUtils.getUserIsLogged(contextRef.get()));
        }
    }

    @Override
    public void showProgressDialog() {

        // After hideDialog has cleared the flag, a later call shows nothing.
        if (shouldShowProgress) {

            ProgressDialog mProgressDialog = ProgressDialog.show(contextRef.get(), null,
                    contextRef.get().getResources().getString(R.string.dialog_login_wait));
            // Not cancelable, so the user cannot dismiss it while the token and history requests
            // run.
            mProgressDialog.setCancelable(false);

            setProgressDialog(mProgressDialog);
        }

    }

    private void hideDialog() {
        // The flag is cleared first so that a later showProgressDialog call does not reopen the
        // dialog.
        shouldShowProgress = false;
        // Checking for null and isShowing makes calling this twice, or before any dialog was
        // shown, harmless.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    @Override
    public void setCallback(ShowDialogCallback showDialogCallback) {
        // Replaces the callback that changeToLogIn and callFragment check, so it affects
        // navigation only if set before those run.
        this.showDialogCallback = showDialogCallback;
    }

}
