/*
 * Handles push messages and token refreshes for the app. When a message carries a non-empty
 * "price" entry, its XML is parsed into the shared string fields and packed into a Bundle under
 * NODE_* keys. scheduleNotification then sets an alarm that later broadcasts the bundle to
 * NotificationReciever. With versionCheck "true", this happens only when the payload's versionName
 * differs from the installed one. Other messages are read by NotificationEventType, and type 100
 * stores the server's policy version; a new token is posted as form data and the outcome saved as
 * the sentTokenToServer preference.
 */
package com.ice.QuataTec.gen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.quatatec.utils.AppConstants;
import com.quatatec.utils.AppHelper;
import com.quatatec.utils.policy.PolicyVersionStore;
import com.google.firebase.messaging.RemoteMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Receives push data in onMessageReceived. A non-empty "price" entry is an XML notification
 * payload that gets scheduled; any other message is dispatched on a numeric
 * "NotificationEventType", 0 when absent.
 */
public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    /**
     * Set in registerToken: userName becomes the part of email before "@", and when email is null
     * or empty both become empty strings.
     */
    public String userName, email;

    /**
     * Filled from the payload's notificationUse element and passed on as NODE_NOTIFICATION_USE.
     */
    String notificationUse;

    /**
     * Form fields for the registration post; registerToken replaces the map on every call.
     */
    Map<String, String> params;

    /**
     * Rebuilt for each XML payload; it carries the NODE_* keys that NotificationReciever forwards
     * and NoticeDialog reads.
     */
    Bundle messageBundle = null;

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * Posts params as a form body to postURL and throws IOException for any status other than 200.
     * A malformed URL becomes IllegalArgumentException. Keys and values are appended as given, in
     * the map's iteration order, e.g. {regId=a, name=b} gives "regId=a&name=b".
     */
    private static void postParams(String postURL, Map<String, String> params)
            throws IOException {
        final URL url;
        try {
            url = new URL(postURL);
        } catch (MalformedURLException ex) {
            throw new IllegalArgumentException("invalid url: " + postURL);
        }
        final StringBuilder bodyBuilder = new StringBuilder();
        final Iterator<Entry<String, String>> iterator = params.entrySet()
                .iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            final Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=')
                    .append(param.getValue());
            // The '&' goes only between pairs, so there is no trailing separator, and an empty map
            // gives an empty body.
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        final String body = bodyBuilder.toString();
        Log.v("MyGcmListenerService", "Posting to " + url);
        final byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            AppHelper.logError("URL", "> " + url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Fixed-length streaming needs the exact byte count up front, which is why the body is
            // built and encoded before the connection is opened.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            final OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response
            final int status = conn.getResponseCode();
            // Only 200 counts as success; a 201 or a redirect status also throws, and
            // registerToken then records the token as not sent.
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            // Runs even when writing or the status check throws, so the connection is released on
            // every path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Values read from the last XML payload; they live on the service instance and persist between
     * messages.
     */
    String versionCode, versionName, versionCheck, redirectButtonName, redirectUrl, urlType, noActionMessage;
    PackageInfo packageInfo;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Map<String, String> data = message.getData();
        String msg = data.get("message");
        String price = data.get("price");
        // A null or empty "price" sends the message to the event-type branch below instead.
        if (price != null && !price.equalsIgnoreCase("")) {
            XmlParser parser = new XmlParser();
            try {
                Document doc = parser.parse(new ByteArrayInputStream(price
                        .getBytes()));
                NodeList node = doc.getElementsByTagName("data");

                // Each <data> element overwrites the same fields, so with several of them the last
                // one wins. Each value is the first matching descendant's first text node, or ""
                // when the element is absent.
                for (int i = 0; i < node.getLength(); i++) {
                    Element e = (Element) node.item(i);
                    msg = parser.getChildText(e, "message");
                    notificationUse = parser.getChildText(e, "notificationUse");
                    versionCode = parser.getChildText(e, "versionCode");
                    versionName = parser.getChildText(e, "versionName");
                    versionCheck = parser.getChildText(e, "versionCheck");
                    redirectButtonName = parser.getChildText(e, "redirectButtonName");
                    redirectUrl = parser.getChildText(e, "redirectUrl");
                    urlType = parser.getChildText(e, "urlType");
                    // Reads the element named exactly noActionMesage.
                    noActionMessage = parser.getChildText(e, "noActionMesage");
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // An "Update" button, in any case, always points at the app's store page, replacing
            // the payload's redirectUrl.
            if (redirectButtonName.equalsIgnoreCase("Update")) {
                redirectUrl = "market://details?id=com.ice.QuataTec.gen";
            }
            messageBundle = new Bundle();
            messageBundle.putString("NODE_MSG", msg);
            messageBundle.putString("NODE_NOTIFICATION_USE", notificationUse);
            messageBundle.putString("NODE_VERCODE", versionCode);
            messageBundle.putString("NODE_VERNAME", versionName);
            messageBundle.putString("NODE_VERCHK", versionCheck);
            messageBundle.putString("NODE_RedirectBtnName", redirectButtonName);
            messageBundle.putString("NODE_RedirectUrl", redirectUrl);
            messageBundle.putString("NODE_URLType", urlType);
            messageBundle.putString("NODE_NoActionMsg", noActionMessage);
            // Only "true", in any case, turns on the version comparison; any other value schedules
            // the notification right away.
            if (versionCheck.equalsIgnoreCase("true")) {
                try {
                    /*get the current app version code and version name*/
                    packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    // This local shadows the field. this.versionName below is the payload's
                    // value.
                    String versionName = packageInfo.versionName;

                    // Example: payload "2.0" against installed "2.1" schedules; "2.1" against
                    // "2.1" does nothing. The comparison ignores case.
                    if (!this.versionName.equalsIgnoreCase(versionName)) {
                        scheduleNotification(messageBundle);
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                scheduleNotification(messageBundle);
            }
        } else {
            // A message without NotificationEventType, such as a plain text message, is read as 0.
            int notificationEvtType = Integer.parseInt(data.containsKey("NotificationEventType") ? data.get("NotificationEventType") : "0");

            // Event 100 carries policy_version, which is stored through PolicyVersionStore.
            if (notificationEvtType == 100) {
                String policyVersion = data.get("policy_version").toString();
                PolicyVersionStore.saveServerPolicyVersion(FirebaseMessagingService.this, policyVersion);
            }
        }
    }

    /**
     * Sets one RTC_WAKEUP alarm for 14:09:10 local time on the date given by
     * AppHelper.getCurrentDateTimeBundle. The alarm broadcasts extras to NotificationReciever.
     */
    private void scheduleNotification(Bundle extras) {
        // Scheduling code
        Bundle currentDateTime = AppHelper.getCurrentDateTimeBundle();
        Calendar alarmStartTime = Calendar.getInstance(TimeZone.getDefault());
        alarmStartTime.set(Calendar.YEAR, currentDateTime.getInt("CurrentYear"));
        alarmStartTime.set(Calendar.MONTH, currentDateTime.getInt("CurrentMonth"));
        alarmStartTime.set(Calendar.DAY_OF_MONTH, currentDateTime.getInt("CurrentDay"));
        alarmStartTime.set(Calendar.HOUR_OF_DAY, 14); // Time
        alarmStartTime.set(Calendar.MINUTE, 9);
        alarmStartTime.set(Calendar.SECOND, 10);
        alarmStartTime.set(Calendar.MILLISECOND, 0);
        // Check if we're already past this time, if we are then
        // increment our alarm.
        if (alarmStartTime.before(Calendar.getInstance(TimeZone.getDefault()))) {
            alarmStartTime.set(Calendar.DAY_OF_MONTH, currentDateTime.getInt("CurrentDay") + 1);
        }

        Intent myIntent = new Intent(FirebaseMessagingService.this, NotificationReciever.class);
        myIntent.putExtras(extras);
        // The fixed request code 3321 with FLAG_CANCEL_CURRENT replaces any alarm still pending
        // from an earlier call, so only the latest payload is delivered.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 3321, myIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // From KitKat on, AlarmManager.set may be deferred, so the exact variant is used there
        // through AppHelper.setExactAlarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppHelper.setExactAlarm(alarmManager, alarmStartTime.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmStartTime.getTimeInMillis(), pendingIntent);
        }
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        super.onSendError(msgId, exception);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Each refreshed token is sent to the server immediately.
        registerToken(token);
    }

    private void registerToken(String token) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            if (email != null && email.length() >= 1) {
                userName = email.substring(0, email.indexOf("@"));
            } else {
                userName = "";
                email = "";
            }

            params = new HashMap<String, String>();
            params.put("regId", token);
            params.put("name", userName);
            params.put("email", email);

            try {
                //Send registration info to our server.
                postParams(AppConstants.pushRegisterUrl, params);

                // Set a shared preference to allow your app to know it's local
                // and global tokens have been sent to the server.
                prefs.edit().putBoolean("sentTokenToServer", true).apply();
            } catch (IOException e) {
                e.printStackTrace();
                // Mark the token as not sent to the server.
                prefs.edit().putBoolean("sentTokenToServer", false).apply();
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


}
