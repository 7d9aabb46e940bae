package com.app.network;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Network utilities.
 */
public class NetworkUtils
{

    /**
     * Check if the network is available or not.
     *
     * @param context Context
     * @return boolean
     */
    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network must exist, be available and be connected. Having no active network
        // counts as offline.
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

}
