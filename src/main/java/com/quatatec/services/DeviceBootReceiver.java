/*
 * Restarts background services from saved preferences when a broadcast arrives: the time counter
 * service when the stored session status is "Active", and the lock screen service when
 * "LockScreenShow" is "True". Before each start it asks ActivityManager whether that service is
 * already running and skips the start if so. The two steps sit in separate try blocks, so an
 * exception in the session step does not stop the lock screen step.
 */
package com.quatatec.services;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.quatatec.utils.LockScreenService;

public class DeviceBootReceiver extends BroadcastReceiver {
    SharedPreferences preferences;
    String sessionStatus;

    //Check is service running
    private boolean isServiceRunning(Class<?> serviceClass, Context context) {
        // Walks every running service the system reports, with Integer.MAX_VALUE as the limit, and
        // matches on the fully qualified class name; the first match returns true.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.
                ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("Service already", "running");
                return true;
            }
        }
        Log.i("Service not", "running");
        return false;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            //start the time counter service if a session is active
            preferences = context.getSharedPreferences(
                    "pref",
                    Context.MODE_PRIVATE);
            // An empty default means no session was stored, and that value fails the "Active"
            // check below.
            sessionStatus = preferences.getString("SessionStatus", "");

            // The comparison ignores case, so "active" or "ACTIVE" also starts the counter.
            if (sessionStatus != null && sessionStatus.equalsIgnoreCase("Active")) {

                if (isServiceRunning(TimeCounterService.class, context)) {

                } else {
                    context.startService(new Intent(context, TimeCounterService.class));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {


            //start the lock screen service if it is enabled
            String resetBoolean = preferences.getString("LockScreenShow", "");
            // The preferences object loaded in the first block is reused here. Only "True", in any
            // case, starts the service; the empty default and any other value leave it alone.
            if (resetBoolean.equalsIgnoreCase("True")) {
                if (isServiceRunning(LockScreenService.class, context)) {

                } else {
                    context.startService(new Intent(context, LockScreenService.class));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
