/*
 * Hosts the app's screens in one container and switches between them by an integer screen code,
 * which openScreen records in AppState.currentScreen before building the fragment. Back handling,
 * permission results and toolbar clicks read that code to decide what to do next. onCreate wires
 * the layout and GPS helpers and starts three AsyncTasks for config, billing and ads. It then
 * opens screen 40 when the launching intent carries a non-empty "Token", or home screen 34
 * otherwise. Picker and speech results arrive in onActivityResult: emergency-contact picks are
 * stored through saveContact and EmergencyCallDao, while other results go to whichever fragment a
 * field still holds. onDestroy starts or stops background services according to stored
 * preferences.
 */
package com.quatatec.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quatatec.adapters.EmergencyContactAdapter;
import com.quatatec.database.EmergencyCallDao;
import com.quatatec.fragments.AboutMeEditFragment;
import com.quatatec.fragments.AboutMeFragment;
import com.quatatec.fragments.NavFragmentDrawer;
import com.quatatec.fragments.EmergencyContactsFragment;
import com.quatatec.fragments.EmergencySoundFragment;
import com.quatatec.fragments.FaqFragment;
import com.quatatec.fragments.ForgotPasswordFragment;
import com.quatatec.fragments.SafetyTipsFragment;
import com.quatatec.fragments.LoginFragment;
import com.quatatec.fragments.MainFragment;
import com.quatatec.fragments.NearestHospitalFragment;
import com.quatatec.fragments.NearestPoliceFragment;
import com.quatatec.fragments.PhotoPickerDialogFragment;
import com.quatatec.fragments.SignUpFragment;
import com.quatatec.fragments.ResetPasswordFragment;
import com.quatatec.fragments.SelfDefenseFragment;
import com.quatatec.fragments.ShareLocationFragment;
import com.quatatec.fragments.SettingsFragment;
import com.quatatec.fragments.TermsFragment;
import com.quatatec.fragments.TrackMeFragment;
import com.quatatec.fragments.TrackMeEditFragment;
import com.quatatec.fragments.UserGuideFragment;
import com.quatatec.callbacks.MenuListener;
import com.quatatec.model.EmergencyContact;
import com.quatatec.services.TimeCounterService;
import com.quatatec.utils.AppHelper;
import com.quatatec.utils.GpsSettingsHelper;
import com.quatatec.utils.LockScreenService;
import com.quatatec.utils.FontUtils;
import com.quatatec.utils.AppState;
import com.quatatec.utils.Palette;
import com.ice.QuataTec.gen.NoticeDialog;
import com.ice.QuataTec.gen.R;
import com.app.AppConfig;
import com.app.fragments.MoreAppsFragment;
import com.app.fragments.ReportBugFragment;
import com.app.fragments.TellFriendsFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.InputStream;
import java.util.List;

