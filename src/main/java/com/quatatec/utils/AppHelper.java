package com.quatatec.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;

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
}
