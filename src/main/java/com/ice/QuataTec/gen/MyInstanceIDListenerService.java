package com.ice.QuataTec.gen;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Called when the InstanceID token is refreshed; marks the token as not
     * sent and starts registration again.
     */

    @Override
    public void onTokenRefresh() {
        // Clearing the flag is required, since RegistrationIntentService skips all work while it
        // is true.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("sentTokenToServer", false).apply();
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
