/*
 * Receives fused location updates delivered as service intents and forwards each fix to the
 * server. For each intent it reloads the sharing id and stored token from preferences, then, if
 * the network is available, posts latitude, longitude and sharing id to the location update URL.
 * The post runs in the SendLocationTask inner class, which reads the outer service's token fields
 * when it builds the header. A 401 result only triggers a token request through AppHelper; the fix
 * is not sent again.
 */
package com.quatatec.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.quatatec.fragments.NavFragmentDrawer;
import com.quatatec.utils.ApiClient;
import com.quatatec.utils.AppConstants;
import com.quatatec.utils.AppHelper;
import com.quatatec.utils.AppState;

public class LocationUpdateService extends IntentService  {
    SharedPreferences preferences;
    /**
     * Starts as "0" but is replaced on each handled intent by the stored value, whose default is
     * empty.
     */
    String sharingId="0";
    String accessToken="";
    String tokenType="";


    public LocationUpdateService() {
        super("LocationUpdateService");
    }

    public void sendLocation(Double lat,Double lng)
    {
        // Builds a single-quoted body by string concatenation; e.g. lat 1.5, lng 2.0 and sharing
        // id 42 give {'Longitude': '2.0','Latitude': '1.5','Sharingid':'42'}.
        String urlParameters="{'Longitude': '"+lng+"',"+
                              "'Latitude': '"+lat+"',"+
                               "'Sharingid':'"+sharingId+"'}";

        // The URL goes in as the execute argument, and the body is passed through the constructor.
        new SendLocationTask(urlParameters).execute(new String[]{AppConstants.updateLocationUrl});
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        // Intents without extras are ignored before any preference is read.
        if (extras == null)
            return;
        preferences = getApplicationContext().getSharedPreferences(
                "pref",
                Context.MODE_PRIVATE);
         // Reloaded on every intent so a token stored elsewhere after a refresh is used for the
         // next post.
         sharingId = preferences.getString("Sharingid","");
         accessToken=preferences.getString("access_token","");
         tokenType=preferences.getString("token_type","");
        // Get the Location object from the extras
        Location loc = (Location) extras.getParcelable(
                "com.google.android.location.LOCATION");
        // Check if there's a valid location
        if( loc == null) {
            //failure
            AppHelper.logError("Status==","No Location");
        } else {
            //success
            if(AppHelper.isNetworkAvailable(getApplicationContext()))
            {
                NavFragmentDrawer.appVersion = AppHelper.getAppVersionName(
                        getApplicationContext());
                // Reached only with a non-null location and an available network; otherwise the
                // fix is dropped.
                sendLocation(loc.getLatitude(),loc.getLongitude());
            }

        }
    }

    public class SendLocationTask extends AsyncTask {
        String payload="";
        public SendLocationTask(String parameter)
        {
            payload=parameter;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object[] params) {
            // The params array is the URL array given to execute, and only its first element is
            // used.
            return postRequest((String[]) params);
        }

        protected String postRequest(String... param) {
            String response = null;
            try {
                ApiClient client = new ApiClient();
                Bundle userData = new Bundle();
                // The header value is the token type and the token joined by a space; e.g.
                // "Bearer" and "abc" give "Bearer abc".
                userData.putString("Authorization",tokenType+" "+accessToken);
                userData.putString("Url", "" + param[0]);
                userData.putString("UrlParameters", "" + payload);
                response = client.postJsonBundleWithAuth(
                        userData);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }

            // Stays null on any exception, and handleResult then returns early.
            return response;
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);

            if (result == null) {
                return;
            }
            // The status is read from the shared AppState field, not from the response body.
            if (AppState.responseCode == 401) {
                //get the access token
                AppHelper.requestAccessToken(getApplicationContext());
            }

        }

    }
}
