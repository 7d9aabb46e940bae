/*
 * Handles incoming GCM messages. A message with a non-empty "price" field carries an XML payload,
 * and its data elements fill the instance fields. Those fields are copied into a Bundle,
 * optionally checked against the installed versionName, and passed to scheduleUpdateAlarm, which
 * arms an alarm that later broadcasts the Bundle to NotificationReciever. A message without
 * "price" is dispatched on NotificationEventType instead, and type 100 stores the server's policy
 * version through PolicyVersionStore. The parsed fields are instance state, so values from one
 * message stay in place until a later payload overwrites them.
 */
package com.ice.QuataTec.gen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.quatatec.utils.AppHelper;
import com.quatatec.utils.policy.PolicyVersionStore;
import com.google.android.gms.gcm.GcmListenerService;

import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MyGcmListenerService extends GcmListenerService {
    /**
     * Fields filled from the XML payload's child elements; they live across messages for as long
     * as this service instance does.
     */
    String notificationUse, versionCode, versionName, redirectButtonName,
            redirectUrl, urlType, versionCheck;
    Bundle messageBundle = null;
    String noActionMessage;
    PackageInfo packageInfo;

    /**
     * Builds today's date at the fixed time from AppHelper's date fields, moves it one day ahead
     * when that moment has passed, and arms a wake-up alarm whose broadcast carries
     * notificationData as extras.
     */
    private void scheduleUpdateAlarm(Bundle notificationData) {

        Bundle currentTimeBundle = AppHelper.getCurrentDateTimeBundle();

        // fire at 14:09:10 today, or tomorrow if that time has passed
        Calendar mCalendar = Calendar.getInstance(TimeZone.getDefault());
        mCalendar.set(Calendar.YEAR, currentTimeBundle.getInt("CurrentYear"));
        mCalendar.set(Calendar.MONTH, currentTimeBundle.getInt("CurrentMonth"));
        mCalendar.set(Calendar.DATE, currentTimeBundle.getInt("CurrentDay"));
        mCalendar.set(Calendar.HOUR_OF_DAY, 14);
        mCalendar.set(Calendar.MINUTE, 9);
        mCalendar.set(Calendar.SECOND, 10);
        mCalendar.set(Calendar.MILLISECOND, 0);

        Log.i("P N cal time==>", "" + mCalendar.getTimeInMillis());
        Calendar currentCal = Calendar.getInstance(TimeZone.getDefault());
        if (mCalendar.before(currentCal)) {
            // The Calendar is lenient, so an out-of-range day rolls over: day 31 of a 31-day month
            // plus one becomes the 1st of the next month.
            mCalendar.set(Calendar.DATE, currentTimeBundle.getInt("CurrentDay") + 1);
        }

        Intent intent = new Intent(MyGcmListenerService.this, NotificationReciever.class);
        intent.putExtras(notificationData);
        // A fixed request code makes each new PendingIntent match the earlier one, and
        // FLAG_CANCEL_CURRENT cancels the old one, so only the latest payload's alarm and extras
        // remain.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                3321, intent, PendingIntent.FLAG_CANCEL_CURRENT
                        | PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // From API 19, set() is inexact, so an exact alarm is requested through AppHelper. Below
        // 19, set() is already exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppHelper
                    .setExactAlarm(alarmManager,
                            mCalendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP,
                    mCalendar.getTimeInMillis(), pendingIntent);
        }
    }

    @Override
    public void onMessageReceived(String from, final Bundle bundle) {
        String message = bundle.getString("message");
        String price = bundle.getString("price");
        if (price != null && !price.equalsIgnoreCase("")) {
            XmlParser parser = new XmlParser();
            try {
                Document doc = parser.parse(new ByteArrayInputStream(price
                        .getBytes()));
                NodeList nl = doc.getElementsByTagName("data");
                // Each data element overwrites the same fields, so with several elements the last
                // one wins.
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    message = parser.getChildText(e, "message");
                    notificationUse = parser.getChildText(e, "notificationUse");
                    versionCode = parser.getChildText(e, "versionCode");
                    versionName = parser.getChildText(e, "versionName");
                    versionCheck = parser.getChildText(e, "versionCheck");
                    redirectButtonName = parser.getChildText(e, "redirectButtonName");
                    redirectUrl = parser.getChildText(e, "redirectUrl");
                    urlType = parser.getChildText(e, "urlType");
                    // The tag is read as spelled here, noActionMesage, so the payload must use
                    // that spelling.
                    noActionMessage = parser.getChildText(e, "noActionMesage");
                }

            } catch (Exception e) {
                // A parse failure is only logged; the code below still runs with whatever the
                // fields hold.
                e.printStackTrace();
            }
            if (redirectButtonName.equalsIgnoreCase("Update")) {

                // For an Update button, redirectUrl from the payload is replaced with a market:
                // link to this package's details page.
                redirectUrl = "market://details?id="
                        + "com.ice.QuataTec.gen";
            }

            // A fresh Bundle for each message, holding the parsed values under the NODE_ keys that
            // the alarm's broadcast carries.
            messageBundle = new Bundle();
            messageBundle.putString("NODE_MSG", message);
            messageBundle.putString("NODE_NOTIFICATION_USE", notificationUse);
            messageBundle.putString("NODE_VERCODE", versionCode);
            messageBundle.putString("NODE_VERNAME", versionName);
            messageBundle.putString("NODE_VERCHK", versionCheck);
            messageBundle.putString("NODE_RedirectBtnName", redirectButtonName);
            messageBundle.putString("NODE_RedirectUrl", redirectUrl);
            messageBundle.putString("NODE_URLType", urlType);
            messageBundle.putString("NODE_NoActionMsg", noActionMessage);

            // With versionCheck "true", the alarm is set only when the installed versionName
            // differs from the payload's. Otherwise the alarm is always set.
            if (versionCheck.equalsIgnoreCase("true")) {
                String verName;
                try {
                    packageInfo = getPackageManager().getPackageInfo(
                            getPackageName(), 0);
                    verName = packageInfo.versionName;
                    // The comparison ignores case: if the installed and payload names match,
                    // nothing is scheduled, and any difference schedules the alarm.
                    if (!versionName.equalsIgnoreCase(verName)) {
                        scheduleUpdateAlarm(messageBundle);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // If the package lookup fails, no alarm is set.
                    e.printStackTrace();
                }
            } else {
                scheduleUpdateAlarm(messageBundle);
            }
        } else {
            // Messages without "price" are dispatched on a numeric NotificationEventType; one
            // without it, such as a plain text message, is read as 0. Only 100, a policy version
            // update, is acted on.
            switch (Integer.parseInt(bundle.getString("NotificationEventType", "0"))) {
                case 100:
                    // Stores the policy_version string as sent; if the key is missing, null is
                    // passed on.
                    PolicyVersionStore.saveServerPolicyVersion(this, bundle.getString("policy_version"));
                    break;
                default:
                    break;
            }
        }
    }
}
