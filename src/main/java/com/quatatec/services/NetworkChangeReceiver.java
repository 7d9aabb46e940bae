package com.quatatec.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.quatatec.fragments.NavFragmentDrawer;
import com.quatatec.utils.ApiClient;
import com.quatatec.utils.AppConstants;
import com.quatatec.utils.AppHelper;
import com.quatatec.utils.AppState;
import com.quatatec.utils.NetworkUtils;

import org.json.JSONObject;

/**
 * Receiver responsible for detecting network changes.
 * An active location sharing session gets paused when the network is lost,
 * and a paused session gets resumed when the network is available again.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * Kept from onReceive because updateSessionStatus and SessionStatusTask run later and need a
     * Context.
     */
    Context context;

    //for tracking update
    NotificationHelper trackingHelper;
    String userName, password, accessToken, tokenType, requestParams, sharingId,
            sessionStatus, note;

    //track location variables
    SharedPreferences preferences;

    /**
     * Asks the server to change the session. The local status changes only after a 200 reply
     * carrying the new SessionStatus.
     */
    public void sendSessionRequest(String action) {
        NavFragmentDrawer.appVersion = AppHelper.getAppVersionName(
                context);
        String requestUrl = AppConstants.shareLocationUrl + action;

        //send the request params
        // e.g. Sharingid 42 gives {'Sharingid':'42'}. SessionStatusTask reads this field, so it
        // must be set before execute.
        requestParams = "{'Sharingid':'" + sharingId + "'}";
        new SessionStatusTask().execute(new String[]{requestUrl});

    }

    /**
     * Update whole system according to sesion status
     */
    public void updateSessionStatus(String sessionStatus) {
        //update preference as well as the notification about session status
        //also start or stop the timer service
        if (sessionStatus.equalsIgnoreCase("Paused")) {
            //make the counter stop
            Intent startIntent = new Intent(context, TimeCounterService.class);
            // Paused stops the timer service and Active starts it; any other value is only stored.
            context.stopService(startIntent);
        } else if (sessionStatus.equalsIgnoreCase("Active")) {
            //make the counter start
            Intent startIntent = new Intent(context, TimeCounterService.class);
            context.startService(startIntent);
        }
        //update the session status
        SharedPreferences.Editor editor = preferences.edit();
        // Stored as given, including values other than Paused and Active.
        editor.putString("SessionStatus", sessionStatus);
        editor.apply();

        //update the notification also
        if (sessionStatus.equalsIgnoreCase("Paused") ||
                sessionStatus.equalsIgnoreCase("Active")) {
            // The notification is rebuilt only for Paused or Active.
            trackingHelper = new NotificationHelper();
            trackingHelper.createNotification(context);
        }

    }


    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            this.context = context;
            String status = NetworkUtils.getNetworkStatus(context);
            //get user settings
            preferences = context.getSharedPreferences(
                    "pref",
                    Context.MODE_PRIVATE);
            userName = preferences.getString("UserName", "");
            password = preferences.getString("Password", "");
            accessToken = preferences.getString("access_token", "");
            tokenType = preferences.getString("token_type", "");
            sharingId = preferences.getString("Sharingid", "");
            sessionStatus = preferences.getString("SessionStatus", "");
            note = preferences.getString("Note", "");
            // Losing the network pauses an Active session locally only; no request goes to the
            // server.
            if (status.equalsIgnoreCase("NoInternet")) {
                sessionStatus = preferences.getString("SessionStatus", "");
                if (!sessionStatus.equalsIgnoreCase("")) {
                    if (sessionStatus.equalsIgnoreCase("Active")) {
                        //update the notification and pause the session
                        updateSessionStatus("Paused");

                    }
                    if (NotificationHelper.notificationManager != null) {
                        // Runs after updateSessionStatus, so this cancel comes after any
                        // notification rebuilt there.
                        NotificationHelper.notificationManager.cancel(1);
                    }
                }

            } else {
                //has network
                //unpause the session if the session is paused
                if (!sessionStatus.equalsIgnoreCase("")) {
                    //now check if the session is paused
                    if (sessionStatus.equalsIgnoreCase("Paused")) {
                        // Resuming goes through the server. The stored status stays Paused until
                        // its reply arrives.
                        sendSessionRequest("UnPause");
                    }

                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Send share location update task call to api in a thread
     */

    public class SessionStatusTask extends AsyncTask {

        @Override
        protected String doInBackground(Object[] params) {
            return postRequest((String[]) params);
        }

        protected String postRequest(String... param) {
            String response = null;

            try {
                ApiClient client = new ApiClient();
                Bundle userData = new Bundle();
                // The token and requestParams are read from the receiver's fields when the task
                // runs.
                userData.putString("Authorization", tokenType + " " + accessToken);
                userData.putString("Url", "" + param[0]);
                userData.putString("UrlParameters", "" + requestParams);
                response = client.postJsonBundleWithAuth(
                        userData);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }

            return response;
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResponse((String) result);
        }

        protected void handleResponse(String result) {
            super.onPostExecute(result);

            if (result == null) {
                return;
            }

            // A 200 applies the status the server returns. A 401 only refreshes the token, and the
            // UnPause is not sent again.
            if (AppState.responseCode == 200) {
                try {
                    JSONObject json = new JSONObject(result);
                    String sessionStatus = json.getString("SessionStatus");
                    updateSessionStatus(sessionStatus);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (AppState.responseCode == 401) {
                //get the access token
                AppHelper.requestAccessToken(context);
            }

        }

    }


}
