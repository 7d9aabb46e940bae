package com.app;

import android.app.Activity;

/**
 * Settings of the more-apps / report-bug / tell-friends module, filled in by the host app.
 */
public class AppConfig {

	public static String storeUrl;
	public static String supportEmail;
	public static String appTitle;
	public static String inviteText;
	public static int versionCode;
	/** Sent to the apps server in the X-App-Version header. */
	public static int APP_VERSION;

	/** Applies the values the host has set. */
	public static void setup(Activity activity) {
		APP_VERSION = versionCode;
	}
}
