package com.quatatec.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of connection the device has now.
 */
public class NetworkUtils {

	/** "Wifi", "Mobile", "Other", or "NoInternet" when no network is connected. */
	public static String getNetworkStatus(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) return "NoInternet";
		if (info.getType() == ConnectivityManager.TYPE_WIFI) return "Wifi";
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) return "Mobile";
		return "Other";
	}
}
