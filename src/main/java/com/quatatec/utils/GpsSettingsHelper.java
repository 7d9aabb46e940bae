/*
 * The constructor checks the permission and whether any location provider is on, showing the
 * settings dialog only when handed an Activity. It then calls keepLocation, which picks the newest
 * last-known fix and registers one listener on the main looper. The listener and its manager are
 * static, so a later construction with the same manager only refreshes the fix.
 */
package com.quatatec.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.ice.QuataTec.gen.R;

/**
 * Keeps AppState.lastLocation: on creation it takes the newest last-known fix and starts
 * listening for new fixes (once per location service). When location is switched off it offers the
 * location settings.
 */
public class GpsSettingsHelper {

	/**
	 * Shared by every instance and written only inside the synchronized keepLocation.
	 */
	private static LocationListener listener;
	private static LocationManager listenedManager;

	public GpsSettingsHelper(final Context context) {
		// Without permission nothing changes, and AppState.lastLocation keeps whatever it held.
		if (!AppHelper.hasLocationPermission(context)) return;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (!AppHelper.isLocationEnabled(context)) {
			if (context instanceof Activity) {
				new AlertDialog.Builder(context)
						.setMessage(context.getString(R.string.location_off))
						.setPositiveButton(context.getString(R.string.settings), new DialogInterface.OnClickListener() {
							// The activity gets the settings result under request code 100.
							public void onClick(DialogInterface dialog, int which) {
								((Activity) context).startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 100);
							}
						})
						.setNegativeButton(context.getString(R.string.cancel), null)
						.show();
			}
			return;
		}
		keepLocation(manager);
	}

	/**
	 * Synchronized so two constructions cannot both see no listener and register twice.
	 */
	@SuppressLint("MissingPermission")
	private static synchronized void keepLocation(LocationManager manager) {
		for (String provider : manager.getProviders(true)) {
			Location fix = manager.getLastKnownLocation(provider);
			// Newest wins by fix time, so a GPS fix stamped 1000 loses to a network fix stamped
			// 2000.
			if (fix != null && (AppState.lastLocation == null || fix.getTime() > AppState.lastLocation.getTime())) {
				AppState.lastLocation = fix;
			}
		}
		// Identity check: a different manager instance gets a new listener.
		if (listener != null && listenedManager == manager) return;
		listenedManager = manager;
		listener = location -> AppState.lastLocation = location;
		for (String provider : manager.getProviders(true)) {
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				// Updates come at most every 10 seconds and after at least 10 metres of movement.
				manager.requestLocationUpdates(provider, 10000, 10, listener, Looper.getMainLooper());
			}
		}
	}
}
