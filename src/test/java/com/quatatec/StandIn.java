package com.quatatec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quatatec.utils.AppConstants;

import java.io.IOException;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Test support: starts the stand-in server and points every AppConstants URL at it, and waits for
 * background work while running the main looper.
 */
public class StandIn {

	public static StandInServer start() throws IOException {
		StandInServer server = StandInServer.start(AppConstants.websiteUrl);
		String base = server.getUrl();
		AppConstants.apiRootUrl = base + "/api/";
		AppConstants.tokenUrl = base + "/token";
		AppConstants.registerUrl = base + "/api/Account/Register";
		AppConstants.forgotPasswordUrl = base + "/api/Account/ForgotPassword";
		AppConstants.resetPasswordUrl = base + "/api/Account/ResetPassword";
		AppConstants.shareLocationUrl = base + "/api/ShareLocation/";
		AppConstants.updateLocationUrl = base + "/api/ShareLocation/UpdateLocation";
		AppConstants.findLocationUrl = base + "/api/ShareLocation/FindLocation";
		AppConstants.findLocationWithHistoryUrl = base + "/api/ShareLocation/FindLocationWithHistory";
		AppConstants.moreAppsUrl = base + "/api/ourapps";
		AppConstants.placesUrl = base + "/maps/api/place/nearbysearch/json?";
		AppConstants.geocodeUrl = base + "/maps/api/geocode/json";
		AppConstants.pushRegisterUrl = base + "/register.php";
		return server;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}
}
