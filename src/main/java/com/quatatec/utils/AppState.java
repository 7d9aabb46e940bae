package com.quatatec.utils;

import android.location.Location;

import com.android.billingclient.api.BillingClient;

/**
 * Process-wide state that screens, services and the data layer share.
 */
public class AppState {

	/** The screen code MainActivity or TrackLocationMain shows now. */
	public static int currentScreen = 0;
	/** Display width in pixels, set by the drawer; thumbnail sizes are derived from it. */
	public static int screenWidth = 0;
	/** Display height in pixels, set with screenWidth. */
	public static int screenHeight = 0;
	/** HTTP status of the last ApiClient call. */
	public static int responseCode = 0;
	/** The last known position, kept by GpsSettingsHelper. */
	public static Location lastLocation;
	/** Time left of the tracking session as HH:MM:SS, or "No Time"; kept by TimeCounterService. */
	public static String lastTime = "No Time";
	/** The store connection, set up by AppHelper.setupBilling. */
	public static BillingClient dataClient;
}