/**
 * Single activity that hosts every screen in fragment_container. Screens are chosen by an int code
 * through openScreen, and the current code is kept in AppState.currentScreen.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, MenuListener {
	/**
	 * Most openScreen cases store a fresh transaction here before committing it, so the field only
	 * reflects the last screen that used it; cases 43, 44 and 22 build their own and leave it
	 * alone.
	 */
	FragmentTransaction fragmentTransaction;

	// Fragments
	MainFragment homeFragment;
	/**
	 * Screen 9 sets this one, 24 sets selfDefenseFragment, 17 sets shareLocationFragment, 38 sets
	 * photoPickerFragment, 16 and 36 set contactsFragment, 22 sets aboutMeEditFragment, 35 sets
	 * soundFragment and 34 sets homeFragment. They stay set after the screen is left.
	 */
	SelfDefenseFragment selfDefenseFragment;
	/**
	 * Assigned by screen 24, which passes the caller's Bundle as its arguments; no other method in
	 * the activity reads it.
	 */
	LoginFragment loginFragment;
	ShareLocationFragment shareLocationFragment;
	PhotoPickerDialogFragment photoPickerFragment;
	/**
	 * Assigned by screen 43 each time it opens, replacing any earlier instance.
	 */
	FaqFragment faqFragment;
	/**
	 * Not created here: setupNavigationDrawer looks it up in the layout each time a title change
	 * calls it.
	 */
	NavFragmentDrawer navFragmentDrawer;
	EmergencyContactsFragment contactsFragment;
	AboutMeEditFragment aboutMeEditFragment;
	EmergencySoundFragment soundFragment;

	/**
	 * Static, so it outlives this activity instance; each onCreate replaces it, and the default
	 * branch of onActivityResult reads it.
	 */
	public static LocationManager locationManager;

	/**
	 * Boxed Boolean that stays null until onActivityResult gets a request code other than 1, 11 or
	 * 12.
	 */
	public Boolean gpsEnabled;
	GpsSettingsHelper gpsSettingsHelper;
	/**
	 * Backed by the private "pref" file, which holds the launch, version, tour, lock-screen and
	 * session flags read across this class.
	 */
	SharedPreferences preferences;
	SharedPreferences.Editor preferencesEditor;
	/**
	 * Scratch state for the contact being picked: onActivityResult fills these fields, then
	 * saveContact or the doctor dialog reads them. contactGroup starts as "default" and both
	 * picker branches reset it to that.
	 */
	Uri contactUri;
	String contactName = null;
	String phoneType = null;
	String phoneNumber = null;
	Bitmap contactThumbnail = null;
	Bitmap contactPhoto = null;
	String contactGroup = "default";
	String contactNote = "";
	/**
	 * adsFrame is shown or removed per screen through setAdFrameVisible; fragmentContainer being
	 * null makes most openScreen cases do nothing beyond updating the screen code.
	 */
	FrameLayout fragmentContainer, adsFrame;
	ImageView adImageView;
	/**
	 * Overwritten by every getContactPhoto call with the URI of the last contact looked up.
	 */
	Uri photoUri;
	/**
	 * Static and shared: showBackTitle looks it up again from the layout, while showBackToolbar
	 * and onTitleChanged use whatever value is stored here.
	 */
	public static Toolbar toolbar;
	// Advert Layout
	LinearLayout adsLayout;
	// Ads Pref
	public static AdView adView;
	/**
	 * Kept as the raw Phone.CONTACT_ID string; getContactPhoto parses it as a long and saveContact
	 * as an int.
	 */
	private String contactId;
	AsyncTask<Void, Void, Void> asyncTask;
	DrawerLayout drawerLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FontUtils.setDefaultFont(this, "DEFAULT", FontUtils.appFont);
		FontUtils.setDefaultFont(this, "MONOSPACE", FontUtils.appFont);


		setContentView(R.layout.activity_main);

		// Assigned before any screen opens, because onTitleChanged and showBackToolbar use this
		// field directly.
		toolbar = findViewById(R.id.toolbar);

		preferences = getSharedPreferences("pref", Context.MODE_PRIVATE);


		adsFrame = findViewById(R.id.uAdsFrame);
		adImageView = findViewById(R.id.uCustomAds);
		adsLayout = findViewById(R.id.mAdsLinearLayout);

		drawerLayout = findViewById(R.id.drawer_layout);

		// Extras whose "type" equals "pushNotification", ignoring case, show NoticeDialog with the
		// whole extras bundle. A NullPointerException inside is printed so that startup continues.
		final Bundle extras = getIntent().getExtras();

		if (extras != null) {
			try {
				String type = extras.getString("type");

				if (type != null && type.equalsIgnoreCase("pushNotification"))
					NoticeDialog.show(this, extras);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		}

		if (AppHelper.hasLocationPermission(this))
			new GpsSettingsHelper(MainActivity.this);

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		fragmentContainer = findViewById(R.id.fragment_container);


		gpsSettingsHelper = new GpsSettingsHelper(MainActivity.this);

		// A stored value of 0, or no stored value, makes startDelayedTask post its runnable one
		// second later.
		long count = preferences.getLong("date_first_launch", 0);
		if (count == 0) {
			startDelayedTask();
		}

		// Both tasks only do their work when AppHelper.isNetworkAvailable returns true at the
		// moment doInBackground runs.
		new ShareInviteTask(this).execute();
		new BillingSetupTask(this).execute();

		// A non-empty "Token" extra opens screen 40 with the token under the same key. A missing
		// or empty token, or any exception here, falls back to home screen 34, and each branch
		// first needs the container to exist.
		try {
			String currentToken = getIntent().getStringExtra("Token");
			if (currentToken != null && !currentToken.equalsIgnoreCase("")) {
				if (fragmentContainer != null) {
					Bundle fragmentBundle = new Bundle();
					fragmentBundle.putString("Token", currentToken);
					openScreen(40, fragmentBundle);
				}
			} else {
				if (fragmentContainer != null)
					openScreen(34, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (fragmentContainer != null)
				openScreen(34, null);
		}


		// Ads load only while "FullVersionStatus" reads "OFF", which is also the default when
		// nothing is stored. Within that branch, a "TrailPeriodStatus" of "ON", again the default,
		// cancels the notification alarm with the fixed id through AppHelper.
		boolean status = false;
		String fullVersionCode = preferences.getString("FullVersionStatus", "OFF");
		if (fullVersionCode.equalsIgnoreCase("OFF")) status = true;
		if (status && !"GooglePlay".equalsIgnoreCase("Amazon")) {
			new AdLoadTask(this).execute();
			String trialPeriod = preferences.getString("TrailPeriodStatus",
					"ON");
			if (trialPeriod.equalsIgnoreCase("ON")) {
				AppHelper.cancelNotificationAlarm(12345,
						this);
			}
		}




	}

	/**
	 * The Handler is created on the calling thread's looper, so when called from onCreate the
	 * runnable is posted to the main thread after 1000 ms.
	 */
	private void startDelayedTask() {
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 1000L);

	}

	/**
	 * MenuListener callback that lets fragments show or remove the ad frame; it only delegates to
	 * setAdFrameVisible.
	 */
	@Override
	public void setAdsVisible(Boolean visible) {
		setAdFrameVisible(visible);

	}

	/**
	 * GONE takes the frame out of the layout, so the fragment container can use that space, rather
	 * than leaving a blank area as INVISIBLE would.
	 */
	public void setAdFrameVisible(Boolean status) {
		adsFrame.setVisibility(status ? View.VISIBLE : View.GONE);
	}

	/**
	 * Checks the network on the background thread, then posts all the work to the UI thread,
	 * because it reads resources and hands the activity to AppConfig. If there is no network,
	 * AppConfig is left untouched.
	 */
	public class ShareInviteTask extends AsyncTask<Void, Void, Void> {

		Activity activity;

		public ShareInviteTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (AppHelper.isNetworkAvailable(this.activity))
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						AppConfig.storeUrl = "https://play.google.com/store/apps/details?id=com.ice.QuataTec.gen";
						AppConfig.supportEmail = "feedback@mail.example";
						AppConfig.appTitle = "ICE:Personal Safety App";
						AppConfig.inviteText = getResources().getString(
								R.string.invitefriend);
						AppConfig.versionCode = AppHelper
								.getAppVersionCode(MainActivity.this);


						// Called last so that setup sees every static AppConfig field assigned
						// above.
						AppConfig.setup(MainActivity.this);

					}
				});
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Billing is set up only when the network is available and AppState.dataClient is still null,
	 * so a client created earlier is not set up again. A RuntimeException is printed instead of
	 * escaping doInBackground, where it would end the app.
	 */
	public class BillingSetupTask extends AsyncTask<Void, Void, Void> {

		Activity activity;

		public BillingSetupTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (AppHelper.isNetworkAvailable(this.activity)) {
				if (AppState.dataClient == null) {
					try {
						AppHelper.setupBilling(activity);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}

			return null;
		}
	}

	/**
	 * The background thread only posts a runnable; the check for Google Play services and all view
	 * work run on the UI thread, because AdView must be created and added there.
	 */
	public class AdLoadTask extends AsyncTask<Void, Void, Void> {
		Activity activity;

		public AdLoadTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			runOnUiThread(new Runnable() {
				public void run() {
					int isAvailable = GoogleApiAvailability.getInstance()
							.isGooglePlayServicesAvailable(activity);
					// Only when Play services are available: the custom ad image is removed, the
					// ad layout is shown, and a new banner is built, added and loaded. The static
					// adView lets onPause and onResume reach it.
					if (isAvailable == ConnectionResult.SUCCESS) {
						adImageView.setVisibility(View.GONE);
						adsLayout.setVisibility(View.VISIBLE);
						adView = new AdView(activity);
						adView.setAdSize(AdSize.SMART_BANNER);
						adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
						adView.removeAllViews();
						adsLayout.addView(adView);
						AdRequest adRequest = new AdRequest.Builder()
								.build();
						adView.loadAd(adRequest);
						adView.setAdListener(new AdListener() {
							@Override
							public void onAdClosed() {
							}

							@Override
							public void onAdFailedToLoad(int errorCode) {
							}
						});

					}// end if
				}
			}); // end run on ui
			return null;
		}

	}

	/**
	 * Each title change makes the toolbar the action bar again and calls setupNavigationDrawer, so
	 * the drawer is bound to the current toolbar.
	 */
	@Override
	public void onTitleChanged(String pageTitle) {
		toolbar.setVisibility(View.VISIBLE);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle(pageTitle);
		setupNavigationDrawer();
	}


	/**
	 * Looks the toolbar up again from the layout before using it. Unlike showBackToolbar, it sets
	 * the back_icon_arrow indicator and attaches no navigation click listener.
	 */
	@Override
	public void showBackTitle(String title) {
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(title);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_icon_arrow);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void showTemplateDialog() {
		// Requires shareLocationFragment, which only screen 17 creates.
		shareLocationFragment.showTemplateDialog(MainActivity.this);
	}


	/**
	 * Ignored when screen 22 has not created the edit fragment in this activity.
	 */
	@Override
	public void onPhotoSelected(String filePath) {
		if (aboutMeEditFragment != null)
			aboutMeEditFragment.setPhoto(filePath);
	}

	/**
	 * Reloads the list in place when a contacts fragment exists; otherwise it opens screen 16,
	 * which creates one.
	 */
	@Override
	public void onContactsChanged() {
		if (contactsFragment != null)
			contactsFragment.reloadContacts();
		else
			openScreen(16, null);
	}

	/**
	 * Request code 1 stores a picked emergency contact, 12 passes a picked doctor contact to the
	 * edit screen, and 11 fills in speech text. Any other code rechecks whether the GPS provider
	 * is enabled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:

			// Resets the group, number and type before each pick so values from the previous pick
			// are not reused; contactName and contactId are only overwritten when the cursor has a
			// row.
			if (data != null) {
				contactGroup = "default";
				contactUri = data.getData();
				phoneNumber = null;
				phoneType = "Mobile";

				if (resultCode == Activity.RESULT_OK && data != null) {
					// Phone.NUMBER is the first column of this projection, which is why the loop
					// reads the number with getString(0); the other columns are found by name.
					final String[] PROJECTION = new String[] { Phone.NUMBER, Phone.DISPLAY_NAME, Phone.CONTACT_ID, Phone.TYPE };

					Uri uri = data.getData();
					if (uri == null) {
						return;
					}
					Cursor cursor = getContentResolver().query(uri,
							PROJECTION, null, null, null);
					if (cursor == null) {
						return;
					}
					try {
						// With several rows the last row wins, because each pass overwrites the
						// fields. An empty cursor leaves phoneNumber null, and saveContact then
						// reports a missing number.
						while (cursor.moveToNext()) {
							phoneNumber = cursor.getString(0);
							contactName = cursor
									.getString(cursor
											.getColumnIndex(Phone.DISPLAY_NAME));
							contactId = cursor
									.getString(cursor
											.getColumnIndex(Phone.CONTACT_ID));
							int pNumberType = cursor.getInt(cursor
									.getColumnIndex(Phone.TYPE));
							// For example, TYPE_WORK becomes "Work". A type outside these three
							// keeps "Mobile" from the reset above, or the label from an earlier
							// row.
							switch (pNumberType) {

								case Phone.TYPE_MOBILE:
									phoneType = "Mobile";
									break;
								case Phone.TYPE_HOME:
									phoneType = "Home";
									break;
								case Phone.TYPE_WORK:
									phoneType = "Work";
									break;
								default:
									// other types keep the previous label
									break;
							}
						}

					} finally {
						cursor.close();
					}
					// Reached only for RESULT_OK with a non-null URI and cursor; the early returns
					// above skip saving.
					saveContact();
				}

			}// end id data

			break;

		// Same lookup as case 1 but without the type column; the result goes to a dialog on the
		// edit screen instead of being stored here.
		case 12:

			if (data != null) {
				contactGroup = "default";
				contactUri = data.getData();
				phoneNumber = null;
				phoneType = "Mobile";

				if (resultCode == Activity.RESULT_OK && data != null) {
					final String[] PROJECTION = new String[] { Phone.NUMBER, Phone.DISPLAY_NAME, Phone.CONTACT_ID };

					Uri uri = data.getData();
					if (uri == null) {
						return;
					}
					Cursor cursor = getContentResolver().query(uri,
							PROJECTION, null, null, null);
					if (cursor == null) {
						return;
					}
					try {
						while (cursor.moveToNext()) {
							phoneNumber = cursor.getString(0);
							contactName = cursor
									.getString(cursor
											.getColumnIndex(Phone.DISPLAY_NAME));
							contactId = cursor
									.getString(cursor
											.getColumnIndex(Phone.CONTACT_ID));
						}

					} finally {
						cursor.close();
					}

					// When the display name equals the number, ignoring case, the stored name is
					// taken to be only the number and is replaced with the no_name string. For
					// example, name "12345" with number "12345" becomes no_name.
					if ((contactName != null && phoneNumber != null)
							&& contactName.equalsIgnoreCase(phoneNumber)) {
						// name on empty

						contactName = "" + getResources().getString(R.string.no_name);
					}

					// Concatenating with "" turns a null field into the text "null". The call
					// below relies on aboutMeEditFragment, which only screen 22 creates.
					Bundle bundle = new Bundle();
					bundle.putString("DoctorName", "" + contactName);
					bundle.putString("DoctorNumber", "" + phoneNumber);
					bundle.putString("DoctorContactID", "" + contactId);
					aboutMeEditFragment.showAddDoctorDialog(bundle);

				}

			}// end id data

			break;

		case 11:
			if (data != null) {
				// Recognition results come best match first, and only the first one is used. A
				// cancelled or unmatched request has none.
				List<String> textResults = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

				if (shareLocationFragment != null && textResults != null && !textResults.isEmpty())
					shareLocationFragment.setMessageText(textResults.get(0));

			}

			break;

		// Any other request code refreshes gpsEnabled from the static LocationManager set in
		// onCreate.
		default:

			gpsEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			break;
		}
	}

	/**
	 * Builds the contact URI from the numeric id and opens its photo stream; ContactsContract
	 * returns a null stream when the contact has no photo. Returns null when there is no stream,
	 * when decoding throws, or when the data cannot be decoded. As side effects, the result is
	 * stored in contactPhoto and the URI in photoUri.
	 */
	public Bitmap getContactPhoto(final long contactId) {

		photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
				contactId);
		final InputStream input = ContactsContract.Contacts
				.openContactPhotoInputStream(getContentResolver(),
						photoUri);

		if (input == null)
			return null;

		try {
			if (input != null)
				contactPhoto = BitmapFactory.decodeStream(input);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		if (contactPhoto == null) {
			return null;
		}

		return contactPhoto;
	}


	/**
	 * On screen 36 it first marks the tour guide as done. On home screen 34 the activity finishes.
	 * Any other screen closes the drawer and reopens home, which clears the fragment back stack,
	 * so back never steps through earlier screens.
	 */
	@Override
	public void onBackPressed() {



		if (AppState.currentScreen == 36) {
			try {
				// Changing "Visible" to "Gone" keeps the tour from showing again; apply writes
				// asynchronously.
				String status = preferences.getString("TourGuide", "");
				if (status.equalsIgnoreCase("Visible")) {
					preferencesEditor = preferences.edit();
					preferencesEditor.putString("TourGuide", "Gone");
					preferencesEditor.apply();
				}

				// update chain target
				if (EmergencyContactAdapter.tourTarget != null) {
					// Only a target that has not fired yet is hidden.
					if(!EmergencyContactAdapter.tourTarget.hasFired())
						EmergencyContactAdapter.tourTarget.hide();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		if (AppState.currentScreen == 34) {
			finish();
		} else {
			// If closing the drawer or opening home throws, the error is printed and the back
			// press has no other effect.
			try {
				NavFragmentDrawer.closeDrawer();
				openScreen(34, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		default:
			break;
		}
	}

	/**
	 * The self-defense adapter is released only while screen 9 is current. LockScreenService is
	 * started when "LockScreenShow" is "True" and it is not running, and stopped otherwise.
	 * TimeCounterService is started for an "Active" session but is never stopped here. Analytics
	 * is told of the stop before super.onDestroy.
	 */
	@Override
	public void onDestroy() {

		if (asyncTask != null)
			asyncTask.cancel(true);
		if (selfDefenseFragment != null
				&& AppState.currentScreen == 9)
			selfDefenseFragment.releaseAdapter();
		String lockStatus = preferences.getString("LockScreenShow", "");
		String sessionStatus = preferences.getString("SessionStatus", "");
		if (lockStatus.equalsIgnoreCase("True")) {
			if (!isServiceRunning(LockScreenService.class, this)) {
				Intent startServiceIntent = new Intent(this,
						LockScreenService.class);
				startService(startServiceIntent);
			}
		} else {
			Intent startServiceIntent = new Intent(getBaseContext(), LockScreenService.class);
			stopService(startServiceIntent);
		}

		if (sessionStatus != null
				&& sessionStatus.equalsIgnoreCase("Active")
				&& !isServiceRunning(TimeCounterService.class, this)) {
			Intent startServiceIntent = new Intent(this,
					TimeCounterService.class);
			startService(startServiceIntent);
		}
		
		AnalyticsApplication.getAnalytics().reportActivityStop(this);
		super.onDestroy();
	}

	/**
	 * Compares class names against every running service returned by ActivityManager;
	 * Integer.MAX_VALUE removes the cap on how many are listed. On newer Android versions,
	 * getRunningServices only reports the caller's own services, and both services checked here
	 * are the app's own.
	 */
	private boolean isServiceRunning(Class<?> serviceClass, Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				Log.i("Service already", "running");
				return true;
			}
		}
		Log.i("Service not", "running");
		return false;
	}

	@Override
	public void onPause() {
		// The banner exists only after AdLoadTask has run with Play services available, hence the
		// null check.
		if (adView != null)
			adView.pause();

		super.onPause();

	}

	/**
	 * Each known request code needs its first result granted; it then builds an action and posts
	 * it with a 500 ms delay. Denied, empty or unknown results return without posting. Code 49
	 * opens tracking, 234 shares location or picks a doctor contact, 345 and 472 open screens 12
	 * and 13, 2234 picks a contact, 45 and 46 open the camera or gallery, and 47 opens screen 17.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Runnable runnable;
		switch (requestCode) {
		case 49:
			if (grantResults.length <= 0
					|| grantResults[0] != PackageManager.PERMISSION_GRANTED)
				return;
			runnable = new Runnable() {
				@Override
				public void run() {
					if (homeFragment != null)
						homeFragment.openTrackLocation();
				}
			};
			break;

		case 234:
			if (grantResults.length <= 0
					|| grantResults[0] != PackageManager.PERMISSION_GRANTED)
				return;
			runnable = new Runnable() {
				@Override
				public void run() {
					// The same request code serves two screens: on screen 17 it shares the
					// location, and on any other screen it lets the edit fragment pick a contact.
					if (AppState.currentScreen == 17) {
						if (shareLocationFragment != null)
							shareLocationFragment.shareLocation();
					} else if (aboutMeEditFragment != null) {
						aboutMeEditFragment.pickContact();
					}
				}
			};
			break;

		case 345:
			if (grantResults.length <= 0
					|| grantResults[0] != PackageManager.PERMISSION_GRANTED)
				return;
			runnable = new Runnable() {
				@Override
				public void run() {
					openScreen(12, null);
				}
			};
			break;

		case 472:
			if (grantResults.length <= 0
					|| grantResults[0] != PackageManager.PERMISSION_GRANTED)
				return;
			runnable = new Runnable() {
				@Override
				public void run() {
					openScreen(13, null);
				}
			};
			break;

		case 2234:
			// Expects two results, one for each permission requested together, and acts only when
			// both are granted.
			if (grantResults.length <= 0)
				return;
			// both requested permissions must be granted
			if (grantResults[0] != PackageManager.PERMISSION_GRANTED
					|| grantResults[1] != PackageManager.PERMISSION_GRANTED)
				return;
			runnable = new Runnable() {
				@Override
				public void run() {
					// Screen 36 hands the grant to the contacts list; any other screen hands it to
					// the edit fragment, if one exists.
					if (AppState.currentScreen == 36) {
						if (contactsFragment != null)
							contactsFragment.pickContact();
					} else if (aboutMeEditFragment != null) {
						aboutMeEditFragment.pickContact();
					}
				}
			};
			break;

		case 45:
			if (grantResults.length <= 0
					|| grantResults[0] != PackageManager.PERMISSION_GRANTED)
				return;
			runnable = new Runnable() {
				@Override
				public void run() {
					if (photoPickerFragment != null)
						photoPickerFragment.openCamera();
				}
			};
			break;

		case 46:
			if (grantResults.length <= 0
					|| grantResults[0] != PackageManager.PERMISSION_GRANTED)
				return;
			runnable = new Runnable() {
				@Override
				public void run() {
					if (photoPickerFragment != null)
						photoPickerFragment.openGallery();
				}
			};
			break;

		case 47:
			if (grantResults.length <= 0
					|| grantResults[0] != PackageManager.PERMISSION_GRANTED)
				return;
			runnable = new Runnable() {
				@Override
				public void run() {
					openScreen(17, null);
				}
			};
			break;

		default:
			return;
		}
		// The Handler is created on the main thread in this callback, so the action runs there 500
		// ms after the callback returns.
		new Handler().postDelayed(runnable, 500L);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null)
			adView.resume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports the start to analytics with the fixed store name; onDestroy reports the matching
		// stop.
		AnalyticsApplication.reportActivityStart(this, "GooglePlay");
	}

	@Override
	public void openScreen(int screen, Bundle data) {
		// Runs before AppState.currentScreen is overwritten, because it checks whether the screen
		// being left is 35 and stops that screen's player.
		stopSoundPlayer();

		// The code is stored before the switch, so even an unknown code, or a case skipped because
		// the container is null, still becomes AppState.currentScreen.
		AppState.currentScreen = screen;
		FragmentTransaction transaction;
		// switch between fragments
		switch (screen) {

		// Pops every back stack entry, inclusive, so the new home fragment is the only entry and
		// the field points at the current instance used by permission code 49.
		case 34:
			if (fragmentContainer != null) {
				fragmentContainer.removeAllViews();
				setAdFrameVisible(false);
				// Pop off everything up to and including the current
				// tab(Fragment)
				getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();
				homeFragment = new MainFragment();
				transaction = fragmentTransaction.replace(
						R.id.fragment_container, homeFragment);
				transaction.addToBackStack(null).commit();

			}
			break;

		// Needs no container check. It sets a back toolbar whose click returns home, uses slide
		// animations and a named back stack entry, and leaves the ad frame as it was.
		case 4:
			showBackToolbar(getResources().getString(R.string.appByOurTeam));
			fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.setCustomAnimations(
					R.anim.slide_in_right, R.anim.slide_out_left,
					R.anim.slide_in_left, R.anim.slide_out_right);

			MoreAppsFragment fragmentMoreAppInfo = new MoreAppsFragment();
			fragmentMoreAppInfo.setArguments(data);

			transaction = fragmentTransaction.replace(R.id.fragment_container, fragmentMoreAppInfo)
					.addToBackStack("mMoreAppInfoFragments");
			transaction.commit();


			break;
		// Builds its own transaction, so the shared fragmentTransaction field keeps its earlier
		// value.
		case 43:
			if (fragmentContainer != null) {
				fragmentContainer.removeAllViews();
				setAdFrameVisible(false);

				faqFragment = new FaqFragment();

				transaction = getSupportFragmentManager()
						.beginTransaction().replace(R.id.fragment_container,
								faqFragment);
				transaction.addToBackStack("mFaqFragment").commit();

			}

			break;
		// Leaves the ad frame visibility as it was on the previous screen.
		case 6:
			if (fragmentContainer != null) {
				fragmentContainer.removeAllViews();

				fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();

				UserGuideFragment userGuideFragment = new UserGuideFragment();

				transaction = fragmentTransaction.replace(
						R.id.fragment_container, userGuideFragment);
				// null for default fragment in backstack
				transaction.addToBackStack(null).commit();

			}

			break;
		// Sets the back title before replacing the fragment and hides the ads after the commit has
		// been queued.
		case 44:
			if (fragmentContainer != null) {
				fragmentContainer.removeAllViews();

				showBackTitle("" + getResources().getString(R.string.privacy));

				TermsFragment termsFragment = new TermsFragment();
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.fragment_container, termsFragment)
						.addToBackStack(null).commit();

				setAdFrameVisible(false);
			}

			break;
		case 11:
			if (fragmentContainer != null) {
				fragmentContainer.removeAllViews();
				setAdFrameVisible(true);

				fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();

				SafetyTipsFragment safetyTipsFragment = new SafetyTipsFragment();

				transaction = fragmentTransaction.replace(
						R.id.fragment_container, safetyTipsFragment);
				// null for default fragment in backstack
				transaction.addToBackStack(null).commit();

			}

			break;
		// Screens 16 and 36 both create the contacts list. Only 36 shows the ad frame, and only 36
		// is the code that onBackPressed and permission 2234 check for.
		case 16:
			if (fragmentContainer != null) {
				fragmentContainer.removeAllViews();

				fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();

				contactsFragment = new EmergencyContactsFragment();

				transaction = fragmentTransaction.replace(
						R.id.fragment_container, contactsFragment);

				// null for default fragment in backstack
				transaction.addToBackStack(null).commit();
			}

			break;
		case 36:
			if (fragmentContainer != null) {
				fragmentContainer.removeAllViews();
				setAdFrameVisible(true);

				fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();

				contactsFragment = new EmergencyContactsFragment();

				transaction = fragmentTransaction.replace(
						R.id.fragment_container, contactsFragment);

				// null for default fragment in backstack
				transaction.addToBackStack(null).commit();
			}

			break;
		case 37:
			if (fragmentContainer != null) {

				fragmentContainer.removeAllViews();
				setAdFrameVisible(true);
				fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();

				ForgotPasswordFragment forgotPasswordFragment = new ForgotPasswordFragment();

				transaction = fragmentTransaction.replace(
						R.id.fragment_container, forgotPasswordFragment);
				// null for default fragment in backstack
				transaction.addToBackStack(null).commit();
			}
			break;
		case 23:
			if (fragmentContainer != null) {

				fragmentContainer.removeAllViews();
				setAdFrameVisible(false);
				fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();

				SignUpFragment signUpFragment = new SignUpFragment();

				transaction = fragmentTransaction.replace(
						R.id.fragment_container, signUpFragment);
				// null for default fragment in backstack
				transaction.addToBackStack(null).commit();
			}

			break;
		// The commit is wrapped so that a failing transaction is printed instead of thrown;
		// AppState.currentScreen already reads 24 either way.
		case 24:
			if (fragmentContainer != null) {
				fragmentContainer.removeAllViews();
				setAdFrameVisible(true);
				fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();

				loginFragment = new LoginFragment();
				loginFragment.setArguments(data);

				try {
					transaction = fragmentTransaction.replace(
							R.id.fragment_container, loginFragment);
					// null for default fragment in backstack
					transaction.addToBackStack(null).commit();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			break;
		// onDestroy releases this fragment's adapter only while 9 is still the current screen.
		case 9:
			if (fragmentContainer != null) {
				fragmentContainer.removeAllViews();
				setAdFrameVisible(true);
				fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();

				selfDefenseFragment = new SelfDefenseFragment();


				transaction = fragmentTransaction.replace(R.id.fragment_container, selfDefenseFragment);
				// null for default fragment in backstack
				transaction.addToBackStack(null).commit();

			}

			break;

		// Creates the fragment that showTemplateDialog, speech result 11 and permission 234 reach
		// through the field.
		case 17:
			if (fragmentContainer != null) {
				fragmentContainer.removeAllViews();
				setAdFrameVisible(true);
				fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();
				shareLocationFragment = new ShareLocationFragment();
				transaction = fragmentTransaction.replace(
						R.id.fragment_container, shareLocationFragment);

				// null for default fragment in backstack
				transaction.addToBackStack(null).commit();
			}

			break;
		case 35:
			if (fragmentContainer != null) {
				fragmentContainer.removeAllViews();
				setAdFrameVisible(true);
				fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();

				soundFragment = new EmergencySoundFragment();

				transaction = fragmentTransaction.replace(
						R.id.fragment_container, soundFragment);
				// null for default fragment in backstack
				transaction.addToBackStack(null).commit();

			}

			break;
		case 29:
			if (fragmentContainer != null) {

				fragmentContainer.removeAllViews();
				setAdFrameVisible(true);
				fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();
				SettingsFragment fragment = new SettingsFragment();
				transaction = fragmentTransaction.replace(
						R.id.fragment_container, fragment);

				transaction.addToBackStack(null).commit();
			}

			break;

		// A dialog rather than a container screen: any earlier picker is dismissed first so that
		// only one shows. The container and ads are not touched, so the previous content stays
		// visible while the screen code reads 38.
		case 38:
			if (photoPickerFragment != null) {
				photoPickerFragment.dismiss();
			}
			fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			photoPickerFragment = new PhotoPickerDialogFragment();
			photoPickerFragment.setArguments(data);
			photoPickerFragment.show(fragmentTransaction, "");

			break;

		case 12:
			if (fragmentContainer != null) {

				fragmentContainer.removeAllViews();
				setAdFrameVisible(true);
				fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();
				NearestPoliceFragment fragment = new NearestPoliceFragment();
				transaction = fragmentTransaction.replace(
						R.id.fragment_container, fragment);

				transaction.addToBackStack(null).commit();
			}
			break;

		case 13:
			if (fragmentContainer != null) {

				fragmentContainer.removeAllViews();
				setAdFrameVisible(true);
				fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();
				NearestHospitalFragment fragment = new NearestHospitalFragment();
				transaction = fragmentTransaction.replace(
						R.id.fragment_container, fragment);

				transaction.addToBackStack(null).commit();
			}
			break;

		// Receives the bundle with the "Token" string that onCreate passes in.
		case 40:
			if (fragmentContainer != null) {
				fragmentContainer.removeAllViews();

				setAdFrameVisible(true);
				fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();

				ResetPasswordFragment resetPasswordFragment = new ResetPasswordFragment();
				resetPasswordFragment.setArguments(data);
				transaction = fragmentTransaction.replace(
						R.id.fragment_container, resetPasswordFragment);
				// null for default fragment in backstack
				transaction.addToBackStack(null).commit();

			}
			break;
		// Passes the caller's Bundle as arguments and hides the ad frame; screen 18 does the same
		// for the edit variant.
		case 32:
			if (fragmentContainer != null) {
				fragmentContainer.removeAllViews();

				setAdFrameVisible(false);


				fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();
				TrackMeFragment trackMeFragment = new TrackMeFragment();
				trackMeFragment.setArguments(data);
				transaction = fragmentTransaction.replace(R.id.fragment_container, trackMeFragment);
				// null for default fragment in backstack
				transaction.addToBackStack(null).commit();


			}
			break;

		case 18:
			if (fragmentContainer != null) {
				fragmentContainer.removeAllViews();

				setAdFrameVisible(false);

				fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();

				TrackMeEditFragment trackMeEditFragment = new TrackMeEditFragment();
				trackMeEditFragment.setArguments(data);

				transaction = fragmentTransaction.replace(
						R.id.fragment_container, trackMeEditFragment);
				// null for default fragment in backstack
				transaction.addToBackStack(null).commit();

			}
			break;

		// Screens 41 and 42 use showBackToolbar, whose click listener returns them to settings
		// screen 29.
		case 41:
			showBackToolbar(getResources().getString(R.string.reportBug));

			fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.setCustomAnimations(
					R.anim.slide_in_right, R.anim.slide_out_left,
					R.anim.slide_in_left, R.anim.slide_out_right);


			ReportBugFragment fragment = new ReportBugFragment();
			fragment.setArguments(data);

			transaction = fragmentTransaction.replace(R.id.fragment_container, fragment)
					.addToBackStack("mReportbugFragment");


			transaction.commit();

			break;

		case 42:
			showBackToolbar(getResources().getString(
					R.string.recommend_app));

			fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();

			fragmentTransaction.setCustomAnimations(
					R.anim.slide_in_right, R.anim.slide_out_left,
					R.anim.slide_in_left, R.anim.slide_out_right);


			TellFriendsFragment tellFriendsFragment = new TellFriendsFragment();
			tellFriendsFragment.setArguments(data);

			transaction = fragmentTransaction.replace(R.id.fragment_container, tellFriendsFragment);

			// null for default fragment in backstack
			transaction.addToBackStack(null).commit();


			break;

		case 19:
			if (fragmentContainer != null) {

				fragmentContainer.removeAllViews();
				setAdFrameVisible(true);

				fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();

				transaction = fragmentTransaction.replace(
						R.id.fragment_container,
						new AboutMeFragment());
				// null for default fragment in backstack
				transaction.addToBackStack(null).commit();

			}
			break;

		// Creates the fragment that onPhotoSelected, reloadDoctors, showUpdateDoctorDialog, picker
		// result 12 and permission codes 234 and 2234 reach through the field.
		case 22:
			if (fragmentContainer != null) {
				fragmentContainer.removeAllViews();

				setAdFrameVisible(false);

				aboutMeEditFragment = new AboutMeEditFragment();

				transaction = getSupportFragmentManager()
						.beginTransaction().replace(
						R.id.fragment_container, aboutMeEditFragment);
				// null for default fragment in backstack
				transaction.addToBackStack(null).commit();

			}
			break;

		default:
			break;
		}
	}

	@Override
	public void reloadDoctors() {
		// Requires aboutMeEditFragment, which only screen 22 creates.
		aboutMeEditFragment.loadDoctorContacts();

	}

	@Override
	public void showUpdateDoctorDialog(Bundle bundle) {
		// Requires aboutMeEditFragment, which only screen 22 creates.
		aboutMeEditFragment.showUpdateDoctorDialog(bundle);

	}

	/**
	 * Uses the stored toolbar without looking it up again. Its click listener sends screens 41 and
	 * 42 to settings 29 and screen 4 home to 34, and does nothing on any other screen.
	 */
	public void showBackToolbar(String title) {
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(title);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_icon);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppState.currentScreen == 41
						|| AppState.currentScreen == 42) {
					openScreen(29, null);
				} else if (AppState.currentScreen == 4) {
					openScreen(34, null);
				}
			}
		});

	}

	/**
	 * The drawer fragment is declared in the layout and found by id, then bound to the drawer
	 * layout and the current toolbar.
	 */
	public void setupNavigationDrawer() {
		navFragmentDrawer = (NavFragmentDrawer) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_navigation_drawer);
		navFragmentDrawer.setUp(R.id.fragment_navigation_drawer,
				(DrawerLayout)findViewById(R.id.drawer_layout), toolbar);
	}

	/**
	 * The thumbnail side is a quarter of 90% of the screen width, using integer division. For a
	 * screenWidth of 1080, adjuster is 108 and size is (1080 - 108) / 4 = 243 pixels.
	 */
	public void saveContact() {

		int adjuster = AppState.screenWidth / 10;
		int size = (int) (AppState.screenWidth - adjuster) / 4;

		try {

			if (contactId != null) {
				Bitmap photo = getContactPhoto(Long
						.valueOf(contactId));

				// A contact photo is cropped to a size by size square; without a photo, a text
				// avatar is drawn on a palette color instead.
				if (photo != null) {
					contactThumbnail = ThumbnailUtils
							.extractThumbnail(photo,
									size, size);
				} else {

					int color = Palette.defaultPalette.pickColor();
					String avatarText = "";
					// A one-character name is used as it is. A longer name uses its first two
					// characters, or characters 1 to 2 when it starts with "+", so "+44 20" gives
					// "44". For the name "+1", substring(1, 3) throws, and avatarText keeps "+1".
					// A null name throws here and leaves the text empty.
					try {
						if (contactName.length() > 0) {
							if (contactName.length() == 1) {
								avatarText = contactName;
							} else {
								avatarText = contactName.substring(0, 2);
								if (avatarText.startsWith("+"))
									avatarText = contactName
											.substring(1, 3);
							}

						} else {
							avatarText = "No Name";
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Draws the text at 30 dp in white on a size by size bitmap filled with the
					// chosen color.
					contactThumbnail = AppHelper
							.createTextBitmap(
									avatarText,
									AppHelper.dpToPixels(30.0f,
											MainActivity.this),
									Color.WHITE, size, size, color);

				}

			}
		} catch (Exception e) {
			// Any failure in the photo lookup, such as a contactId that Long.valueOf cannot parse,
			// leaves the contact with no thumbnail.
			contactThumbnail = null;

			e.printStackTrace();
		}

		// Stays true unless the number already exists among the stored default calls.
		boolean isRegistered = true;

		try {

			// With no number, nothing is stored: the user is told, the widgets and the list are
			// refreshed, and the method returns.
			if (phoneNumber == null) {
				Toast.makeText(
						MainActivity.this,
						""
								+ getResources()
										.getString(R.string.no_phoneNumber),
						Toast.LENGTH_SHORT).show();

				AppHelper.updateWidgets(MainActivity.this);

				if (contactsFragment != null)
					contactsFragment.reloadContacts();
				else
					openScreen(16, null);
				return;
			} else {

				if (phoneNumber == null) {
					Toast.makeText(
							MainActivity.this,
							""
									+ getResources().getString(
											R.string.no_phoneNumber),
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					EmergencyCallDao contactStore = new EmergencyCallDao(
							MainActivity.this);
					// The duplicate check compares number strings, ignoring case, against
					// getDefaultCalls only; numbers formatted differently, such as "555 0100" and
					// "5550100", count as different.
					List<EmergencyContact> contacts = contactStore.getDefaultCalls();
					for (EmergencyContact contact : contacts) {
						if (contact.getPhoneNumber().equalsIgnoreCase(
								phoneNumber)) {
							isRegistered = false;
							break;
						}
					}

					if (isRegistered) {
						EmergencyContact contact = new EmergencyContact();
						// Integer.parseInt throws on a non-numeric or out-of-range contactId; the
						// catch below then shows no_phoneNumber and execution continues to the
						// widget update.
						contact.setContactId(Integer.parseInt(contactId));
						contact.setName(contactName);
						contact.setPhoneNumber(phoneNumber);
						String imageString = contactThumbnail != null
								? AppHelper.bitmapToBase64(contactThumbnail)
								: "";

						// Values are stored as written: setGroupName gets the Base64 thumbnail, or
						// an empty string when there is none, setImage gets the phone type label
						// and setType the contact group. Code reading EmergencyContact must use
						// the same mapping.
						contact.setGroupName(imageString);
						contact.setImage(phoneType);
						contact.setType(contactGroup);
						contact.setStatus("ACTIVE");

						contactStore.insertEmergencyCall(contact);
						contactStore.close();
					} else {
						// A duplicate number only shows contact_exist and returns, without
						// updating widgets or the list.
						Toast.makeText(
								MainActivity.this,
								""
										+ getResources().getString(
												R.string.contact_exist),
								Toast.LENGTH_SHORT).show();
						return;
					}

				}// empty pnumber

			}// end pnumber check

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(
					MainActivity.this,
					""
							+ getResources().getString(R.string.no_phoneNumber),
					Toast.LENGTH_SHORT).show();
		}

		// Reached after a successful insert or after a caught exception.
		AppHelper.updateWidgets(MainActivity.this);

		// The "notify_me" group skips the list refresh. onActivityResult sets contactGroup to
		// "default" before calling this, so that path always refreshes.
		if (!contactGroup.equalsIgnoreCase("notify_me")) {

			if (contactsFragment != null)
				contactsFragment.reloadContacts();
			else
				openScreen(16, null);
		}

	}

	public void stopSoundPlayer() {
		// soundFragment is created by screen 35 of this activity. A new activity, such as one
		// recreated on rotation, has none even though AppState.currentScreen still reads 35.
		if (AppState.currentScreen == 35 && soundFragment != null)
			soundFragment.stopPlayer();
	}

}
