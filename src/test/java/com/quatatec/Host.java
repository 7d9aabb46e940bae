/*
 * Drives the app under Robolectric the way the tests need. It resets shared static state and the
 * database between tests, grants permissions, and feeds location fixes and network state to the
 * shadowed system services. After starts and clicks it runs the main looper, so posted work and
 * fragment transactions finish before a test looks at the screen.
 */
package com.quatatec;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ice.QuataTec.gen.R;
import com.quatatec.database.DatabaseHelper;
import com.quatatec.main.MainActivity;
import com.quatatec.utils.AppState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test support: runs the app as a user would, in its host.
 */
public class Host {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A fresh start: no database left from another test, no shared state. */
	public static void reset() {
		// Closes the shared database helper left open by an earlier test.
		DatabaseHelper.getInstance(app()).close();
		AppState.lastLocation = null;
		AppState.currentScreen = 0;
		AppState.dataClient = null;
		com.android.billingclient.api.BillingClient.approvePurchasesForTest(false);
	}

	public static void grant(String... permissions) {
		shadowOf(app()).grantPermissions(permissions);
	}

	/** Location permission, and a GPS fix at the given place. */
	public static Location locateAt(double latitude, double longitude) {
		// Both location permissions are granted before the fix is posted, so code that checks
		// either one finds it granted.
		grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		// Hands the fix to the shadowed location manager, which passes it on to registered
		// listeners.
		shadowOf((LocationManager) app().getSystemService(LocationManager.class)).simulateLocation(fix);
		return fix;
	}

	/** Lets an app answer the given intent, as an installed app would. */
	public static void installAppFor(android.content.Intent intent) {
		android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = "example.handler";
		info.activityInfo.name = "example.handler.Main";
		// After this, package-manager lookups for an equal intent find one activity, so code that
		// checks for a handler before starting the intent goes ahead.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	/** The text of the snackbar the activity shows now, or null. */
	public static String snackbar(android.app.Activity activity) {
		// Idling first lets a snackbar posted from a click or callback appear before its text view
		// is looked up.
		ShadowLooper.idleMainLooper();
		android.widget.TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
		return text == null ? null : text.getText().toString();
	}

	public static void setOnline(boolean online) {
		android.net.ConnectivityManager manager = (android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Online means a connected Wi-Fi network, so NetworkUtils.getNetworkStatus answers "Wifi";
		// offline clears the active network, and it answers "NoInternet".
		shadowOf(manager).setActiveNetworkInfo(online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED) : null);
	}

	public static MainActivity startMain() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	public static Fragment screen(FragmentActivity activity) {
		ShadowLooper.idleMainLooper();
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	public static void click(android.app.Activity activity, int id) {
		click(activity.findViewById(id));
	}

	public static void click(View view) {
		view.performClick();
		ShadowLooper.idleMainLooper();
	}
}
