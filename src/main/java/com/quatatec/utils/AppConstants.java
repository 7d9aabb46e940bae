package com.quatatec.utils;

/**
 * Settings: every server URL the app calls over HTTP, and the fixed names the screens share. The
 * URLs are fields, so a run can point them at another server.
 */
public class AppConstants {

	// The app's own backend
	public static String apiRootUrl = "https://api.vendor.example/api/";
	public static String tokenUrl = "https://api.vendor.example/token";
	public static String registerUrl = apiRootUrl + "Account/Register";
	public static String forgotPasswordUrl = apiRootUrl + "Account/ForgotPassword";
	public static String resetPasswordUrl = apiRootUrl + "Account/ResetPassword";
	/** Tracking-session actions are appended: Start, Pause, UnPause, Cancel. */
	public static String shareLocationUrl = apiRootUrl + "ShareLocation/";
	public static String updateLocationUrl = apiRootUrl + "ShareLocation/UpdateLocation";
	public static String findLocationUrl = apiRootUrl + "ShareLocation/FindLocation";
	public static String findLocationWithHistoryUrl = apiRootUrl + "ShareLocation/FindLocationWithHistory";
	public static String moreAppsUrl = "https://api.vendor.example/api/ourapps";
	/** Client credentials sent as Basic authorization where no user is signed in yet. */
	public static String apiCredentials = "android:android";
	/** Base of the links the app shares; the manifest opens them in TrackShowLocation. */
	public static String websiteUrl = "https://app.vendor.example";

	// Google web services
	public static String placesUrl = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?";
	public static String geocodeUrl = "https://maps.googleapis.com/maps/api/geocode/json";
	public static String googleApiKey = "YOUR_API_KEY";
	public static String googlePlusUrl = "https://plus.google.com/+ExamplePage";

	// Push-token registration
	public static String pushRegisterUrl = "https://gcm.push-service.example/register.php";

	public static String imageFolder = "ICE/Camera";
	public static String imageTimestampFormat = "yyyyMMdd_HHmmss";
	/** Appended to the package name to make the FileProvider authority. */
	public static String authoritySuffix = ".fileprovider";
	public static String fullVersionSku = "full_version";

	/** The last activity type DetectedActivitiesIntentService acted on; -1 before the first. */
	public static int retryCount = -1;
}
