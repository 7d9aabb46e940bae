package com.quatatec.fragments;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatec.adapters.MessageAdapter;
import com.quatatec.models.MessageItem;
import com.quatatec.models.PlaceResult;
import com.quatatec.models.TrackingSession;
import com.quatatec.database.MessageDatabase;
import com.quatatec.database.TrackingSessionDbHelper;
import com.quatatec.interfaces.FragmentHost;
import com.quatatec.main.AnalyticsApplication;
import com.quatatec.main.MainActivity;
import com.quatatec.services.TimeCounterService;
import com.quatatec.utils.AppUtils;
import com.quatatec.utils.ApiConfig;
import com.quatatec.utils.NetworkUtils;
import com.quatatec.utils.HttpRequester;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ice.QuataTec.gen.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackMeMainFragment extends Fragment implements OnMapReadyCallback, OnClickListener {
	RelativeLayout startButton, pauseButtonLayout, shareButtonLayout;
	TextView startStopText, pauseText, addedMsgText, addressText, timeDurationText, leftTimeText;
	TextView addressLabel;
	FragmentHost listener;
	SharedPreferences prefs;
	Dialog messageDialog;
	EditText messageEditText;
	ListView messageList;
	ArrayList<MessageItem> messages;
	String[] templateMessages;
	SharedPreferences.Editor editor;
	MapView mapView;
	GoogleMap map;
	Marker marker;
	String trackMeServiceName = "TrackMeService";
	int index = 0;
	View rootView;
	Location currentLocation;
	/**
	 * Cached copies of stored values. sendSessionAction and requestStartTracking reread
	 * accessToken and tokenType from prefs before every request, so a token saved by
	 * TokenRefreshTask is used on the replay.
	 */
	String accessToken, tokenType, password, userName, sharingId, sessionStatus;
	/**
	 * These state flags are kept as the strings "true" and "false" and compared with
	 * equalsIgnoreCase. onClick reads trackingStarted to choose between start and cancel, and
	 * reads isPaused to choose between Pause and UnPause.
	 */
	String trackingStarted = "false";
	String isPaused = "false";
	String isTimeOff = "false";
	String trackingTimeStatus = "false";
	/**
	 * These stay 0.0 until onActivityCreated finds a last known location, so without one the map
	 * and both address lookups use the point 0,0.
	 */
	Double latitude = 0.0;
	Double longitude = 0.0;
	/**
	 * Passed to the activity's startActivityForResult rather than the fragment's, so the speech
	 * result is delivered to the activity with this code.
	 */
	int speechRequestCode = 7;
	String addressString = "";
	RelativeLayout addMessageLayout;
	TextView selectMessageText;
	String note = "";
	String resultFor = "";
	String trackingService = "";
	String startTime = "";
	String endTime = "";
	String hours = "";
	String minutes = "";
	Bundle arguments;
	JSONObject sharingResponse = null;
	/**
	 * Shared by StartTrackingTask and SessionStatusTask. Every retry path checks it against 4
	 * before adding one, and in this class it is only ever incremented, so the limit counts
	 * retries across all requests together.
	 */
	int retryCount = 0;
	LinearLayout trackTimeLayout, timeDurationLayout;
	String startDateTimeUtc, endDateTimeUtc;
	TextView textOn;
	CoordinatorLayout coordinatorLayout;
	boolean isConnected;

	// Update the countdown timer of the service
	private void updateCountdown(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// The "countdown" extra is the time left in milliseconds; a broadcast without it reads
			// as 0, which shows "00:00:00" rather than finishing the session.
			long millisUntilFinished = intent.getLongExtra("countdown", 0);
			// ScheduleTime must hold an integer string of milliseconds. An empty or missing value
			// makes parseInt throw NumberFormatException before anything is displayed.
			int scheduleTime = Integer.parseInt(prefs
					.getString("ScheduleTime", ""))
					/ 60 / 1000;
			// Splits the milliseconds into seconds, minutes and hours, each wrapped to its range.
			// For example, 3,725,000 ms gives 3725 % 60 = 5 seconds, 62 % 60 = 2 minutes and 1
			// hour, shown as "01:02:05"; hours wrap at 24.
			int countdown = (int) (millisUntilFinished / 1000) % 60;
			int countdown2 = (int) (millisUntilFinished / (60 * 1000) % 60);
			int countdown3 = (int) (millisUntilFinished / (60 * 60 * 1000) % 24);
			// The end is detected when exactly one second remains (0:00:01), not at zero, so a
			// tick that reports 1 second left finishes the session.
			if (countdown3 == 0 && countdown2 == 0 && countdown == 1) {
				timeDurationText.setText(""
						+ getActivity().getResources().getString(
								R.string.time_complete));
				// Stops the counter and marks the session InActive before clearSessionData removes
				// SessionStatus along with the rest of the session keys.
				getActivity().stopService(
						new Intent(getActivity(), TimeCounterService.class));
				editor = prefs.edit();
				editor.putString("SessionStatus", "InActive");
				editor.commit();
				clearSessionData();
				// sendSessionAction uses the sharingId field, not prefs, so the cancel request
				// still carries the id that clearSessionData just removed from storage.
				sendSessionAction("Cancel");
			} else {
				String hour = countdown3 + "";
				String min = countdown2 + "";
				String sec = countdown + "";
				if (countdown3 < 10) {
					hour = "0" + countdown3;
				}
				if (countdown2 < 10) {
					min = "0" + countdown2;
				}
				if (countdown < 10) {
					sec = "0" + countdown;
				}
				if (countdown3 == 0) {
					// remainingTime is a static value, so the formatted text stays readable after
					// this view is gone; an hour count of 0 is shown with a literal "00" prefix.
					ApiConfig.remainingTime = "00:" + min + ":" + sec;
					timeDurationText.setText(ApiConfig.remainingTime);
				} else {
					ApiConfig.remainingTime = hour + ":" + min + ":" + sec;
					timeDurationText.setText(ApiConfig.remainingTime);
				}
				leftTimeText.setText(""
						+ getActivity().getResources().getString(
								R.string.left_time));

			}
		}
	}

	// Receives broadcasts from the countdown service
	private BroadcastReceiver countdownReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Broadcasts must carry a counterType extra, because getString returns null without it
			// and equalsIgnoreCase then throws. Only the "Sender" type (in any case) updates this
			// screen.
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String countdownType = bundle.getString("counterType");
				if (countdownType.equalsIgnoreCase("Sender")) {
					updateCountdown(intent);
				}
			}
		}
	};

	// Check the given service running on the device
	private boolean isServiceRunning(Class<?> serviceClass, Context ctx) {
		// Compares the fully qualified class name against every service that ActivityManager
		// reports as running; the first match returns true.
		ActivityManager manager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				AppUtils.log("Service already", "running");
				return true;
			}
		}
		AppUtils.log("Service not", "running");
		return false;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Keeps the map for showLocation, then centres it on the latitude and longitude fields,
		// which are still 0.0 if onActivityCreated found no location.
		map = googleMap;
		map.a(true);
		showLocation(latitude, longitude);
	}

	// Display location on the map specified by latitude and longitude
	public void showLocation(Double latitude, Double longitude) {
		// Moves and then animates the camera to the point over 1750 ms and adds a marker there
		// with hue 0. The catch covers a call made before onMapReady has set map, and null Double
		// arguments, which throw when unboxed.
		try {
			LatLng coords = new LatLng(latitude, longitude);
			map.a(CameraUpdateFactory.newLatLng(coords));
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(coords);
			map.a(CameraUpdateFactory.a(12.0f));
			if (coords != null) {
				map.animateCamera(CameraUpdateFactory.newLatLng(coords), 1750, null);
			}
			markerOptions.a(true);
			markerOptions.icon(BitmapDescriptorFactory.defaultMarker(0.0f));
			marker = map.addMarker(markerOptions);
		} catch (NullPointerException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(),
					""
							+ getActivity().getResources().getString(
									R.string.please_try_again), Toast.LENGTH_LONG).show();
		}

	}

	public void saveSessionStatus(String status) {
		// Persists the status, then resets the local flag and the start button so that the next
		// tap on the start button begins a new session instead of cancelling one.
		editor = prefs.edit();
		editor.putString("SessionStatus", status);
		editor.commit();
		trackingStarted = "false";
		showStartButton();

	}

	// Check internet
	public boolean checkInternet() {
		// Any status other than "NoInternet" (in any case) counts as connected. The Snackbar
		// duration 0 is Snackbar.LENGTH_LONG, and the result is also stored in isConnected.
		String status = NetworkUtils.getConnectionStatus(getActivity());
		if (status.equalsIgnoreCase("NoInternet")) {
			Snackbar
					.make(coordinatorLayout, ""
							+ getActivity().getResources().getString(
									R.string.noInternetConnection),
							0).a();
			isConnected = false;
		} else {
			isConnected = true;
		}
		return isConnected;
	}

	// Stop the time count service if it runs and notify the host
	public void toggleTimeService() {
		// Tells the host whether the counter was running through the TrackingService key. When
		// this fragment is shown again with ResultFor set to TrackMeFragment, onActivityCreated
		// reads the same key and restarts or stops the service to match.
		Bundle bundle = new Bundle();
		if (isServiceRunning(TimeCounterService.class, getActivity())) {
			getActivity().stopService(
					new Intent(getActivity(), TimeCounterService.class));
			bundle.putString("TrackingService", "Running");
			listener.navigate(18, bundle);
		} else {
			bundle.putString("TrackingService", "Stop");
			listener.navigate(18, bundle);
		}
	}

	// Sends the session action such as Pause, UnPause and Cancel
	public void sendSessionAction(String action) {
		// The URL is the tracking base plus the action name, so "Pause" posts to trackingBaseUrl +
		// "Pause" with the body {'Sharingid':'<id>'}. The Action key in the bundle is what
		// TokenRefreshTask reads to replay this call after a token refresh.
		accessToken = prefs.getString("access_token", "");
		tokenType = prefs.getString("token_type", "");
		String url = ApiConfig.trackingBaseUrl + action;
		String body = "{'Sharingid':'" + sharingId + "'}";
		Bundle bundle = new Bundle();
		bundle.putString("Authorization", tokenType + " " + accessToken);
		bundle.putString("Url", "" + url);
		bundle.putString("UrlParameters", "" + body);
		bundle.putString("Action", action);
		new SessionStatusTask(bundle).execute(url);
	}

	// Show the buttons in active state
	public void showActiveState() {
		// Shows the share and pause controls and switches the main button to stop. The pause
		// button's look is left unchanged.
		shareButtonLayout.setVisibility(View.VISIBLE);
		pauseButtonLayout.setVisibility(View.VISIBLE);
		trackingStarted = "true";
		showStopButton();
	}

	// Show the dialog that contains messages
	public void showMessageDialog(String key) {
		// Closes any dialog still open, so that a repeated tap does not stack a second dialog over
		// the first.
		if (messageDialog != null) {
			messageDialog.dismiss();
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		messageDialog = new Dialog(getActivity());
		messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		messageDialog.setContentView(R.layout.select_message_dialog);
		ImageView closeIcon = (ImageView) messageDialog
				.findViewById(R.id.uCloseIcon);
		ImageView saveBtn = (ImageView) messageDialog
				.findViewById(R.id.uSaveMsgBtn);
		ImageView speechBtn = (ImageView) messageDialog
				.findViewById(R.id.uSpeakText);
		messageList = (ListView) messageDialog.findViewById(R.id.uListview);
		messageEditText = (EditText) messageDialog
				.findViewById(R.id.uEmergencyMsgEText);
		note = prefs.getString("Note", "");
		messageEditText.setText(note.toString());

		// Rebuilt from the database on each opening, then followed by the resource templates, so
		// the saved messages come first and the templates are not added twice.
		messages = new MessageDatabase(getActivity()).getAllMessages();

		templateMessages = getResources().getStringArray(R.array.templeteMsg);

		for (String message : templateMessages) {
			MessageItem messageItem = new MessageItem();
			messageItem.setMessage(message);
			messages.add(messageItem);
		}
		MessageAdapter messageAdapter = new MessageAdapter(getActivity(), messages);
		messageList.setAdapter(messageAdapter);

		// Closing saves first; saveMessage also records a non-empty typed text as the Note.
		closeIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				saveMessage();
				messageDialog.dismiss();
			}
		});
		saveBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving does not dismiss the dialog itself; saveMessage does so on each of its
				// paths except the one that inserts a new database row.
				getActivity().getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				saveMessage();

			}
		});
		messageList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				MessageItem item = (MessageItem) messageList
						.getItemAtPosition(position);
				messageEditText.setText(item.getMessage().trim());
			}

		});

		speechBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The intent is checked with resolveActivity before it starts, and
				// ActivityNotFoundException is caught as well, so devices without speech
				// recognition only get the toast.
				Intent txt_speech = new Intent(
						RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				txt_speech.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
						RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				try {
					PackageManager packageManager = getActivity()
							.getPackageManager();
					if (txt_speech.resolveActivity(packageManager) != null) {
						getActivity().startActivityForResult(txt_speech,
								speechRequestCode);
					} else {
						Toast.makeText(
								getActivity(),
								""
										+ getActivity()
												.getResources()
												.getString(
														R.string.textSpeachErrorMsg),
								Toast.LENGTH_SHORT).show();
					}

				} catch (ActivityNotFoundException ex) {
					Toast.makeText(
							getActivity(),
							""
									+ getActivity().getResources().getString(
											R.string.textSpeachErrorMsg),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		// "Delete" presets the first template text; the other callers pass "" and keep the stored
		// Note.
		if (key.equalsIgnoreCase("Delete")) {
			messageEditText.setText(templateMessages[0]);
		}
		messageDialog.show();

	}

	// Pick the address of the result nearest to the current position and show it
	public String parseNearbyAddress(String response) {
		// Parses the "results" array and measures the distance from each entry's geometry.location
		// to the current latitude and longitude. It sorts the entries nearest first and shows that
		// entry's formatted_address. An empty array shows a toast and returns null. A body that is
		// not JSON, such as the "" that the fetch tasks return on failure, throws JSONException,
		// which is caught here, so the method returns "" and the view is left unchanged.
		float[] results = new float[1];
		String nearbyAddress = "";
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONArray array = jsonObject.getJSONArray("results");
			JSONObject json = new JSONObject(response);
			List<PlaceResult> list = new ArrayList<PlaceResult>();
			if (array != null && array.length() != 0) {
				for (int i = 0; i < array.length(); i++) {
					Double lat = (Double) json.getJSONArray("results")
							.getJSONObject(i).getJSONObject("geometry")
							.getJSONObject("location").getDouble("lat");
					Double lng = (Double) json.getJSONArray("results")
							.getJSONObject(i).getJSONObject("geometry")
							.getJSONObject("location").getDouble("lng");
					// With a one-element array, distanceBetween fills in only the distance in
					// metres, so the loop below runs once and stores it truncated to whole metres.
					Location.distanceBetween(lat, lng, latitude, longitude,
							results);
					float distanceInKilometer = 0;
					PlaceResult result = new PlaceResult();
					// The index is recorded before sorting, so the nearest entry can be mapped
					// back to its position in the original JSON array.
					result.setIndex(i);
					result.setLatitude("" + lat);
					result.setLongitude("" + lng);
					for (float f : results) {
						result.setDistance((int) (f));
						distanceInKilometer = f / 1000;
					}

					list.add(result);
				}

				Collections.sort(list, new Comparator() {

					public int compare(Object o1, Object o2) {
						return compareDistance((PlaceResult) o1,
								(PlaceResult) o2);
					}

					private int compareDistance(PlaceResult first, PlaceResult second) {
						// Subtracting the distances is safe because distances between points on
						// Earth stay below about 20,000,000 metres, far inside the int range. For
						// example, distances of 830 and 120 put index 1 first.
						return first.getDistance() - second.getDistance();
					}
				});
				int index = list.get(0).getIndex();
				JSONObject minObject = (JSONObject) array.getJSONObject(index);
				nearbyAddress = minObject.getString("formatted_address");
				addressText.setText(nearbyAddress);
			} else {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(
								getActivity(),
								""
										+ getActivity().getResources()
												.getString(
														R.string.NoAddressFound),
								Toast.LENGTH_LONG).show();

					}
				});
				nearbyAddress = null;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return nearbyAddress;
	}

	//Show the paused state
	public void showPausedState() {
		// Restores a paused session: the pause control shows its resume look, and the main button
		// shows stop.
		shareButtonLayout.setVisibility(View.VISIBLE);
		pauseButtonLayout.setVisibility(View.VISIBLE);
		isPaused = "true";
		showUnpauseButton();
		trackingStarted = "true";
		showStopButton();
	}

	//Start tracking
	public void startTracking() {
		requestStartTracking();
	}

	// Make the first letter of sentence automatically capitalize
	public void capitalizeNote(String note) {
		// Expects a non-empty note, since substring(0, 1) throws on "". For example, "help me"
		// becomes "Help me".
		String str = note.substring(0, 1).toUpperCase() + note.substring(1);
		messageEditText.setText(str.toString());
	}

	// Shows "Start Tracking" button
	public void showStartButton() {
		// The filled ring with white text marks the idle state, and showStopButton switches to the
		// bordered ring with red text. onClick decides between start and cancel from
		// trackingStarted, not from these visuals.
		startButton.setBackgroundResource(R.drawable.ring_red);
		startStopText.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.start_icon_large, 0, 0);
		startStopText.setText(""
				+ getActivity().getResources().getString(R.string.start));
		startStopText.setTextColor(AppUtils.getColor(getActivity(),
				R.color.whiteColor));
	}

	// Show "Stop Tracking" button
	public void showStopButton() {
		startButton.setBackgroundResource(R.drawable.ring_red_border);
		startStopText.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.stop_icon_large, 0, 0);
		startStopText.setText(""
				+ getActivity().getResources().getString(R.string.stop));
		startStopText.setTextColor(AppUtils
				.getColor(getActivity(), R.color.redColor));

	}

	//Show pause button
	public void showPauseButton() {
		// This look and showUnpauseButton mirror each other; SessionStatusTask sets isPaused
		// together with the matching look when the server reports Active or Paused.
		pauseButtonLayout.setBackgroundResource(R.drawable.ring_red);
		pauseText.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.pause_icon, 0, 0);
		pauseText.setText(""
				+ getActivity().getResources().getString(R.string.Pause));
		pauseText.setTextColor(AppUtils.getColor(getActivity(),
				R.color.whiteColor));
	}

	//Show unpause button
	public void showUnpauseButton() {
		pauseButtonLayout.setBackgroundResource(R.drawable.ring_red_border);
		pauseText.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.play_icon, 0, 0);
		pauseText.setText(""
				+ getActivity().getResources().getString(R.string.unPause));
		pauseText.setTextColor(AppUtils
				.getColor(getActivity(), R.color.redColor));
	}

	//When time service is off
	public void showTimeOff() {
		// Setting isTimeOff to "true" makes the next tap on textOn go to the branch that turns the
		// timer back on.
		isTimeOff = "true";
		timeDurationText.setVisibility(View.INVISIBLE);
		timeDurationLayout.setVisibility(View.INVISIBLE);
		textOn.setText(""
				+ getActivity().getResources().getString(R.string.OFF));
		textOn.setBackgroundResource(R.drawable.ring);
		textOn.setTextColor(AppUtils.getColor(getActivity(),
				R.color.light_gray_text));
	}

	//When time service in on
	public void showTimeOn() {
		isTimeOff = "false";
		textOn.setText("" + getActivity().getResources().getString(R.string.ON));
		textOn.setBackgroundResource(R.drawable.ring_red_border);
		textOn.setTextColor(AppUtils
				.getColor(getActivity(), R.color.redColor));
	}

	// Save the message
	public void saveMessage() {
		// The typed text is trimmed only for the checks below. An empty entry clears Note and
		// hides the label. Otherwise the untrimmed text becomes the Note, and the text is added to
		// the database only when it matches neither a template nor a saved message.
		String msgEditText = messageEditText.getText().toString().trim();
		if (!msgEditText.equalsIgnoreCase("")) {
			if (messageEditText != null) {
				editor = prefs.edit();
				editor.putString("Note", ""
						+ messageEditText.getText().toString());
				editor.commit();
				addedMsgText.setVisibility(View.VISIBLE);
				String text = getActivity().getString(R.string.added)
						+ ": <font color='red'>1 Message</font>.";
				addedMsgText.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
			}
			if (messageEditText.getText().length() == 0) {
				addedMsgText.setVisibility(View.GONE);
			}
			templateMessages = getResources().getStringArray(R.array.templeteMsg);
			for (String templateMsg : templateMessages) {
				// Template matches are compared trimmed and ignoring case; they are kept as the
				// Note but are not stored as new messages.
				if (templateMsg.equalsIgnoreCase(messageEditText.getText()
						.toString().trim())) {
					hideKeyboard();
					messageDialog.dismiss();
					return;
				}
			}
			messages = new MessageDatabase(getActivity()).getAllMessages();
			// The dialog is dismissed before the duplicate check, so it closes whether or not a
			// row is inserted.
			messageDialog.dismiss();
			for (int i = 0; i < messages.size(); i++) {
				// Saved messages are compared without trimming, so "Call me " does not match a
				// stored "Call me" and is inserted as a separate row.
				if (messages.get(i).getMessage()
						.equalsIgnoreCase(messageEditText.getText().toString())) {
					messageDialog.dismiss();
					return;
				}
			}

			if (messageEditText.getText().length() == 0) {
				messageDialog.dismiss();
				return;
			}
			MessageDatabase db = new MessageDatabase(getActivity());
			MessageItem message = new MessageItem();
			message.setMessage(messageEditText.getText().toString());
			// Stored rows carry this category and the flag "1"; they are read back by
			// getAllMessages the next time the dialog opens.
			message.setCategory("TrackMeTempleteMessage");
			message.setFlag("1");
			db.addMessage(message);
		} else {
			editor = prefs.edit();
			editor.putString("Note", "");
			editor.commit();
			messageDialog.dismiss();
			addedMsgText.setVisibility(View.GONE);
		}

	}

	// Make request to start tracking
	public void requestStartTracking() {
		// A session can start only from a last known location; without one the user gets a toast
		// and no request is sent.
		currentLocation = AppUtils.getLastKnownLocation(getActivity());
		if (currentLocation != null) {
			String userName = prefs.getString("UserName", "");
			String url = ApiConfig.trackingBaseUrl + "Start";
			String body = "";
			try {
				// An empty startTime means an unscheduled session that begins now with no end.
				// Otherwise the scheduled local start and end times are converted to UTC.
				if (startTime.equalsIgnoreCase("")) {
					startDateTimeUtc = AppUtils.getCurrentUtcTime();
					endDateTimeUtc = "";
				} else {
					startDateTimeUtc = AppUtils.toUtcTime(startTime);
					endDateTimeUtc = AppUtils.toUtcTime(endTime);
				}
				body = "{'StartDateTimeUTC':'" + startDateTimeUtc + "','EndDateTimeUTC':'"
						+ endDateTimeUtc + "'," + "'Name':'" + userName
						+ "','Longitude':'" + currentLocation.getLongitude()
						+ "'," + "'Latitude':'" + currentLocation.getLatitude() + "'}";
				AnalyticsApplication.trackEvent(getActivity(), "TrackMe",
						"StartTracking");
			} catch (Exception e) {
				e.printStackTrace();
			}
			accessToken = prefs.getString("access_token", "");
			tokenType = prefs.getString("token_type", "");
			Bundle bundle = new Bundle();
			bundle.putString("Authorization", tokenType + " " + accessToken);
			bundle.putString("Url", url);
			bundle.putString("UrlParameters", body);
			// The lower-case "start" is the value TokenRefreshTask checks to route a replay back
			// to this method instead of sendSessionAction.
			bundle.putString("Action", "start");
			new StartTrackingTask(bundle).execute(url);
		} else {
			Toast.makeText(getActivity(),
					""
							+ getActivity().getResources().getString(
									R.string.location_not_found),
					Toast.LENGTH_SHORT).show();
		}
	}

	// Hide the keyboard
	public void hideKeyboard() {
		// Nothing is hidden when no view has focus, because there is then no window token to pass.
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	// Start time count service
	public void startTimeService() {
		shareButtonLayout.setVisibility(View.VISIBLE);
		pauseButtonLayout.setVisibility(View.VISIBLE);
		// The service is started only when it is not already running.
		if (!isServiceRunning(TimeCounterService.class, getActivity())) {
			getActivity().startService(
					new Intent(getActivity(), TimeCounterService.class));
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reads the stored credentials and session state; prefs was assigned in onCreateView,
		// which runs before this method.
		currentLocation = AppUtils.getLastKnownLocation(getActivity());
		userName = prefs.getString("UserName", "");
		password = prefs.getString("Password", "");
		accessToken = prefs.getString("access_token", "");
		tokenType = prefs.getString("token_type", "");
		sharingId = prefs.getString("Sharingid", "");
		sessionStatus = prefs.getString("SessionStatus", "");

		// All restoring below depends on connectivity; offline, the screen keeps the layout
		// defaults apart from the Snackbar.
		if (checkInternet()) {
			if (currentLocation != null) {
				latitude = currentLocation.getLatitude();
				longitude = currentLocation.getLongitude();
				String url = AppUtils.buildLocationUrl(latitude,
						longitude);
				new GeocodeTask().execute(url);
			}
			// Map setup sits in its own try, so a map failure does not stop the argument handling
			// and state restoring that follow.
			try {
				mapView.a(savedInstanceState);
				mapView.getMapAsync(this);
				MapsInitializer.initialize(getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (arguments != null) {
					resultFor = arguments.getString("ResultFor");
					// Arguments without ResultFor make equalsIgnoreCase throw, and the catch below
					// then skips all of the schedule handling.
					if (resultFor.equalsIgnoreCase("TrackMeFragment")) {
						startTime = arguments.getString("StartTime");
						endTime = arguments.getString("EndTime");
						hours = arguments.getString("Hours");
						minutes = arguments.getString("Min");
						trackingService = arguments.getString("TrackingService");
						// Brings the counter service into the state the host reported, then
						// persists the chosen schedule and marks the timer on.
						if (trackingService.equalsIgnoreCase("Running")) {
							if (!isServiceRunning(TimeCounterService.class,
									getActivity())) {
								getActivity()
										.startService(
												new Intent(getActivity(),
														TimeCounterService.class));
							}
						} else {
							if (isServiceRunning(TimeCounterService.class,
									getActivity())) {
								getActivity().stopService(
										new Intent(getActivity(),
												TimeCounterService.class));
							}
						}

						editor = prefs.edit();
						editor.putString("StartTime", "" + startTime);
						editor.putString("EndTime", "" + endTime);
						editor.putString("Hours", "" + hours);
						editor.putString("Min", "" + minutes);
						editor.putString("TrackingTimeStatus", "true");
						editor.commit();
						timeDurationLayout.setVisibility(View.VISIBLE);
						timeDurationText.setVisibility(View.VISIBLE);
						showTimeOn();

					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			note = prefs.getString("Note", "");
			hours = prefs.getString("Hours", "");
			minutes = prefs.getString("Min", "");
			if (!hours.equalsIgnoreCase("") && hours != null) {
				timeDurationText.setVisibility(View.VISIBLE);
				timeDurationLayout.setVisibility(View.VISIBLE);
				textOn.setText(""
						+ getActivity().getResources().getString(R.string.ON));
				textOn.setTextColor(AppUtils.getColor(getActivity(), R.color.redColor));
				textOn.setBackgroundResource(R.drawable.ring_red_border);
				// Hours of "0" shows minutes only. Otherwise hours and minutes are both shown, so
				// Hours "2" and Min "30" give ": 2 Hours 30 Minutes".
				if (hours.equalsIgnoreCase("0")) {
					leftTimeText.setText(""
							+ getActivity().getResources().getString(
									R.string.time_duration));
					timeDurationText.setText(": " + minutes + " Minutes");
				} else {
					leftTimeText.setText(getActivity().getResources().getString(
							R.string.time_duration) + ": ");
					timeDurationText.setText(": " + hours + " Hours " + minutes
							+ " Minutes");
				}
			}
			trackingTimeStatus = prefs.getString("TrackingTimeStatus", "false");
			if (trackingTimeStatus.equalsIgnoreCase("True")) {
				showTimeOn();
			} else {
				showTimeOff();
			}

			if (!note.equalsIgnoreCase("")) {
				String text = getActivity().getString(R.string.added)
						+ ": <font color='red'>1 Message</font>";
				addedMsgText.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
				addedMsgText.setVisibility(View.VISIBLE);
			}

			if (note.equalsIgnoreCase("")) {
				addedMsgText.setVisibility(View.GONE);
			}

			// Maps the stored status onto the buttons: Paused and Active restore a running
			// session, Stopped resets to start, and an empty status shows start. Any other value
			// leaves the layout unchanged.
			String status = prefs.getString("SessionStatus", "");
			if (status.equalsIgnoreCase("Paused")) {
				showPausedState();
			} else if (status.equalsIgnoreCase("Active")) {
				showActiveState();
			} else if (status.equalsIgnoreCase("Stopped")) {
				saveSessionStatus(status);
			} else if (status.equalsIgnoreCase("")) {
				trackingStarted = "false";
				showStartButton();
			}

			// This second fetch uses the same coordinates and also ends in parseNearbyAddress, so
			// when a location was found the address is looked up twice.
			String uri = AppUtils.buildLocationUrl(latitude, longitude);
			if (checkInternet()) {
				new LocationLabelTask().execute(uri);
			}

		}
	}

	// Handle clicks on buttons
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.uStartButton:
			if (checkInternet()) {
				// The start button cancels a running or paused session, because trackingStarted is
				// "true" in both states.
				if (trackingStarted.equalsIgnoreCase("false")) {
					startTracking();
				} else {
					sendSessionAction("Cancel");
				}
			}

			break;

		case R.id.uPauseButtonLayout:
			if (checkInternet()) {
				// isPaused changes only when SessionStatusTask gets the server's reply, so the
				// next tap sends the action that matches the confirmed state.
				if (isPaused.equalsIgnoreCase("false")) {
					sendSessionAction("Pause");
				} else {
					sendSessionAction("UnPause");
				}
			}
			break;
		case R.id.uShareBtnLayout:
			if (checkInternet()) {
				note = prefs.getString("Note", "");
				sharingId = prefs.getString("Sharingid", "");
				String sharingUrl = prefs.getString("SharingURL", "");
				String message = "";
				// Puts the stored note first, separated by a blank line, when one exists; the link
				// comes from SharingURL saved by StartTrackingTask.
				if (note.equalsIgnoreCase("")) {
					message = getActivity().getResources().getString(
							R.string.share_my_location_url)
							+ "\n" + sharingUrl;
				} else {
					message = note
							+ "\n\n"
							+ getActivity().getResources().getString(
									R.string.share_my_location_url) + "\n"
									+ sharingUrl;
				}
				AppUtils.shareText(getActivity(), message,
						39);
			}

			break;
		case R.id.uAddMessageLayout:
			showMessageDialog("");
			break;
		case R.id.uSelectMessageText:
			showMessageDialog("");
			break;
		case R.id.uTrackTimeLayout:
			Bundle bundle = new Bundle();
			// Same steps as toggleTimeService.
			if (isServiceRunning(TimeCounterService.class, getActivity())) {
				getActivity().stopService(
						new Intent(getActivity(), TimeCounterService.class));
				bundle.putString("TrackingService", "Running");
				listener.navigate(18, bundle);
			} else {
				bundle.putString("TrackingService", "Stop");
				listener.navigate(18, bundle);
			}
			break;
		case R.id.uTextOn:
			hours = prefs.getString("Hours", "");
			minutes = prefs.getString("Min", "");
			// && binds tighter than ||, so this is true when either Hours or Min is non-empty. For
			// example, Hours "" and Min "45" take the first branch.
			if (!hours.equalsIgnoreCase("") && hours != null || !minutes
					.equalsIgnoreCase("") && minutes != null) {
				// Turning the timer off removes the whole schedule from prefs and the fields.
				// Turning it on hands over to the host through toggleTimeService and marks the
				// timer status as true.
				if (isTimeOff.equalsIgnoreCase("false")) {
					showTimeOff();
					editor = prefs.edit();
					editor.putString("TrackingTimeStatus", "false");
					editor.remove("Hours");
					editor.remove("Min");
					editor.remove("StartTime");
					editor.remove("EndTime");
					startTime = "";
					endTime = "";
					hours = "";
					minutes = "";
					editor.commit();
					ApiConfig.remainingTime = "No Time";

				} else {
					toggleTimeService();
					editor = prefs.edit();
					editor.putString("TrackingTimeStatus", "true");
					editor.commit();
				}
				// Whichever branch ran, a running counter service is stopped and started again
				// after the preferences above were written.
				if (isServiceRunning(TimeCounterService.class, getActivity())) {
					getActivity()
							.stopService(
									new Intent(getActivity(),
											TimeCounterService.class));
					getActivity()
							.startService(
									new Intent(getActivity(),
											TimeCounterService.class));
				}

			} else {
				toggleTimeService();

			}

			break;

		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity must implement FragmentHost, or this cast throws
		// ClassCastException.
		listener = (FragmentHost) getActivity();
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.track_location_mainscreen,
				container, false);
		// All state lives in the private "pref" file; onActivityCreated and every task read from
		// this same instance.
		prefs = getActivity().getSharedPreferences("pref",
				Context.MODE_PRIVATE);
		listener.setToolbarTitle(getActivity().getResources()
				.getString(R.string.track_me));
		coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);
		startButton = (RelativeLayout) rootView.findViewById(R.id.uStartButton);
		addedMsgText = (TextView) rootView.findViewById(R.id.uAddedMsg);
		startStopText = (TextView) rootView.findViewById(R.id.uStartStopText);
		pauseButtonLayout = (RelativeLayout) rootView.findViewById(R.id.uPauseButtonLayout);
		shareButtonLayout = (RelativeLayout) rootView.findViewById(R.id.uShareBtnLayout);
		selectMessageText = (TextView) rootView.findViewById(R.id.uSelectMessageText);
		addMessageLayout = (RelativeLayout) rootView.findViewById(R.id.uAddMessageLayout);
		timeDurationLayout = (LinearLayout) rootView.findViewById(R.id.uTimeDurationLayout);
		trackTimeLayout = (LinearLayout) rootView.findViewById(R.id.uTrackTimeLayout);
		pauseText = (TextView) rootView.findViewById(R.id.uPauseTextview);
		addressText = (TextView) rootView.findViewById(R.id.uLocationAddress);
		timeDurationText = (TextView) rootView.findViewById(R.id.uTimeDurationText);
		leftTimeText = (TextView) rootView.findViewById(R.id.uLeftTime);
		mapView = (MapView) rootView.findViewById(R.id.uMap);
		textOn = (TextView) rootView.findViewById(R.id.uTextOn);
		addMessageLayout.setOnClickListener(this);
		startButton.setOnClickListener(this);
		pauseButtonLayout.setOnClickListener(this);
		textOn.setOnClickListener(this);
		trackTimeLayout.setOnClickListener(this);
		selectMessageText.setOnClickListener(this);
		shareButtonLayout.setOnClickListener(this);
		arguments = getArguments();
		// The receiver only gets broadcasts with this action string; onDestroyView unregisters it.
		getActivity().registerReceiver(countdownReceiver,
				new IntentFilter("com.quatatec.utils"));
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (mapView != null) {
				mapView.b();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mapView != null)
			mapView.c();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home clears the back stack down to MainActivity and finishes the current activity; super
		// still handles the item afterwards.
		case android.R.id.home:
			Intent intent = new Intent(getActivity(), MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			getActivity().finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			if (mapView != null) {
				mapView.a();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroyView() {
		try {
			// Registered in onCreateView, so it is released with the view and keeps working while
			// the app is in the background. unregisterReceiver throws IllegalArgumentException
			// when the receiver is not registered, and the catch absorbs it.
			if (countdownReceiver != null) {
				getActivity().unregisterReceiver(countdownReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroyView();

	}

	// Clear the stored session data
	public void clearSessionData() {
		// Removes the session, schedule and note keys while keeping access_token, token_type,
		// UserName, Password and SharingURL. remainingTime is reset before the host is notified.
		editor = prefs.edit();
		editor.remove("ScheduleTime");
		editor.remove("Sharingid");
		editor.remove("SessionStatus");
		editor.remove("Note");
		editor.remove("Hours");
		editor.remove("Min");
		editor.remove("StartTime");
		editor.remove("EndTime");
		editor.remove("TrackingTimeStatus");
		editor.remove("SharingContactList");
		editor.commit();
		ApiConfig.remainingTime = "No Time";
		listener.navigate(32, null);
		listener.onSessionCleared();
	}

	public class StartTrackingTask extends AsyncTask<String, String, String> {
		ProgressDialog dialog;
		Bundle bundle = null;

		public StartTrackingTask(Bundle bundle) {
			this.bundle = bundle;
		}

		@Override
		protected String doInBackground(String... strings) {
			// Stays null when the POST throws, which sends onPostExecute down the token-refresh
			// path.
			String response = null;
			try {
				HttpRequester httpRequester = new HttpRequester();
				response = httpRequester.post(bundle);
			} catch (Exception ex) {
				AppUtils.log("Background Task", ex.toString());
			}
			return response;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("Please Wait...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// A null reply refreshes the token and replays "start" through TokenRefreshTask, as
			// long as retryCount is below 4.
			if (result == null) {
				if (retryCount < 4) {
					retryCount = retryCount + 1;
					new TokenRefreshTask(AppUtils.getTokenRequestBody(getActivity()),
							bundle).execute(ApiConfig.tokenUrl);
				} else {
					Toast.makeText(getActivity(),
							getActivity().getString(R.string.please_try_again),
							Toast.LENGTH_LONG).show();
				}
			} else {
				try {
					// The status is read from the static ApiConfig.responseCode, not from the
					// returned string.
					if (ApiConfig.responseCode == 200) {
						sharingResponse = new JSONObject(result);
						try {
							// A 200 reply must carry Sharingid, SessionStatus and SharingUrl; a
							// missing key throws into the catch below, which retries the whole
							// start request.
							sharingId = sharingResponse.getString("Sharingid");
							String status = sharingResponse.getString("SessionStatus");
							String sharingUrl = sharingResponse.getString("SharingUrl");
							editor = prefs.edit();
							editor.putString("Sharingid", sharingId);
							editor.putString("SharingURL", sharingUrl);
							editor.putString("SessionStatus", status);
							editor.commit();
							note = prefs.getString("Note", "");
							// The share sheet opens automatically only when the server reports the
							// new session as Active.
							if (status.equalsIgnoreCase("Active")) {
								String message = "";
								if (note.equalsIgnoreCase("")) {
									message = getActivity().getResources().getString(R.string.share_my_location_url) + "\n" + sharingUrl;
								} else {
									message = note + "\n\n" + getActivity().getResources().getString(R.string.share_my_location_url) + "\n" + sharingUrl;
								}
								AppUtils.shareText(getActivity(), message, 39);
							}
							// Records the session locally with the current Note and the schedule
							// times, which are "" for an unscheduled start.
							TrackingSessionDbHelper db = new TrackingSessionDbHelper(getActivity());
							TrackingSession session = new TrackingSession();
							session.setNote(note.toString());
							session.setStartTime(startTime);
							session.setEndTime(endTime);
							session.setSharingId("" + sharingId);
							session.setStatus("" + status);
							session.setFlag("1");
							db.addSession(session);

						} catch (Exception e) {
							e.printStackTrace();
							if (retryCount < 4) {
								retryCount = retryCount + 1;
								requestStartTracking();
								return;
							}
						}
					} else if (ApiConfig.responseCode == 500) {
						// A 500 reply retries the start directly, without refreshing the token.
						if (retryCount < 4) {
							retryCount = retryCount + 1;
							requestStartTracking();
							return;
						} else {
							Toast.makeText(getActivity(),
									getActivity().getString(R.string.please_try_again),
									Toast.LENGTH_LONG).show();
							return;
						}

					} else {
						// Other codes refresh the token only when a user name is stored. Once the
						// retries are used up, the stored token is deleted so the next request
						// cannot reuse it.
						if (retryCount < 4) {
							retryCount = retryCount + 1;
							String username = prefs.getString("UserName", "");
							if (!username.equalsIgnoreCase("")) {
								new TokenRefreshTask(AppUtils.getTokenRequestBody(getActivity()), bundle)
										.execute(ApiConfig.tokenUrl);
								return;
							} else {
								Toast.makeText(getActivity(),
										getActivity().getString(R.string.sessionExpired),
										Toast.LENGTH_LONG).show();
								return;
							}
						} else {
							editor = prefs.edit();
							editor.remove("access_token");
							editor.remove("token_type");
							editor.commit();
							Toast.makeText(getActivity(),
									getActivity().getString(R.string.sessionExpired),
									Toast.LENGTH_LONG).show();
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				// Reached only from the 200 branch: after successful parsing, or after a parse
				// failure once retryCount has reached 4.
				trackingStarted = "true";
				showStopButton();

			}
		}
	}

	//Show message after clear the session
	public void handleSessionExpired() {
		Toast.makeText(getActivity(),
				""
						+ getActivity().getResources().getString(
								R.string.sessionExpired), Toast.LENGTH_SHORT)
				.show();
		// Marks the session Stopped and removes the token and the stored login. The button changes
		// match showStartButton.
		editor = prefs.edit();
		editor.putString("SessionStatus", "Stopped");
		editor.remove("access_token");
		editor.remove("token_type");
		editor.remove("UserName");
		editor.remove("Password");
		editor.commit();
		trackingStarted = "false";
		startButton.setBackgroundResource(R.drawable.ring_red);
		startStopText.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.start_icon_large, 0, 0);
		startStopText.setText(""
				+ getActivity().getResources().getString(R.string.start));
		startStopText.setTextColor(AppUtils.getColor(getActivity(),
				R.color.whiteColor));
	}

	public class TokenRefreshTask extends AsyncTask<String, String, String> {
		ProgressDialog dialog;
		String authToken = "";
		Bundle requestArgs;

		public TokenRefreshTask(String token, Bundle bundle) {
			// authToken holds the token request body built by AppUtils.getTokenRequestBody;
			// requestToken posts it to the URL passed to execute.
			this.authToken = token;
			this.requestArgs = bundle;
		}

		@Override
		protected String doInBackground(String... strings) {
			// Stays null when the token request fails, so onPostExecute replays the action.
			String token = null;
			try {
				HttpRequester httpRequester = new HttpRequester();
				token = httpRequester.requestToken(strings[0], authToken);
			} catch (Exception ex) {
				AppUtils.log("Background Task", ex.toString());
			}
			return token;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("Please Wait...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}
			try {
				// No new token (null) stores nothing, so the pending action is replayed with the
				// stored one.
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					accessToken = jsonObject.getString("access_token");
					tokenType = jsonObject.getString("token_type");
					editor = prefs.edit();
					editor.putString("access_token", "" + accessToken);
					editor.putString("token_type", "" + tokenType);
					editor.commit();
				}
				// The replay rebuilds the request, so its Authorization header uses the token just
				// saved; the old bundle is read only for its Action. A reply without access_token
				// or token_type throws here and ends in handleSessionExpired.
				if (requestArgs.getString("Action").equalsIgnoreCase("start")) {
					requestStartTracking();
				} else {
					sendSessionAction(requestArgs.getString("Action"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				handleSessionExpired();
				shareButtonLayout.setVisibility(View.GONE);
				pauseButtonLayout.setVisibility(View.GONE);
			}
		}
	}

	private class SessionStatusTask extends AsyncTask<String, String, String> {
		ProgressDialog dialog;
		Bundle requestArgs;

		public SessionStatusTask(Bundle bundle) {
			this.requestArgs = bundle;
		}

		@Override
		protected String doInBackground(String... strings) {
			// Stays null when the POST throws; onPostExecute then does nothing, with no retry.
			String resultString = null;
			try {
				accessToken = prefs.getString("access_token", "");
				tokenType = prefs.getString("token_type", "");
				HttpRequester httpRequester = new HttpRequester();
				resultString = httpRequester.post(requestArgs);
			} catch (Exception ex) {
				Log.d("Background Task", ex.toString());
			}
			return resultString;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("Please Wait...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}
			if (result != null) {
				try {
					// The reply is parsed before the response code is checked, so an error body
					// that is not JSON is only printed and gets no token retry.
					JSONObject jsonObject = new JSONObject(result);
					if (ApiConfig.responseCode == 200) {
						String status = jsonObject.getString("SessionStatus");
						// Paused stops the counter and Active starts it; the prefs, buttons and
						// isPaused are set to match. Other status values are ignored.
						if (status.equalsIgnoreCase("Paused")) {
							editor = prefs.edit();
							editor.putString("SessionStatus", "Paused");
							editor.commit();
							if (isServiceRunning(TimeCounterService.class,
									getActivity())) {
								getActivity()
										.stopService(
												new Intent(getActivity(),
														TimeCounterService.class));
							}
							shareButtonLayout.setVisibility(View.VISIBLE);
							pauseButtonLayout.setVisibility(View.VISIBLE);
							isPaused = "true";
							showUnpauseButton();
						} else if (status.equalsIgnoreCase("Active")) {
							editor = prefs.edit();
							editor.putString("SessionStatus", "Active");
							editor.commit();
							if (!isServiceRunning(TimeCounterService.class,
									getActivity())) {
								getActivity()
										.startService(
												new Intent(getActivity(),
														TimeCounterService.class));
							}
							shareButtonLayout.setVisibility(View.VISIBLE);
							pauseButtonLayout.setVisibility(View.VISIBLE);
							isPaused = "false";
							showPauseButton();
						} else if (status.equalsIgnoreCase("Stopped")) {
							shareButtonLayout.setVisibility(View.GONE);
							pauseButtonLayout.setVisibility(View.GONE);
							editor = prefs.edit();
							editor.putString("SessionStatus", status);
							editor.commit();
							trackingStarted = "false";
							showStartButton();
							if (isServiceRunning(TimeCounterService.class,
									getActivity())) {
								getActivity()
										.stopService(
												new Intent(getActivity(),
														TimeCounterService.class));
							}
							clearSessionData();
						}
					} else {
						// Any non-200 code refreshes the token and replays the same action through
						// its Action key, up to the shared limit of 4.
						if (retryCount < 4) {
							retryCount = retryCount + 1;
							new TokenRefreshTask(AppUtils.getTokenRequestBody(getActivity()),
									requestArgs).execute(ApiConfig.tokenUrl);
						} else {
							Toast.makeText(getActivity(),
									getActivity().getString(R.string.please_try_again),
									Toast.LENGTH_LONG).show();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class GeocodeTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... strings) {
			// Returns "" when the fetch throws; parseNearbyAddress then fails to parse it and
			// returns "".
			String response = "";
			try {
				response = AppUtils.httpGet(strings[0]);
			} catch (Exception ex) {
				AppUtils.log("Background Task", ex.toString());
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			parseNearbyAddress(result);
		}
	}

	private class LocationLabelTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... strings) {
			String response = "";
			try {
				response = AppUtils.httpGet(strings[0]);
			} catch (Exception ex) {
				AppUtils.log("Background Task", ex.toString());
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			parseNearbyAddress(result);
			// Runs after the same fetch and parse as GeocodeTask, then copies addressString into
			// addressLabel when both are set.
			if (addressString != null && addressLabel != null) {
				addressLabel.setText(addressString.toString());
			}
		}
	}
}
