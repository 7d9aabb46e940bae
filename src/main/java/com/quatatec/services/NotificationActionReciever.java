/*
 * Acts on notification buttons for a location sharing session. The "TrackingActionType" extra of
 * Stop, Paused or UnPaused becomes the server action Cancel, Pause or UnPause, posted with the
 * stored token. TrackingActionTask applies the SessionStatus that comes back: it saves it, stops
 * or starts TimeCounterService and rebuilds the notification, and for InActive or Stopped it wipes
 * the session preferences and local records. A 500 resends the action, and a 401 runs ReauthTask
 * to store a new token and resend; both paths share one retry counter. The tasks use this
 * receiver's fields, so onReceive must set context, preferences and sharingId before any send.
 */
package com.quatatec.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.quatatec.database.TrackLocationContactDao;
import com.quatatec.database.TrackLocationDao;
import com.quatatec.fragments.NavFragmentDrawer;
import com.quatatec.model.EmailSelectionRequest;
import com.quatatec.model.NotifyContact;
import com.quatatec.utils.ApiClient;
import com.quatatec.utils.AppConstants;
import com.quatatec.utils.AppHelper;
import com.quatatec.utils.AppState;
import com.ice.QuataTec.gen.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This receiver gets called from notification and used for performing various actions performed in notifications like resume, stop,pause
 */

public class NotificationActionReciever extends BroadcastReceiver {
    /**
     * Set in onReceive and used later by the tasks for toasts, service calls and the DAOs.
     */
    Context context;

    //for tracking update
    NotificationHelper trackingHelper;
    /**
     * Loaded from preferences in onReceive; accessToken and tokenType are reloaded again before
     * every send.
     */
    String userName, password, accessToken, tokenType, requestParams, sharingId,
            sessionStatus, note;
    //track location variables
    SharedPreferences preferences;
    /**
     * Shared by the 500 and 401 paths for this receiver instance; values 0 through 3 allow a
     * retry, so there are at most four retries before an error is shown.
     */
    int retryCount = 0;

