package com.quatatec.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ice.QuataTec.gen.NotificationReciever;
import com.ice.QuataTec.gen.R;
import com.quatatec.callbacks.MenuListener;
import com.quatatec.database.AboutMeDao;
import com.quatatec.fragments.NavFragmentDrawer;
import com.quatatec.model.AboutMe;
import com.quatatec.widget.WidgetProviderMain;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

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
		SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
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
					appContext.getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
							.putString("access_token", token.getString("access_token"))
							.putString("token_type", token.getString("token_type")).apply();
				} catch (Exception e) {
					logError("requestAccessToken", e.toString());
				}
			}
		}).start();
	}

	// ---- permissions ----

	private static boolean granted(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean hasLocationPermission(Context context) {
		return granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
				|| granted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	public static boolean hasContactsPermission(Context context) {
		return granted(context, Manifest.permission.READ_CONTACTS);
	}

	public static boolean hasCallPermission(Context context) {
		return granted(context, Manifest.permission.CALL_PHONE);
	}

	/** Sharing a location needs the location permissions. */
	public static boolean hasRequiredPermissions(Context context) {
		return hasLocationPermission(context);
	}

	public static void requestRequiredPermissions(int requestCode, Activity activity) {
		ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
	}

	/**
	 * Explains why a permission is needed, then asks for it with the given request code: the
	 * contacts permission for 234 (picking a doctor), the location permissions otherwise. The
	 * answer arrives in the activity's onRequestPermissionsResult.
	 */
	public static void showPermissionDialog(final int requestCode, final Activity activity) {
		final boolean contacts = requestCode == 234;
		new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.app_requried_permissi))
				.setMessage(activity.getString(contacts ? R.string.contacts_permission : R.string.location_permission))
				.setPositiveButton(activity.getString(R.string.ask_permission), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						if (contacts) {
							ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, requestCode);
						} else {
							requestRequiredPermissions(requestCode, activity);
						}
					}
				})
				.setNegativeButton(activity.getString(R.string.cancel), null)
				.show();
	}

	public static boolean isLocationEnabled(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	// ---- app, services and widgets ----

	public static int getColorCompat(Context context, int colorId) {
		return ContextCompat.getColor(context, colorId);
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) return true;
		}
		return false;
	}

	/** Makes every home-screen widget reload its contact list. */
	public static void updateWidgets(Context context) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int[] ids = manager.getAppWidgetIds(new ComponentName(context, WidgetProviderMain.class));
		manager.notifyAppWidgetViewDataChanged(ids, R.id.uGridViewWidget);
	}

	/** The profile's name, else the signed-in user name, else "". */
	public static String getUserName(Context context) {
		List<AboutMe> profiles = new AboutMeDao(context).getAll();
		if (profiles.size() > 0 && profiles.get(0).getName().length() > 0) return profiles.get(0).getName();
		return context.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("UserName", "");
	}

	/** Offers the text to any app that shares text; the result comes back with requestCode. */
	public static void shareText(Activity activity, String text, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.share_via)), requestCode);
	}

	// ---- pictures ----

	public static float dpToPixels(float dp, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/** A width x height picture of the background colour with the text centred on it. */
	public static Bitmap createTextBitmap(String text, float textSize, int textColor, int width, int height, int backgroundColor) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(backgroundColor);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(text, width / 2f, height / 2f - (paint.descent() + paint.ascent()) / 2, paint);
		return bitmap;
	}

	// ---- time and alarms ----

	/** CurrentYear, CurrentMonth (0-based, as Calendar), CurrentDay, CurrentHour and CurrentMinute now. */
	public static Bundle getCurrentDateTimeBundle() {
		Calendar now = Calendar.getInstance();
		Bundle bundle = new Bundle();
		bundle.putInt("CurrentYear", now.get(Calendar.YEAR));
		bundle.putInt("CurrentMonth", now.get(Calendar.MONTH));
		bundle.putInt("CurrentDay", now.get(Calendar.DAY_OF_MONTH));
		bundle.putInt("CurrentHour", now.get(Calendar.HOUR_OF_DAY));
		bundle.putInt("CurrentMinute", now.get(Calendar.MINUTE));
		return bundle;
	}

	private static SimpleDateFormat utcFormat() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	public static String getCurrentUtcTime() {
		return utcFormat().format(new Date());
	}

	/** A local "dd-MMM-yyyy h:mm a" time (as the duration screen gives it) in UTC. */
	public static String toUtcTime(String localTime) throws ParseException {
		return utcFormat().format(new SimpleDateFormat("dd-MMM-yyyy h:mm a").parse(localTime));
	}

	public static void setExactAlarm(AlarmManager alarmManager, long triggerAtMillis, PendingIntent operation) {
		alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
	}

	/** Cancels the push-notice alarm that was set with this request code. */
	public static void cancelNotificationAlarm(int requestCode, Context context) {
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode,
				new Intent(context, NotificationReciever.class), PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
	}

	// ---- full version (billing) ----

	/**
	 * Connects to the store and restores a full version bought before. The client is kept in
	 * AppState.dataClient for the purchase flow.
	 */
	public static void setupBilling(final Activity activity) {
		setupBilling(activity, false);
	}

	/** As above; with buyAfterSetup the purchase flow opens once the connection is ready. */
	private static void setupBilling(final Activity activity, final boolean buyAfterSetup) {
		final BillingClient client = BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
				if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
					unlockFullVersion(activity, purchases);
				}
			}
		}).enablePendingPurchases().build();
		AppState.dataClient = client;
		client.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult result) {
				if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					List<Purchase> owned = client.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
					unlockFullVersion(activity, owned == null ? new ArrayList<Purchase>() : owned);
					if (buyAfterSetup) launchPurchaseFlow(activity);
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				AppState.dataClient = null;
			}
		});
	}

	/**
	 * Starts buying the full version, first connecting to the store when it is not ready; the
	 * store's answer arrives in setupBilling's listener.
	 */
	public static void launchPurchaseFlow(Activity activity) {
		if (AppState.dataClient == null || !AppState.dataClient.isReady()) {
			setupBilling(activity, true);
			return;
		}
		AppState.dataClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
				.setSku(AppConstants.fullVersionSku).setType(BillingClient.SkuType.INAPP).build());
	}

	/** A purchase of the full version stores FullVersionStatus "ON" and removes the ads and the drawer entry. */
	static void unlockFullVersion(Activity activity, List<Purchase> purchases) {
		for (Purchase purchase : purchases) {
			if (!AppConstants.fullVersionSku.equals(purchase.getSku())) continue;
			activity.getSharedPreferences("pref", 0).edit().putString("FullVersionStatus", "ON").apply();
			if (NavFragmentDrawer.fullVersionView != null) NavFragmentDrawer.fullVersionView.setVisibility(View.GONE);
			if (activity instanceof MenuListener) ((MenuListener) activity).setAdsVisible(false);
		}
	}
}
