/*
 * Handles a broadcast by reading the "dontshowagain" flag, default false, from the private "pref"
 * preferences, and returns without acting on that value.
 */
package com.quatatec.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootRecieverService extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = context.getSharedPreferences("pref",
                Context.MODE_PRIVATE);
        preferences.getBoolean("dontshowagain", false);
    }


}
