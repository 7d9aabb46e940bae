/*
 * Writes a policy version string under a fixed key in the app's default shared preferences;
 * apply() saves it in the background, and any exception while editing is printed rather than
 * thrown.
 */
package com.quatatec.utils.policy;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PolicyVersionStore {

    public static String serverPolicyVersionKey = "SERVER_POLICY_VERSION";
    public static String localPolicyVersionKey = "LOCAL_POLICY_VERSION";

    public static void saveServerPolicyVersion(Context context, String version){

        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            prefs.edit().putString(PolicyVersionStore.serverPolicyVersionKey, version).apply();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