    /**
     * Removes every per-session key and resets the cached last time. resetSharingRecords then uses
     * the sharingId field, which still holds the id although its preference key is gone.
     */
    public void clearSharingPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("ScheduleTime");
        editor.remove("Sharingid");
        editor.remove("SessionStatus");
        editor.remove("Note");
        editor.remove("Hours");
        editor.remove("Min");
        editor.remove("StartTime");
        editor.remove("EndTime");
        editor.remove("TrackingTimeStatus");
        editor.remove("SharingContactList");
        editor.apply();
        AppState.lastTime = "No Time";
        resetSharingRecords();
    }

    public void sendTrackingAction(String action) {
        // Reread here so a token saved by ReauthTask is used when the action is resent.
        accessToken = preferences.getString("access_token", "");
        tokenType = preferences.getString("token_type", "");
        // The action is appended to the base URL; e.g. "Pause" gives shareLocationUrl followed by
        // "Pause".
        String requestUrl = AppConstants.shareLocationUrl + action;
        //send the request params
        requestParams = "{'Sharingid':'" + sharingId + "'}";
        //call web service
        Bundle userData = new Bundle();
        userData.putString("Authorization", tokenType + " " + accessToken);
        userData.putString("Url", "" + requestUrl);
        userData.putString("UrlParameters", "" + requestParams);
        // The action travels in the bundle so the 500 and 401 paths can resend the same action.
        userData.putString("Action", action);
        // TrackingActionTask posts from the bundle, so the URL array passed here is not read.
        new TrackingActionTask(userData).execute(new String[]{requestUrl});
    }

    /**
     * Sets the tracked location row to extra "0" and the session's "SelectedEmails" contacts to
     * status 0, both keyed by the current sharingId.
     */
    public void resetSharingRecords() {
        //reset database local portion

        //clear tracking location
        TrackLocationDao dao = new TrackLocationDao(context);
        NotifyContact loc = new NotifyContact();
        loc.setExtra("0");
        loc.setNotifyLocationId(""+sharingId);
        dao.updateTrackLocationStatus(loc);

        //clear the selected emails
        TrackLocationContactDao trackLocationContactDao =
                new TrackLocationContactDao(context);
        EmailSelectionRequest emailSelectionRequest = new EmailSelectionRequest();
        emailSelectionRequest.setStatus("" + 0);
        emailSelectionRequest.setNotifyLocationId("" + sharingId);
        emailSelectionRequest.setGroupType("SelectedEmails");
        trackLocationContactDao.updateContactStatus(emailSelectionRequest);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Bundle extras = intent.getExtras();
        AppHelper.logError("service reciever","service reciever");
        // Broadcasts without extras stop here, before preferences are loaded.
        if (extras == null)
            return;


        //Get user preferences and update various functions
        preferences = context.getSharedPreferences(
                "pref",
                Context.MODE_PRIVATE);
        userName = preferences.getString("UserName", "");
        password = preferences.getString("Password", "");
        accessToken = preferences.getString("access_token", "");
        tokenType = preferences.getString("token_type", "");
        // sendTrackingAction builds its request body from this id.
        sharingId = preferences.getString("Sharingid", "");
        sessionStatus = preferences.getString("SessionStatus", "");
        note = preferences.getString("Note", "");

        NavFragmentDrawer.appVersion = AppHelper.getAppVersionName(
                context);
        //set notification status on server side
        String trackingActionType = extras.getString("TrackingActionType");
        // The match ignores case, and any value other than the three below sends nothing.
        if (trackingActionType.equalsIgnoreCase("Stop")) {
            sendTrackingAction("Cancel");
        } else if (trackingActionType.equalsIgnoreCase("Paused")) {
            sendTrackingAction("Pause");
        } else if (trackingActionType.equalsIgnoreCase("UnPaused")) {
            sendTrackingAction("UnPause");
        }
        NavFragmentDrawer.appVersion = AppHelper.getAppVersionName(
                context);
    }

    /**
     * ReAuthorize the user to perform the action
     */
    public class ReauthTask extends AsyncTask {
        String loginParams = "";
        /**
         * The original action bundle, kept so the same action can be resent once a token arrives.
         */
        Bundle userData;

        public ReauthTask(String params, Bundle userData) {
            loginParams = params;
            this.userData = userData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object[] params) {
            return postRequest((String[]) params);
        }

        protected String postRequest(String... param) {

            // Stays null when the token request fails, so handleResult resends the action.
            String response = null;
            try {
                ApiClient client = new ApiClient();
                // Posts the login form body to the token URL passed to execute.
                response = client.postForm(
                        param[0],
                        loginParams);
            } catch (Exception e) {
                AppHelper.logError("Background Task", e.toString());

            }

            return response;
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            try {
                if (result == null) {
                    //no token received, retry the action
                    sendTrackingAction(userData.getString("Action"));
                    return;
                }
                // A body without these two fields throws and is caught below, and no resend
                // happens then.
                JSONObject json = new JSONObject(result);
                accessToken = json.getString("access_token");
                tokenType = json.getString("token_type");
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("access_token", "" + accessToken);
                editor.putString("token_type", "" + tokenType);
                // Stored so that sendTrackingAction, which rereads preferences, uses the new
                // token.
                editor.apply();
                // The retry counter is not reset, so further 401 or 500 responses still stop at
                // the cap.
                sendTrackingAction(userData.getString("Action"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

    }

    /**
     * Send share location update task call to api in a thread
     */

    public class TrackingActionTask extends AsyncTask {
        /**
         * Built by sendTrackingAction with the header, URL, body and Action; it is both what gets
         * posted and what retries resend.
         */
        Bundle userData;

        public TrackingActionTask(Bundle userData) {
            this.userData = userData;
        }

        @Override
        protected String doInBackground(Object[] params) {
            return postRequest((String[]) params);
        }

        protected String postRequest(String... param) {

            // An empty string, not null, marks a failed request and is checked in handleResponse.
            String response = "";
            try {
                ApiClient client = new ApiClient();
                response = client.postJsonBundleWithAuth(
                        userData);
                AppHelper.logError("tracking data", response);
            } catch (Exception e) {
                AppHelper.logError("Background Task", e.toString());

            }

            return response;
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResponse((String) result);
        }

        protected void handleResponse(String result) {
            super.onPostExecute(result);

            try {
                // A request that failed, e.g. on a network error, asks the user to try again.
                if (result.equalsIgnoreCase("")) {
                    Toast.makeText(context, context.getString(R.string.please_try_again), Toast.LENGTH_LONG).show();
                    return;
                }
                // Parsing happens before the status check, so a non-JSON body on any status ends
                // in the JSONException handler.
                JSONObject json = new JSONObject(result);
                if (AppState.responseCode == 200) {
                    String sessionStatus = json.getString("SessionStatus");
                    // Pause stores the status and stops the counter; the session keys stay in
                    // place.
                    if (sessionStatus.equalsIgnoreCase("Paused")) {
                        //pause the tracking
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("SessionStatus", sessionStatus);
                        editor.apply();
                        //make the counter pause
                        Intent stopIntent = new Intent(context, TimeCounterService.class);
                        context.stopService(stopIntent);

                    } else if (sessionStatus.equalsIgnoreCase("InActive") ||
                            sessionStatus.equalsIgnoreCase("Stopped")) {
                        //session is expired
                        //clear every thing regarding schedule track
                        //stop the timer counter
                        Intent stopIntent = new Intent(context, TimeCounterService.class);
                        // InActive and Stopped both end the session: the counter stops, the
                        // notification is cancelled and all session state is cleared.
                        context.stopService(stopIntent);

                        //remove the notification if present
                        if (NotificationHelper.notificationManager != null) {
                            // Notification id 1 is the one cancelled.
                            NotificationHelper.notificationManager.cancel(1);
                        }
                        //clear all the preferences of session properties
                        clearSharingPreferences();
                    } else if (sessionStatus.equalsIgnoreCase("Active")) {
                        // Active stores the status and starts the counter again.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("SessionStatus", sessionStatus);
                        editor.apply();
                        Intent startIntent = new Intent(context, TimeCounterService.class);
                        context.startService(startIntent);

                    }

                    // The notification is rebuilt only for Paused or Active, after the status has
                    // been saved.
                    if (sessionStatus.equalsIgnoreCase("Paused") ||
                            sessionStatus.equalsIgnoreCase("Active")) {
                        trackingHelper = new NotificationHelper();
                        trackingHelper.createNotification(context);
                    }


                } else if (AppState.responseCode == 500) {
                    if (retryCount < 4) {
                        retryCount++;
                        // A 500 resends the same action, and that call reloads the token from
                        // preferences.
                        sendTrackingAction(userData.getString("Action"));
                    } else {
                        Toast.makeText(context, context.getString(R.string.please_try_again), Toast.LENGTH_LONG).show();
                    }
                } else if (AppState.responseCode == 401) {
                    //Get the access token then again try to perform the call
                    if (retryCount < 4) {
                        retryCount++;
                        // Builds the login body with AppHelper and posts it to the token URL;
                        // ReauthTask resends the saved action when it finishes.
                        String paramBody = AppHelper.buildLoginBody(context);
                        new ReauthTask(paramBody, userData).execute(new String[]{AppConstants.tokenUrl});
                    } else {


                        // After the retries run out it shows the server's "error" field; a body
                        // without that field throws JSONException, which is caught below.
                        String error = json.getString("error");
                        if (!error.equalsIgnoreCase("")) {
                            Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                        }
                    }


                } else {
                    // Any other status code gets the generic try-again message.
                    Toast.makeText(context, context.getString(R.string.please_try_again), Toast.LENGTH_LONG).show();
                }
            } catch (
                    JSONException e)

            {
                e.printStackTrace();
            } catch (
                    Exception ex)

            {
                ex.printStackTrace();
            }


        }


    }
}
