package com.quatatec.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Static helpers shared by the screens, services and the data layer.
 */
public class AppHelper {

	public static void logError(String tag, String message) {
		Log.e(tag, "" + message);
	}

	/**
	 * Decodes the Base64 text written by bitmapToBase64. Returns null when the text is no image.
	 */
	public static Bitmap base64ToBitmap(String encoded) {
		byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * PNG bytes as Base64 text, the form the Emergency_Call image column keeps.
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	public static boolean isNetworkAvailable(Context context) {
		return com.app.network.NetworkUtils.isNetworkAvailable(context);
	}

	/** The body of a GET of the given URL. */
	public static String downloadText(String url) throws IOException {
		return ApiClient.request("GET", url, null, null, null);
	}

	/** Reverse-geocoding request for a position: the addresses near it, nearest in the reply. */
	public static String buildGeocodeUrl(double latitude, double longitude) {
		return AppConstants.geocodeUrl + "?latlng=" + latitude + "," + longitude + "&sensor=true&key="
				+ AppConstants.googleApiKey;
	}

	/** The token request body for the stored user name and password. */
	public static String buildLoginBody(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("pref", 0);
		try {
			return "grant_type=password&username=" + URLEncoder.encode(prefs.getString("UserName", ""), "UTF-8")
					+ "&password=" + URLEncoder.encode(prefs.getString("Password", ""), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Signs in again in the background with the stored user name and password, and stores the new
	 * token when the server gives one.
	 */
	public static void requestAccessToken(Context context) {
		final Context appContext = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject token = new JSONObject(new ApiClient().postForm(AppConstants.tokenUrl, buildLoginBody(appContext)));
					appContext.getSharedPreferences("pref", 0).edit()
							.putString("access_token", token.getString("access_token"))
							.putString("token_type", token.getString("token_type")).apply();
				} catch (Exception e) {
					logError("requestAccessToken", e.toString());
				}
			}
		}).start();
	}
}
