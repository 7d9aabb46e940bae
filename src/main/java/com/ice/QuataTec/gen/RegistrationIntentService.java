/*
 * Registers the device for push messages on the IntentService worker thread. onHandleIntent
 * fetches a GCM token only while the default-preference flag sentTokenToServer is false. It posts
 * the token with a name and email as a URL-encoded form to AppConstants.pushRegisterUrl, then
 * subscribes the token to each topic. The flag becomes true after a 200 response and is reset to
 * false on failure, so a later start retries; MyInstanceIDListenerService also resets it when the
 * token is refreshed. Every run ends with a local "registrationComplete" broadcast, whether or not
 * registration took place.
 */
package com.ice.QuataTec.gen;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.quatatec.utils.AppConstants;
import com.quatatec.utils.AppHelper;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RegistrationIntentService extends IntentService {
    /**
     * Each entry becomes a topic path under /topics/ in subscribeTopics.
     */
    private static final String[] topics = {"global"};
    public String userName, userEmail;
    Map<String, String> params;

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    private void registerToken(String token) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        try {
            // A null or empty email sends both name and email as empty strings.
            if (userEmail == null || userEmail.length() < 1) {
                userEmail = "";
                userName = "";
            } else {
                // The name is the part before the first "@", so "jo@host" gives "jo".
                userName = userEmail.substring(0, userEmail.indexOf("@"));
            }

            params = new HashMap<String, String>();
            params.put("regId", token);
            params.put("name", userName);
            params.put("email", userEmail);

            try {
                postForm(AppConstants.pushRegisterUrl,
                        params);
                // The flag turns true only after postForm returns, which means the server answered
                // 200.
                sharedPreferences.edit()
                        .putBoolean("sentTokenToServer", true).apply();
            } catch (IOException e) {
                e.printStackTrace();
                // A network error or a non-200 status leaves the flag false, so the next run posts
                // again.
                sharedPreferences.edit()
                        .putBoolean("sentTokenToServer", false).apply();
            }
        } catch (NullPointerException error) {
            error.printStackTrace();
        }
    }

    /**
     * Issue a POST request to the server.
     */
    private static void postForm(String endpoint,
            Map<String, String> params) throws IOException {

        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            // This is an IllegalArgumentException, not an IOException, so it passes
            // registerToken's catches and reaches the general catch in onHandleIntent, which
            // resets the flag.
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }

        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet()
                .iterator();

        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            // Keys and values are URL-encoded as UTF-8 and joined with & only between pairs, so
            // regId "a b" and name "jo" give "regId=a+b&name=jo", in HashMap iteration order; a
            // null value is sent as the text "null".
            bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }

        String body = bodyBuilder.toString();
        Log.v("RegIntentService", "Posting registration to " + url);
        byte[] bytes = body.getBytes();

        HttpURLConnection conn = null;
        try {

            AppHelper.logError("URL", "> " + url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Fixed-length streaming requires exactly bytes.length bytes to be written, which
            // holds because the same array is written once below.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response
            int status = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, is reported as an IOException.
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            if (conn != null) {
                // The connection is released whether the post succeeds or throws.
                conn.disconnect();
            }
        }
    }

    /**
     * Subscribe to the GCM topics listed in the topics constant.
     * 
     * @param token
     *            GCM token
     * @throws IOException
     *             if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {
        com.google.android.gms.gcm.GcmPubSub pubSub = com.google.android.gms.gcm.GcmPubSub.getInstance(this);
        for (String topic : topics) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        String token = null;
        try {
            boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);
            if (!sentToken) {

                InstanceID instanceID = InstanceID.getInstance(this);
                // The token is requested for the sender ID from resources, with scope "GCM".
                token = instanceID.getToken(getResources().getString(R.string.SENDER_ID),
                        "GCM", null);
                Log.i("RegIntentService", "GCM Registration Token received");

                registerToken(token);
                // Runs after registerToken. If subscribing throws, the catch below resets the
                // flag, so the next run registers the token again.
                subscribeTopics(token);

            }
        } catch (Exception e) {
            Log.d("RegIntentService", "Failed to complete token refresh", e);
            sharedPreferences.edit()
                    .putBoolean("sentTokenToServer", false).apply();
        }
        // Sent on every run, including when registration was skipped or failed, so a listener
        // cannot tell the outcome from this broadcast alone.
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
