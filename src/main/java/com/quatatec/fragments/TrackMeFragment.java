/*
 * Runs a location-sharing session from one screen: a map with the last known position and its
 * nearest street address, a start/stop control, a pause/resume control, a share control, an
 * optional emergency note and an optional timed schedule. Taps in onClick lead to startSession or
 * sendSessionAction, which post to the server through StartSessionTask or SessionStatusTask. A
 * non-200 reply can run TokenRefreshTask, which stores a new token and replays the action, bounded
 * by the shared retryAttempts counter. Session state lives in the "pref" SharedPreferences and in
 * string flags, and onActivityCreated rebuilds the view from them. TimeCounterService reports the
 * countdown by broadcast and ends the session when it runs out.
 */
package com.quatatec.fragments;

import android.Manifest;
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
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.quatatec.adapters.EmergencyMessageDeleteAdapter;
import com.quatatec.database.SuggestionMessageDao;
import com.quatatec.database.TrackLocationDao;
import com.quatatec.callbacks.ActionListener;
import com.quatatec.main.AnalyticsApplication;
import com.quatatec.main.MainActivity;
import com.quatatec.model.LocationRecord;
import com.quatatec.model.NotifyContact;
import com.quatatec.model.Suggestion;
import com.quatatec.services.TimeCounterService;
import com.quatatec.utils.ApiClient;
import com.quatatec.utils.AppConstants;
import com.quatatec.utils.AppState;
import com.quatatec.utils.AppHelper;
import com.quatatec.utils.GpsSettingsHelper;
import com.quatatec.utils.NetworkUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.ice.QuataTec.gen.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its seven controls and as its own map callback. The hosting
 * activity must implement ActionListener, because onCreate casts it to that type.
 */
public class TrackMeFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback {
    TextView timeDurationText, pauseText, startStopText, leftTimeText, addressText,
            locationText, scheduleToggleText, addedMessageText, selectMessageText;
    EditText messageInput;
    ArrayList<LocationRecord> messageList;
    SharedPreferences prefs;
    ListView templateList;
    Dialog messageDialog;
    /**
     * The token fields are read again from prefs before each request, so a token stored by
     * TokenRefreshTask is used on the next call. sharingId is the server's session id, kept under
     * the Sharingid key.
     */
    String tokenType, accessToken, userName, password, sharingId, sessionStatus, serviceName = "TrackMeService", startDateTime, endDateTime;
    String[] templateMessages;
    int pendingCount = 0;
    boolean networkAvailable;
    /**
     * Flags hold the strings "true" or "false" and are compared with equalsIgnoreCase.
     * sessionActive decides whether the start control starts or cancels, and isPaused decides
     * whether the pause control sends Pause or UnPause. scheduleEnabled is "true" while the
     * schedule shows OFF and "false" while it shows ON, as set by showScheduleOff and
     * showScheduleOn.
     */
    String sessionActive = "false", isPaused = "false", scheduleEnabled = "false", trackingTimeStatus = "false";
    CoordinatorLayout snackbarParent;
    Bundle restoredState;
    GoogleMap googleMap;
    /**
     * Stays 0.0, 0.0 until onActivityCreated copies AppState.lastLocation. The map marker and the
     * distance sort in showNearestAddress both measure from these fields.
     */
    Double latitude = 0.0, longitude = 0.0;
    LinearLayout trackTimeLayout, timeDurationLayout;
    Marker locationMarker;
    /**
     * The recognizer is started from the activity with this code, so the activity's result
     * callback receives the spoken text, not this fragment.
     */
    int speechRequestCode = 7;
    MapView mapView;
    Location currentLocation;
    ActionListener listener;
    String locationAddress = "";
    View rootView;
    /**
     * An empty startTime means the session starts now with no end time; otherwise startTime and
     * endTime come from the restored arguments and are converted to UTC in startSession.
     */
    String note = "", resultFor = "", trackingService = "", startTime = "", endTime = "", hours = "", minutes = "";
    RelativeLayout pauseButton;
    RelativeLayout shareButtonLayout;
    RelativeLayout addMessageLayout;
    /**
     * Holds the last parsed start reply; its Sharingid, SessionStatus and SharingUrl are copied
     * into prefs.
     */
    JSONObject sharingResponse = null;
    SharedPreferences.Editor prefEditor;
    /**
     * Shared by every retry path in the tasks below. Each path increments it first and retries
     * only while it is below 4, so together they make at most four retries.
     */
    int retryAttempts = 0;
    RelativeLayout startButton;

    /**
     * Listens for the "com.quatatec.utils" broadcasts registered in onCreateView. Only broadcasts
     * whose counterType extra is "Sender" reach updateCountdown, and a broadcast with no extras is
     * ignored.
     */
    private BroadcastReceiver countdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String cdUpdatedFor;
            if (bundle != null) {
                cdUpdatedFor = bundle.getString("counterType");

                if (cdUpdatedFor.equalsIgnoreCase("Sender")) {
                    updateCountdown(intent);
                }
            }
        }
    };


    /**
     * Scans the running services and compares fully qualified class names, so only an exact match
     * counts. The result is logged through AppHelper.logError either way. Callers use it so that
     * they start TimeCounterService only when it is absent and stop it only when it is present.
     */
    private boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                AppHelper.logError("Service already", "running");
                return true;
            }
        }
        AppHelper.logError("Service not", "running");
        return false;
    }

    /**
     * Turns the remaining milliseconds into hh:mm:ss and keeps the text in AppState.lastTime. For
     * example, 3725000 ms gives 3725 s, so 5 seconds; 62 minutes, so 2 after % 60; and 1 hour,
     * which shows as 01:02:05. Hours wrap at 24 because of the % 24.
     */
    private void updateCountdown(Intent intent) {


        if (intent.getExtras() != null) {
            // A missing countdown extra reads as 0, which shows 00:00:00. It does not match the
            // finishing case below.
            long millisUntilFinished = intent.getLongExtra("countdown", 0);
            int seconds = (int) (millisUntilFinished / 1000) % 60;
            int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
            int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);

            // The session ends on the tick that reads 0:00:01, that is with 1000 to 1999 ms left,
            // not at zero. That tick stops the service, clears the stored session and sends Cancel
            // to the server.
            if (hours == 0 && minutes == 0 && seconds == 1) {
                timeDurationText.setText(getActivity().getResources().getString(R.string.time_complete));
                getActivity().stopService(new Intent(getActivity(), TimeCounterService.class));
                prefEditor = prefs.edit();
                prefEditor.putString("SessionStatus", "InActive");
                prefEditor.apply();
                // clearSession removes Sharingid from prefs, but the sharingId field keeps its
                // value, so the Cancel request that follows still names the session.
                clearSession();
                sendSessionAction("Cancel");
            } else {

                String hourString = "" + hours;
                String minuteString = "" + minutes;
                String secondString = "" + seconds;

                if (hours < 10)
                    hourString = "0" + hours;

                if (minutes < 10)
                    minuteString = "0" + minutes;


                if (seconds < 10)
                    secondString = "0" + seconds;

                // With hours at 0 the prefix is written as "00:" directly, which gives the same
                // text as the padded hour.
                if (hours == 0)
                    AppState.lastTime = "00:" + minuteString + ":" + secondString;
                else
                    AppState.lastTime = hourString + ":" + minuteString + ":" + secondString;

                timeDurationText.setText(AppState.lastTime);
                // This label is set on every tick and replaces the duration text that
                // onActivityCreated placed there.
                leftTimeText.setText(getActivity().getResources().getString(R.string.left_time));
            }

        }


    }

    /**
     * When location permission is missing, this asks the listener to open another screen and
     * returns no view. In that case nothing below runs: no fields are bound and no receiver is
     * registered. onActivityCreated and onDestroyView both allow for that case.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.track_location_mainscreen, container, false);
        // The "pref" file holds every key this class reads and writes: credentials, tokens,
        // Sharingid, SharingURL, SessionStatus, Note, Hours, Min, StartTime, EndTime and
        // TrackingTimeStatus.
        prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        // listener is assigned in onCreate(Bundle), which must have run before this.
        listener.onTitleChanged(getActivity().getResources().getString(R.string.track_me));

        if (!AppHelper.hasLocationPermission(getActivity())) {

            listener.openScreen(34, null);
            return null;
        }

        snackbarParent = rootView.findViewById(R.id.coordinatorLayout);
        startButton = rootView.findViewById(R.id.uStartButton);
        addedMessageText = rootView.findViewById(R.id.uAddedMsg);
        startStopText = rootView.findViewById(R.id.uStartStopText);
        pauseButton = rootView.findViewById(R.id.uPauseButtonLayout);
        shareButtonLayout = rootView.findViewById(R.id.uShareBtnLayout);
        selectMessageText = rootView.findViewById(R.id.uSelectMessageText);
        addMessageLayout = rootView.findViewById(R.id.uAddMessageLayout);

        timeDurationLayout = rootView.findViewById(R.id.uTimeDurationLayout);
        trackTimeLayout= rootView.findViewById(R.id.uTrackTimeLayout);
        pauseText = rootView.findViewById(R.id.uPauseTextview);
        addressText = rootView.findViewById(R.id.uLocationAddress);
        timeDurationText = rootView.findViewById(R.id.uTimeDurationText);
        leftTimeText = rootView.findViewById(R.id.uLeftTime);
        mapView = rootView.findViewById(R.id.uMap);
        scheduleToggleText = rootView.findViewById(R.id.uTextOn);


        // All seven controls route to onClick, which switches on the view id.
        addMessageLayout.setOnClickListener(this);
        startButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        scheduleToggleText.setOnClickListener(this);
        trackTimeLayout.setOnClickListener(this);
        selectMessageText.setOnClickListener(this);
        shareButtonLayout.setOnClickListener(this);

        if (AppHelper.hasLocationPermission(getActivity())) {
            // Only the constructor's work is used; the helper reference is not kept.
            new GpsSettingsHelper(getActivity());
        }

        // Kept for the restore step in onActivityCreated(Bundle), which reads ResultFor, StartTime, EndTime,
        // Hours, Min and TrackingService from it.
        restoredState = getArguments();

        //Register a receiver for updating the time countdown
        getActivity().registerReceiver(countdownReceiver, new IntentFilter("com.quatatec.utils"), Context.RECEIVER_NOT_EXPORTED);

        return rootView;
    }


    /**
     * Runs before onCreateView, so listener is set by the time onCreateView calls onTitleChanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The object returned by getActivity() must implement ActionListener, or this cast throws
        // ClassCastException.
        listener = (ActionListener) getActivity();
        // Needed so that onOptionsItemSelected receives the home (up) button.
        setHasOptionsMenu(true);
    }

    /**
     * getMapAsync is only called after onActivityCreated has copied the last location, so the
     * marker goes to that position, or to 0.0, 0.0 when none was known.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // setMyLocationEnabled needs either location permission. When both are denied, the map
        // keeps the reference but gets no my-location layer and no marker.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        this.googleMap.setMyLocationEnabled(true);
        showLocationOnMap(latitude, longitude);
    }

    /**
     * Shows the given position on the Map with a marker.
     */
    public void showLocationOnMap(Double latitude, Double longitude) {

        // If googleMap is still null, the first call throws NullPointerException, which the catch
        // turns into a "try again" toast. Each successful call adds another marker; locationMarker
        // keeps only the newest one.
        try {
            LatLng location = new LatLng(latitude, longitude);

            googleMap.moveCamera(CameraUpdateFactory.newLatLng(location));

            MarkerOptions markerOptions = new MarkerOptions();

            markerOptions.position(location);

            // The zoom is applied after the first move, so the animation below starts from zoom 12
            // at the target position.
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(12.0F));

            // The animation runs over 1750 ms and is given no callback.
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(location), 1750, null);

            markerOptions.draggable(true);

            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));

            locationMarker = googleMap.addMarker(markerOptions);

        } catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.please_try_again), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * This method is called to check the internet connection is available or not.
     */
    public boolean checkNetwork() {
        // Treats only the exact status "NoInternet" (case-insensitive) as offline. When offline it
        // shows a snackbar and returns false, and the networkAvailable field is updated either
        // way.
        if (NetworkUtils.getNetworkStatus(getActivity()).equalsIgnoreCase("NoInternet")) {
            Snackbar.make(snackbarParent, getActivity().getResources().getString(R.string.noInternetConnection), Snackbar.LENGTH_LONG).show();
            networkAvailable = false;
        } else
            networkAvailable = true;
        return networkAvailable;
    }

    /**
     * This method is called when an item in the Action bar is selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button restarts MainActivity with CLEAR_TOP and finishes the current activity.
        // The super result is still returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This method is called to update the view when the Tracking session is in paused state.
     */
    public void showPausedState() {
        // Builds the paused view: the pause control shows play, so the next tap sends UnPause.
        // sessionActive is set to "true", so the start control, now showing stop, sends Cancel.
        shareButtonLayout.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.VISIBLE);
        isPaused = "true";
        showPlayButton();
        sessionActive = "true";
        showActiveState();
    }

    /**
     * This method is called to start the current location tracking session.
     */
    public void startTracking() {
        startSession();
    }

    /**
     * This method is called when the Tracking session needs to display in the Stopped state.
     */
    public void showStoppedState() {
        // Shows the start control in its idle form. Like showActiveState, it changes only the view
        // and never sessionActive; callers set that flag themselves.
        startButton.setBackgroundResource(R.drawable.ring_red);
        startStopText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.start_icon_large, 0, 0);
        startStopText.setText(getActivity().getResources().getString(R.string.start));
        startStopText.setTextColor(AppHelper.getColorCompat(getActivity(), R.color.whiteColor));
    }


    /**
     * This method is called when the Tracking session needs to show in the Active state.
     */
    public void showActiveState() {
        startButton.setBackgroundResource(R.drawable.ring_red_border);
        startStopText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.stop_icon_large, 0, 0);
        startStopText.setText(getActivity().getResources().getString(R.string.stop));
        startStopText.setTextColor(AppHelper.getColorCompat(getActivity(), R.color.redColor));
    }

    /**
     * This method is called to show the Pause Button for an active session.
     */
    public void showPauseButtonActive() {
        // Like showPlayButton, it changes only the pause control's look, never isPaused.
        pauseButton.setBackgroundResource(R.drawable.ring_red);
        pauseText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pause_icon, 0, 0);
        pauseText.setText(getActivity().getResources().getString(R.string.Pause));
        pauseText.setTextColor(AppHelper.getColorCompat(getActivity(), R.color.whiteColor));
    }


    /**
     * This method is called to show the Pause Button in the paused state.
     */
    public void showPlayButton() {
        pauseButton.setBackgroundResource(R.drawable.ring_red_border);
        pauseText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play_icon, 0, 0);
        pauseText.setText(getActivity().getResources().getString(R.string.unPause));
        pauseText.setTextColor(AppHelper.getColorCompat(getActivity(), R.color.redColor));
    }

    /**
     * This method is called to show Schedule Off
     */
    public void showScheduleOff() {
        // Hides the duration text and layout. showScheduleOn does not show them again;
        // onActivityCreated makes them visible itself.
        scheduleEnabled = "true";
        timeDurationText.setVisibility(View.INVISIBLE);
        timeDurationLayout.setVisibility(View.INVISIBLE);
        scheduleToggleText.setText(getActivity().getResources().getString(R.string.OFF));
        scheduleToggleText.setBackgroundResource(R.drawable.ring);
        scheduleToggleText.setTextColor(AppHelper.getColorCompat(getActivity(), R.color.light_gray_text));
    }

    /**
     * This method is called to show the Schedule in ON state.
     */
    public void showScheduleOn() {
        scheduleEnabled = "false";
        scheduleToggleText.setText(getActivity().getResources().getString(R.string.ON));
        scheduleToggleText.setBackgroundResource(R.drawable.ring_red_border);
        scheduleToggleText.setTextColor(AppHelper.getColorCompat(getActivity(), R.color.redColor));
    }


    /**
     * This method is called to store the emergency message to the local preference.
     */
    public void saveNote() {
        // A blank entry clears the stored note and closes the dialog. Any other text is stored and
        // labelled as one added message. Text that matches a built-in template, trimmed and
        // case-insensitively, or a stored template, case-insensitively, is not saved again.
        // Anything else is inserted as a new template for later dialogs. The dialog is closed on
        // every path before any insert.
        if (messageInput.getText().toString().trim().equalsIgnoreCase("")) {

            prefEditor = prefs.edit();
            prefEditor.putString("Note", "");
            prefEditor.apply();
            messageDialog.dismiss();
            addedMessageText.setVisibility(View.GONE);
            return;
        }

        if (messageInput != null) {

            prefEditor = prefs.edit();
            // The note is stored untrimmed. For "  Help  " the whole string, spaces included, goes
            // to prefs, while the built-in template comparison below uses "Help".
            prefEditor.putString("Note", "" + messageInput.getText().toString());
            prefEditor.apply();
            addedMessageText.setVisibility(View.VISIBLE);
            // The text is HTML, so Html.fromHtml renders "1 Message" in red.
            String attachedStatus = getActivity().getString(R.string.added) + ": " + "<font color='red'>" + "1 Message" + "</font>" + ".";
            addedMessageText.setText(Html.fromHtml(attachedStatus), TextView.BufferType.SPANNABLE);
        }
        if (messageInput.getText().length() == 0) {
            addedMessageText.setVisibility(View.GONE);
        }

        templateMessages = getResources().getStringArray(R.array.templeteMsg);

        // A match against a built-in template ends the method before the database is read, so
        // built-in texts are never copied into the database.
        for (String message : templateMessages) {

            if (message.equalsIgnoreCase(messageInput.getText().toString().trim())) {
                hideKeyboard();
                messageDialog.dismiss();
                return;
            }
        }

        // Reloads the stored templates fresh from the database here; the list shown in the dialog
        // also holds the built-in entries that showMessageDialog appended.
        messageList = new SuggestionMessageDao(getActivity()).getTrackMeTemplates();
        messageDialog.dismiss();

        for (int i = 0; i < messageList.size(); i++) {
            // This comparison uses the untrimmed text, so "Help " and "Help" count as different
            // stored templates.
            if (messageList.get(i).getNote().equalsIgnoreCase(messageInput.getText().toString())) {
                messageDialog.dismiss();
                return;
            }
        }

        if (messageInput.getText().length() == 0){
            messageDialog.dismiss();
            return;
        }

        SuggestionMessageDao suggestionDao = new SuggestionMessageDao(getActivity());
        LocationRecord emergencyLocation = new LocationRecord();
        emergencyLocation.setNote(messageInput.getText().toString());
        // These values mark the row as a user template; getTrackMeTemplates is what reads the
        // saved rows back.
        emergencyLocation.setImagePath("TrackMeTempleteMessage");
        emergencyLocation.setTitle("1");
        suggestionDao.insertSuggestion(emergencyLocation);
    }

    /**
     * This method is called to Start the Current Location Tracking session
     */
    public void startSession() {

        // Needs AppState.lastLocation; without it only a "location not found" toast is shown and
        // no request is made.
        currentLocation = AppState.lastLocation;

        if (currentLocation != null) {
            String name = prefs.getString("UserName", "");
            String link = AppConstants.shareLocationUrl + "Start";
            String urlParameters = "";

            try {

                // With no schedule the start time is now in UTC and the end time is empty. With a
                // schedule, both restored local times are converted by AppHelper.toUtcTime.
                if (startTime.equalsIgnoreCase("")) {
                    startDateTime = AppHelper.getCurrentUtcTime();
                    endDateTime = "";
                } else {
                    startDateTime = AppHelper.toUtcTime(startTime);
                    endDateTime = AppHelper.toUtcTime(endTime);
                }


                // Builds the body by string concatenation with single quotes; the values are
                // inserted as they are, with no escaping.
                urlParameters = "{'StartDateTimeUTC':'" + startDateTime + "','EndDateTimeUTC':'" + endDateTime + "','Name':'" + name + "','Longitude':'" + currentLocation.getLongitude() + "','Latitude':'" + currentLocation.getLatitude() + "'}";

                AnalyticsApplication.sendEvent(getActivity(), "TrackMe", "StartTracking");

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The token is read at call time, so a replay that runs after TokenRefreshTask sends
            // the newly stored token.
            accessToken = prefs.getString("access_token", "");
            tokenType = prefs.getString("token_type", "");
            Bundle requestBundle = new Bundle();
            requestBundle.putString("Authorization", tokenType + " " + accessToken);
            requestBundle.putString("Url", link);
            requestBundle.putString("UrlParameters", urlParameters);
            // "start" is what TokenRefreshTask checks so that it calls startSession again instead
            // of sendSessionAction.
            requestBundle.putString("Action", "start");

            new StartSessionTask(requestBundle).execute(link);

        } else {
            Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.location_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This method is used for hiding the input keyboard on the device
     */
    public void hideKeyboard() {
        // Does nothing when no view has focus, because the window token comes from the focused
        // view.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows the share and pause controls, then starts TimeCounterService only if it is absent, so
     * a countdown already running is not restarted.
     */
    public void startCountdownService() {


        shareButtonLayout.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.VISIBLE);

        if (!isServiceRunning(TimeCounterService.class, getActivity())) {
            getActivity().startService(new Intent(getActivity(), TimeCounterService.class));
        }
    }

    /**
     * This method is called to remove the tracking session data from the Preference file.
     */
    public void clearSession() {
        // Removes every session and schedule key but keeps the credentials, tokens and SharingURL.
        // It then resets the shared countdown text and asks the listener to change screen and
        // cancel the notification.
        prefEditor = prefs.edit();
        prefEditor.remove("ScheduleTime");
        prefEditor.remove("Sharingid");
        prefEditor.remove("SessionStatus");
        prefEditor.remove("Note");
        prefEditor.remove("Hours");
        prefEditor.remove("Min");
        prefEditor.remove("StartTime");
        prefEditor.remove("EndTime");
        prefEditor.remove("TrackingTimeStatus");
        prefEditor.remove("SharingContactList");
        prefEditor.apply();
        // "No Time" is the text this class writes to AppState.lastTime when no countdown is in
        // progress.
        AppState.lastTime = "No Time";
        listener.openScreen(32, null);
        listener.cancelNotification();
    }

    /**
     * This method is called to handle the session when the authorisation code is expired.
     */
    public void handleSessionExpired() {
        // Marks the session Stopped and drops the stored token and credentials, so the next
        // request goes out with an empty Authorization value. It then draws the stopped start
        // control directly, the same way showStoppedState does.
        Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.sessionExpired), Toast.LENGTH_SHORT).show();
        prefEditor = prefs.edit();
        prefEditor.putString("SessionStatus", "Stopped");
        prefEditor.remove("access_token");
        prefEditor.remove("token_type");
        prefEditor.remove("UserName");
        prefEditor.remove("Password");
        prefEditor.apply();
        sessionActive = "false";
        startButton.setBackgroundResource(R.drawable.ring_red);
        startStopText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.start_icon_large, 0, 0);
        startStopText.setText(getActivity().getResources().getString(R.string.start));
        startStopText.setTextColor(AppHelper.getColorCompat(getActivity(), R.color.whiteColor));
    }

    /**
     * This method stops the countdown service if it is running and passes its previous state on to the listener.
     */
    public void sendTrackingServiceState() {


        // The service is stopped before the other screen opens. Its earlier state travels as
        // "Running" or "Stop" under TrackingService, the same key that onActivityCreated reads
        // back from the arguments to restart or stop it.
        Bundle trackMeBundle = new Bundle();
        String sessionData;
        if (isServiceRunning(TimeCounterService.class, getActivity())) {
            getActivity().stopService(new Intent(getActivity(), TimeCounterService.class));
            sessionData = "Running";
        } else
            sessionData = "Stop";
        trackMeBundle.putString("TrackingService", sessionData);
        listener.openScreen(18, trackMeBundle);
    }

    /**
     * This method is called to save the session status to the local preference.
     */
    public void saveSessionStatus(String sessionStatus) {
        // Called from onActivityCreated for a stored "Stopped" status; it writes that status back
        // and draws the idle start control.
        prefEditor = prefs.edit();
        prefEditor.putString("SessionStatus", sessionStatus);
        prefEditor.apply();
        sessionActive = "false";
        showStoppedState();
    }

    /**
     * This method is called to show the Share and Pause controls for an active session.
     */
    public void showActiveControls() {
        // Used when the stored status is "Active": the share and pause controls appear and the
        // start control offers stop.
        shareButtonLayout.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.VISIBLE);
        sessionActive = "true";
        showActiveState();
    }

    /**
     * This method sends a session action such as Cancel, Pause or UnPause to the server.
     */
    public void sendSessionAction(String action) {

        // Posts the action to the endpoint named after it; for example "Pause" goes to
        // shareLocationUrl + "Pause". Because Action repeats that name, TokenRefreshTask can
        // replay the same call after a token refresh.
        accessToken = prefs.getString("access_token", "");
        tokenType = prefs.getString("token_type", "");
        String link = AppConstants.shareLocationUrl + action;
        // Only the Sharingid field is sent; it comes from prefs or the last start reply.
        String urlParameters = "{'Sharingid':'" + sharingId + "'}";
        Bundle requestBundle = new Bundle();
        requestBundle.putString("Authorization", tokenType + " " + accessToken);
        requestBundle.putString("Url", "" + link);
        requestBundle.putString("UrlParameters", "" + urlParameters);
        requestBundle.putString("Action", action);
        new SessionStatusTask(requestBundle).execute(link);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without location access onCreateView returned no view, so there is nothing to set up.
        if (getView() == null) return;

        // Runs after onCreateView. It loads the stored session, starts the geocoding and the map,
        // applies any schedule passed in the arguments, then draws the note label, schedule toggle
        // and session controls from prefs.
        currentLocation = AppState.lastLocation;

        userName = prefs.getString("UserName", "");
        password = prefs.getString("Password", "");
        accessToken = prefs.getString("access_token", "");
        tokenType = prefs.getString("token_type", "");
        sharingId = prefs.getString("Sharingid", "");
        sessionStatus = prefs.getString("SessionStatus", "");


        // Without a network nothing below runs: no map, no restore and no state-dependent
        // controls.
        if (!checkNetwork()) return;

        // This request runs only when a location is known; the LocationAddressTask at the end runs
        // even without one and then uses 0.0, 0.0.
        if (currentLocation != null) {
            latitude = currentLocation.getLatitude();
            longitude = currentLocation.getLongitude();
            String link = AppHelper.buildGeocodeUrl(latitude, longitude);
            new ReverseGeocodeTask().execute(link);
        }

        try {
            // MapView needs onCreate before getMapAsync; any failure here is only printed, and the
            // map then stays empty.
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(this);
            MapsInitializer.initialize(getActivity());

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Arguments without ResultFor make resultFor null, so equalsIgnoreCase throws and the
            // catch skips the whole restore.
            if (restoredState != null) {

                resultFor = restoredState.getString("ResultFor");

                if (resultFor.equalsIgnoreCase("TrackMeFragment")) {
                    startTime = restoredState.getString("StartTime");
                    endTime = restoredState.getString("EndTime");
                    hours = restoredState.getString("Hours");
                    minutes = restoredState.getString("Min");
                    trackingService = restoredState.getString("TrackingService");

                    // Brings the service into line with the state captured in
                    // sendTrackingServiceState: it runs only when the earlier state was "Running".
                    if (trackingService.equalsIgnoreCase("Running")) {

                        if (!isServiceRunning(TimeCounterService.class, getActivity())) {
                            getActivity().startService(new Intent(getActivity(), TimeCounterService.class));
                        }
                    } else {
                        if (isServiceRunning(TimeCounterService.class, getActivity())) {
                            getActivity().stopService(new Intent(getActivity(), TimeCounterService.class));
                        }
                    }

                    // Persists the restored schedule so that the reads from prefs below and later
                    // visits to this screen see it.
                    prefEditor = prefs.edit();
                    prefEditor.putString("StartTime", "" + startTime);
                    prefEditor.putString("EndTime", "" + endTime);
                    prefEditor.putString("Hours", "" + hours);
                    prefEditor.putString("Min", "" + minutes);
                    prefEditor.putString("TrackingTimeStatus", "true");
                    prefEditor.apply();

                    timeDurationLayout.setVisibility(View.VISIBLE);
                    timeDurationText.setVisibility(View.VISIBLE);
                    showScheduleOn();

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Reading back from prefs covers both a schedule just restored and one stored on an
        // earlier visit.
        note = prefs.getString("Note", "");
        hours = prefs.getString("Hours", "");
        minutes = prefs.getString("Min", "");

        // Only Hours decides whether the duration is shown; stored minutes with empty hours show
        // nothing. For example, "0" and "30" show ": 30 Minutes", and "2" and "15" show ": 2 Hours
        // 15 Minutes".
        if (!hours.equalsIgnoreCase("") && hours != null) {

            timeDurationText.setVisibility(View.VISIBLE);
            timeDurationLayout.setVisibility(View.VISIBLE);
            scheduleToggleText.setText(getActivity().getResources().getString(R.string.ON));
            scheduleToggleText.setTextColor(AppHelper.getColorCompat(getActivity(), R.color.redColor));
            scheduleToggleText.setBackgroundResource(R.drawable.ring_red_border);
            if (hours.equalsIgnoreCase("0")){
                leftTimeText.setText("" + getActivity().getResources().getString(R.string.time_duration));
                timeDurationText.setText(": "+ minutes + " Minutes");
            }else{
                leftTimeText.setText(getActivity().getResources().getString(R.string.time_duration) + ": ");
                timeDurationText.setText(": "+hours + " Hours " + minutes + " Minutes");
            }
        }

        // A stored "true" matches "True" because the comparison ignores case; any other value, or
        // none, shows the schedule as OFF.
        trackingTimeStatus = prefs.getString("TrackingTimeStatus", "false");

        if (trackingTimeStatus.equalsIgnoreCase("True")) {

            showScheduleOn();
        } else {
            showScheduleOff();
        }


        // The two checks cover every note value: any non-empty note shows the label and an empty
        // one hides it.
        if (!note.equalsIgnoreCase("")) {

            String attachedStatus = getActivity().getString(R.string.added) + ": " + "<font color='red'>" + "1 Message" + "</font>";
            addedMessageText.setText(Html.fromHtml(attachedStatus), TextView.BufferType.SPANNABLE);
            addedMessageText.setVisibility(View.VISIBLE);
        }

        if (note.equalsIgnoreCase("")) {
            addedMessageText.setVisibility(View.GONE);
        }


        sessionStatus = prefs.getString("SessionStatus", "");

        // Statuses outside these four, such as the "InActive" written when the countdown ends,
        // match no branch and leave the controls as the layout first drew them.
        if (sessionStatus.equalsIgnoreCase("Paused")) {
            showPausedState();
        } else if (sessionStatus.equalsIgnoreCase("Active")) {
            showActiveControls();
        } else if (sessionStatus.equalsIgnoreCase("Stopped")) {
            saveSessionStatus(sessionStatus);
        } else if (sessionStatus.equalsIgnoreCase("")) {
            sessionActive = "false";
            showStoppedState();
        }

        // Uses the same coordinates as the earlier geocode, so the address may be looked up twice;
        // both results go through showNearestAddress.
        String link = AppHelper.buildGeocodeUrl(latitude, longitude);
        if (checkNetwork()) {
            new LocationAddressTask().execute(link);
        }


    }

    /**
     * This method is called to show the Message Dialog where the user can enter the emergency message
     * content to share through the Location Sharing session.
     */
    public void showMessageDialog(String action) {
        // Each call builds a new dialog and closes any earlier one first. The list shows the
        // stored templates followed by the built-in ones, and the input starts with the saved
        // note.
        if (messageDialog != null) {
            messageDialog.dismiss();
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        messageDialog = new Dialog(getActivity());
        ImageView speakText;
        messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        messageDialog.setContentView(R.layout.select_message_dialog);
        ImageView closeView = messageDialog.findViewById(R.id.uCloseIcon);
        ImageView saveMsg = messageDialog.findViewById(R.id.uSaveMsgBtn);
        templateList = messageDialog.findViewById(R.id.uListview);
        messageInput = messageDialog.findViewById(R.id.uEmergencyMsgEText);

        note = prefs.getString("Note", "");

        messageInput.setText(note);

        // Built-in templates are appended to the stored list, so the adapter shows the user's own
        // entries first.
        messageList = new SuggestionMessageDao(getActivity()).getTrackMeTemplates();

        templateMessages = getResources().getStringArray(R.array.templeteMsg);

        for (String message : templateMessages) {

            LocationRecord location = new LocationRecord();
            location.setNote(message);
            messageList.add(location);
        }

        EmergencyMessageDeleteAdapter listAdapter = new EmergencyMessageDeleteAdapter(getActivity(), messageList);
        templateList.setAdapter(listAdapter);

        // Closing saves as well, so the close icon never discards text typed in the input.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                saveNote();
                messageDialog.dismiss();
            }
        });

        // saveNote dismisses the dialog itself on every path, so this handler does not.
        saveMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                saveNote();
            }
        });


        templateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Picking a list item only fills the input; nothing is stored until save or close.
                LocationRecord record = (LocationRecord) templateList.getItemAtPosition(position);
                messageInput.setText(record.getNote().trim());

            }
        });


        speakText = messageDialog.findViewById(R.id.uSpeakText);

        speakText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The free-form model suits spoken sentences of any length.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

                try {
                    // resolveActivity catches a missing recognizer before launch, and the catch
                    // covers one that disappears in between; both show the same toast.
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        getActivity().startActivityForResult(intent, speechRequestCode);
                    } else {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.textSpeachErrorMsg), Toast.LENGTH_SHORT).show();
                    }
                } catch (ActivityNotFoundException err) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.textSpeachErrorMsg), Toast.LENGTH_SHORT).show();
                }

            }
        });



        // "Delete" replaces the saved note in the input with the first built-in template; onClick
        // always passes "".
        if (action.equalsIgnoreCase("Delete"))
            messageInput.setText(templateMessages[0]);

        messageDialog.show();
    }


    /**
     * This method parses the geocoding response and shows the address closest to the current position.
     */
    public String showNearestAddress(String jsonObjectString) {
        // Measures each geocoding result's distance in meters from this.latitude and
        // this.longitude. The local latitude and longitude shadow those fields, which is why the
        // fields are named through this. The nearest result's formatted_address is shown and
        // returned. An empty result list gives a toast and null; an unparsable response gives "".
        float distance[] = new float[1];
        JSONArray jsonArray;
        JSONObject jsonObject;
        Double latitude;
        Double longitude;
        String address = "";
        try {
            jsonArray = new JSONObject(jsonObjectString).getJSONArray("results");

            jsonObject = new JSONObject(jsonObjectString);
            List<Suggestion> resultSet = new ArrayList<>();

            // getJSONArray throws rather than return null, so a missing results key goes to the
            // catch. Only an empty array reaches this block.
            if (jsonArray == null || jsonArray.length() == 0) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.NoAddressFound), Toast.LENGTH_LONG).show();
                    }
                });

                return null;
            }
            for (int i = 0; i < jsonArray.length(); i++) {

                latitude = ((JSONObject) (((JSONArray) jsonObject.get("results")).
                        getJSONObject(i).getJSONObject("geometry")).getJSONObject("location")).getDouble("lat");
                longitude = ((JSONObject) (((JSONArray) jsonObject.get("results")).
                        getJSONObject(i).getJSONObject("geometry")).getJSONObject("location")).getDouble("lng");
                // distance has exactly one slot, so the inner loop below runs once and stores the
                // whole meters, truncated, as the sort key.
                Location.distanceBetween(latitude, longitude, this.latitude, this.longitude, distance);
                Suggestion mapSuggestion = new Suggestion();
                mapSuggestion.setId(i);
                mapSuggestion.setTitle(latitude.toString());
                mapSuggestion.setGroupType(longitude.toString());
                for (float distanceBetween : distance) {
                    mapSuggestion.setSortOrder((int) distanceBetween);
                }
                resultSet.add(mapSuggestion);

            }
            // The subtraction cannot overflow: distances on Earth stay near 20,000,000 m at most,
            // far inside the int range. For example, 250.7 m and 80.2 m become 250 and 80, so the
            // second result sorts first.
            Collections.sort(resultSet, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareSuggestions((Suggestion) lhs, (Suggestion) rhs);
                }

                public int compareSuggestions(Suggestion suggestion1, Suggestion suggestion2) {
                    return suggestion1.getSortOrder() - suggestion2.getSortOrder();
                }
            });


            // The id holds the result's original index, so after sorting it picks the nearest
            // entry in the unsorted array.
            address = jsonArray.getJSONObject(resultSet.get(0).getId()).getString("formatted_address");
            addressText.setText(address);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return address;
    }

    @Override
    public void onDestroyView() {

        // The receiver registered in onCreateView stays while the view exists, so the countdown
        // keeps following the service while the app is in the background. Unregistering a
        // receiver that was never registered throws IllegalArgumentException. That happens when
        // onCreateView returned early without location access, so the exception is caught and
        // logged.
        try {

            if (countdownReceiver != null) {
                getActivity().unregisterReceiver(countdownReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroyView();
    }


    /**
     * This method sets the given text as the Emergency message with its first letter capitalized.
     */
    public void setCapitalizedNote(String speechText) {
        // Needs at least one character; an empty string makes substring(0, 1) throw. For "help me"
        // it sets "Help me".
        String capitlizedNote = speechText.substring(0, 1).toUpperCase() + speechText.substring(1);
        messageInput.setText(capitlizedNote);
    }

    @Override
    public void onClick(View view) {

        // The pause, start and share controls need a network; the message and schedule controls
        // work offline.
        String action;
        switch (view.getId()) {
            case R.id.uPauseButtonLayout:
                if (!checkNetwork()) return;
                // isPaused decides the request; the view and the flag change only when
                // SessionStatusTask gets the server's reply.
                action = isPaused.equalsIgnoreCase("false") ? "Pause" : "UnPause";
                sendSessionAction(action);
                break;
            case R.id.uStartButton:
                if (!checkNetwork()) return;
                // An inactive session starts a new one. An active or paused one is cancelled, and
                // SessionStatusTask clears it when the reply says Stopped.
                if (sessionActive.equalsIgnoreCase("false")) {
                    startTracking();
                    return;
                }
                action = "Cancel";
                sendSessionAction(action);
                break;

            case R.id.uSelectMessageText:
            case R.id.uAddMessageLayout:
                showMessageDialog("");
                break;
            case R.id.uTextOn:

                // When neither Hours nor Min is stored there is no schedule to turn on or off, so
                // the schedule screen opens instead.
                hours = prefs.getString("Hours", "");
                minutes = prefs.getString("Min", "");

                if ((hours.equalsIgnoreCase("") || hours == null) && (minutes.equalsIgnoreCase("") || minutes == null)) {
                    sendTrackingServiceState();
                    return;
                }

                // scheduleEnabled "false" means the schedule shows ON, so this tap turns it off
                // and removes the stored times and the countdown text.
                if (scheduleEnabled.equalsIgnoreCase("false")) {

                    showScheduleOff();
                    prefEditor = prefs.edit();
                    prefEditor.putString("TrackingTimeStatus", "false");
                    prefEditor.remove("Hours");
                    prefEditor.remove("Min");
                    prefEditor.remove("StartTime");
                    prefEditor.remove("EndTime");
                    startTime = "";
                    endTime = "";
                    hours = "";
                    minutes = "";
                    prefEditor.apply();
                    AppState.lastTime = "No Time";
                } else {

                    // Turning the schedule back on opens the schedule screen and stops the
                    // countdown service first.
                    sendTrackingServiceState();
                    prefEditor = prefs.edit();
                    prefEditor.putString("TrackingTimeStatus", "true");
                    prefEditor.apply();
                }

                // On the OFF path a running service is stopped and started again; on the ON path
                // sendTrackingServiceState has already stopped it.
                if (isServiceRunning(TimeCounterService.class, getActivity())) {

                    getActivity().stopService(new Intent(getActivity(), TimeCounterService.class));
                    getActivity().startService(new Intent(getActivity(), TimeCounterService.class));
                }


                break;
            case R.id.uShareBtnLayout:
                if (!checkNetwork()) return;
                // The share text is built from prefs, not from the fields, so it uses the
                // SharingURL stored from the last start reply.
                note = prefs.getString("Note", "");

                sharingId = prefs.getString("Sharingid", "");
                String sharingURL = prefs.getString("SharingURL", "");
                String shareText = "";

                // With a note, the note comes first and a blank line separates it from the link
                // text.
                if (note.equalsIgnoreCase(""))
                    shareText = "" + getActivity().getResources().getString(R.string.share_my_location_url) + "\n" + sharingURL;

                else
                    shareText = "" + note + "\n\n" + getActivity().getResources().getString(R.string.share_my_location_url) + "\n" + sharingURL;

                AppHelper.shareText(getActivity(), shareText, 39);
                break;
            case R.id.uTrackTimeLayout:

                // Does the same as sendTrackingServiceState: stop the service if it runs and pass
                // its earlier state to the next screen.
                Bundle trackMeBundle = new Bundle();
                String sessionData;
                if (isServiceRunning(TimeCounterService.class, getActivity())) {
                    getActivity().stopService(new Intent(getActivity(), TimeCounterService.class));
                    sessionData = "Running";
                } else
                    sessionData = "Stop";
                trackMeBundle.putString("TrackingService", sessionData);
                listener.openScreen(18, trackMeBundle);

                break;
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The null check covers a view that was never built because location permission was
        // missing.
        if (mapView != null) mapView.onLowMemory();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // MapView needs the lifecycle calls forwarded from its host; this one lets the map
            // resume drawing.
            if (mapView != null) mapView.onResume();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Forwarded so the map releases its resources; mapView is null when no view was built.
            if (mapView != null) mapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Downloads the geocoding response and shows the nearest address. On a download error the
     * response is "", which showNearestAddress catches as a JSON error.
     */
    public class LocationAddressTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            String response = "";
            try {

                response = AppHelper.downloadText(urls[0]);

            } catch (Exception e) {
                AppHelper.logError("Background Task", e.toString());
            }
            return response;
        }

        @Override
        protected void onPostExecute(String responseText) {
            super.onPostExecute(responseText);
            showNearestAddress(responseText);
            // locationText is checked for null before use, so this step changes nothing while it
            // is unset.
            if (locationAddress != null && locationText != null)
                locationText.setText(locationAddress);

        }
    }


    /**
     * This is a private inner class that fetches the geocoding response for the current location.
     */
    private class ReverseGeocodeTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            String response = "";
            try {

                // The error is logged and "" is returned, so onPostExecute still runs and shows no
                // address.
                response = AppHelper.downloadText(urls[0]);

            } catch (Exception e) {
                AppHelper.logError("Background Task", e.toString());
            }
            return response;
        }

        @Override
        protected void onPostExecute(String responseText) {
            super.onPostExecute(responseText);
            // Show the closest address based on the the current location
            try {

                showNearestAddress(responseText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * This is a private inner class that sends a session action (Pause, UnPause, Cancel) to the server
     * and updates the view from the returned session status.
     */
    private class SessionStatusTask extends AsyncTask<String, Void, String> {
        /**
         * The dialog is created in onPreExecute and closed in onPostExecute; requestBundle carries
         * the URL, body, Authorization and Action from sendSessionAction.
         */
        ProgressDialog progressDialog;
        Bundle requestBundle = null;

        public SessionStatusTask(Bundle requestBundle) {
            this.requestBundle = requestBundle;
        }


        @Override
        protected String doInBackground(String... endpoint) {
            String response = null;
            try {
                // The Authorization header comes from requestBundle, built when the task was
                // created; the fields set here are not read by this request.
                accessToken = prefs.getString("access_token", "");
                tokenType = prefs.getString("token_type", "");
                response = new ApiClient().postJsonBundleWithAuth(requestBundle);
                return response;
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }

            return response;
        }

        @Override
        protected void onPostExecute(String responseText) {
            super.onPostExecute(responseText);


            if (progressDialog != null)
                progressDialog.dismiss();

            // A null reply ends here with no retry and no message, unlike StartSessionTask.
            if (responseText == null){
                return;
            }

            try {

                // The body is parsed before the code is checked, so a non-JSON body goes straight
                // to the catch with no retry.
                JSONObject sessionResponseObject = new JSONObject(responseText);

                // The outcome is taken from AppState.responseCode, not from the response body.
                if (AppState.responseCode == 200) {

                    // A SessionStatus outside Paused, Active and Stopped leaves prefs and the view
                    // as they were.
                    String sessionStatus = sessionResponseObject.getString("SessionStatus");

                    if (sessionStatus.equalsIgnoreCase("Paused")) {
                        prefEditor = prefs.edit();
                        prefEditor.putString("SessionStatus", "Paused");
                        prefEditor.apply();

                        // A paused session stops the countdown; the reply for "Active" starts it
                        // again only if it is absent.
                        if (isServiceRunning(TimeCounterService.class, getActivity()))
                            getActivity().stopService(new Intent(getActivity(), TimeCounterService.class));

                        shareButtonLayout.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.VISIBLE);
                        isPaused = "true";
                        showPlayButton();
                    } else if (sessionStatus.equalsIgnoreCase("Active")) {
                        prefEditor = prefs.edit();
                        prefEditor.putString("SessionStatus", "Active");
                        prefEditor.apply();

                        if (!isServiceRunning(TimeCounterService.class, getActivity()))
                            getActivity().startService(new Intent(getActivity(), TimeCounterService.class));

                        shareButtonLayout.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.VISIBLE);
                        isPaused = "false";
                        showPauseButtonActive();
                    } else if (sessionStatus.equalsIgnoreCase("Stopped")) {
                        // Stopping hides the controls, stops the countdown and then clears all
                        // stored session keys. isPaused is left as it was.
                        shareButtonLayout.setVisibility(View.GONE);
                        pauseButton.setVisibility(View.GONE);
                        prefEditor = prefs.edit();
                        prefEditor.putString("SessionStatus", sessionStatus);
                        prefEditor.apply();
                        sessionActive = "false";
                        showStoppedState();
                        if (isServiceRunning(TimeCounterService.class, getActivity()))
                            getActivity().stopService(new Intent(getActivity(), TimeCounterService.class));
                        clearSession();
                    }

                } else {

                    // Any non-200 code is treated as an expired token; TokenRefreshTask replays
                    // this same action once it has a token.
                    if (retryAttempts < 4) {
                        retryAttempts = retryAttempts + 1;
                        new TokenRefreshTask(AppHelper.buildLoginBody(getActivity()), requestBundle).execute(AppConstants.tokenUrl);
                    } else {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.please_try_again), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog cannot be dismissed by a touch outside it, which blocks other
            // taps while the request runs.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * Posts the start request built in startSession and turns the reply into stored session data:
     * Sharingid, SharingURL and SessionStatus in prefs, plus a row in TrackLocationDao. An Active
     * reply also opens the share sheet with the link. Non-200 replies choose between a direct
     * retry, a token refresh or giving up.
     */
    public class StartSessionTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;
        Bundle requestBundle = null;

        public StartSessionTask(Bundle requestBundle) {
            this.requestBundle = requestBundle;
        }

        @Override
        protected String doInBackground(String... urls) {
            String response = null;
            try {

                // Exceptions are logged and give a null reply, which onPostExecute treats as a
                // token problem.
                response = new ApiClient().postJsonBundleWithAuth(requestBundle);

            } catch (Exception e) {
                AppHelper.logError("Background Task", e.toString());
            }
            return response;
        }

        @Override
        protected void onPostExecute(String requestResult) {
            super.onPostExecute(requestResult);

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // A null response is treated as a token problem and goes through a token refresh,
            // which replays the start request, while retryAttempts is below 4. After that, only a
            // toast is shown.
            if (requestResult == null) {
                if (retryAttempts < 4) {
                    retryAttempts = retryAttempts + 1;
                    new TokenRefreshTask(AppHelper.buildLoginBody(getActivity()), requestBundle).execute(AppConstants.tokenUrl);
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.please_try_again), Toast.LENGTH_LONG).show();
                }
                return;
            }

            try {
                if (AppState.responseCode == 200) {

                    // The start control switches to Stop for any 200 reply it can parse, whatever
                    // SessionStatus the reply carries.
                    sharingResponse = new JSONObject(requestResult);

                    try {
                        sharingId = sharingResponse.getString("Sharingid");
                        String sessionStatus = sharingResponse.getString("SessionStatus");
                        String sharingURL = sharingResponse.getString("SharingUrl");
                        String sharingMsg = "";

                        // These are the keys the share button, sendSessionAction and the restore
                        // in onActivityCreated read later.
                        prefEditor = prefs.edit();
                        prefEditor.putString("Sharingid", sharingId);
                        prefEditor.putString("SharingURL", sharingURL);
                        prefEditor.putString("SessionStatus", sessionStatus);
                        prefEditor.apply();
                        note = prefs.getString("Note", "");

                        // Only an Active reply opens the share sheet, with the note first when one
                        // is saved.
                        if (sessionStatus.equalsIgnoreCase("Active")) {

                            if (note.equalsIgnoreCase(""))
                                sharingMsg = "" + getActivity().getResources().getString(R.string.share_my_location_url) + "\n" + sharingURL;

                            else
                                sharingMsg = "" + note + "\n\n" + getActivity().getResources().getString(R.string.share_my_location_url) + "\n" + sharingURL;
                            AppHelper.shareText(getActivity(), sharingMsg, 39);
                        }

                        // Records the session locally: the note in the name, the scheduled start
                        // and end in the contact id and group type, plus the sharing id and
                        // status.
                        TrackLocationDao contactDao = new TrackLocationDao(getActivity());
                        NotifyContact notifyContact = new NotifyContact();
                        notifyContact.setName(note);
                        notifyContact.setContactId(startTime);
                        notifyContact.setGroupType(endTime);
                        notifyContact.setNotifyLocationId("" + sharingId);
                        notifyContact.setStatus("" + sessionStatus);
                        notifyContact.setExtra("1");
                        contactDao.insertTrackLocation(notifyContact);

                    } catch (Exception e) {
                        e.printStackTrace();

                        // A 200 reply missing a field restarts the whole start request. Once the
                        // retries are used up it falls through and still marks the session active.
                        if (retryAttempts < 4) {
                            retryAttempts = retryAttempts + 1;
                            startSession();
                            return;
                        }
                    }

                } else if (AppState.responseCode == 500) {

                    // A 500 retries the request directly without a token refresh, since
                    // startSession reads the current token again.
                    if (retryAttempts < 4) {
                        retryAttempts = retryAttempts + 1;
                        startSession();

                    } else {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.please_try_again), Toast.LENGTH_LONG).show();
                    }
                    return;

                } else {
                    if (retryAttempts < 4) {
                        retryAttempts = retryAttempts + 1;

                        // A token refresh needs the stored credentials; without a UserName it only
                        // tells the user the session expired.
                        if (!prefs.getString("UserName", "").equalsIgnoreCase("")) {
                            new TokenRefreshTask(AppHelper.buildLoginBody(getActivity()), requestBundle).execute(AppConstants.tokenUrl);
                            return;
                        } else {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.sessionExpired), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // When retries run out, the stored token is dropped so that the next
                        // request goes out without it.
                        prefEditor = prefs.edit();
                        prefEditor.remove("access_token");
                        prefEditor.remove("token_type");

                        // commit writes synchronously, so the token is gone before the toast
                        // appears.
                        prefEditor.commit();

                        Toast.makeText(getActivity(), getActivity().getString(R.string.sessionExpired), Toast.LENGTH_LONG).show();
                    }
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // Reached only through the 200 path, including a parse failure once retries are used
            // up; every other path returns earlier.
            sessionActive = "true";
            showActiveState();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog cannot be dismissed by a touch outside it while the start
            // request runs.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }


    /**
     * This inner class requests a new Auth Token from the server and repeats the pending action with it.
     */
    public class TokenRefreshTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;
        String endpoint = "";
        Bundle actionBundle;

        /**
         * endpoint receives the form body from AppHelper.buildLoginBody; the URL it is posted to
         * is the argument given to execute.
         */
        public TokenRefreshTask(String endpoint, Bundle actionBundle) {
            this.endpoint = endpoint;
            this.actionBundle = actionBundle;
        }

        @Override
        protected String doInBackground(String... url) {
            // Stays null when the request fails, e.g. the network drops.
            String response = null;
            try {

                ApiClient apiClient = new ApiClient();
                // postForm sends the stored form body to the URL given to execute.
                response = apiClient.postForm(url[0], endpoint);


            } catch (Exception e) {
                AppHelper.logError("Background Task", e.toString());
            }

            return response;
        }

        @Override
        protected void onPostExecute(String jsonResponse) {
            super.onPostExecute(jsonResponse);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            try {

                // A failed token request (null) stores nothing, so the pending action is replayed
                // with the token already stored; the stored sign-in is kept.
                if (jsonResponse != null) {
                    JSONObject tokenResponse = new JSONObject(jsonResponse);
                    // A reply without access_token or token_type throws; the catch then treats the
                    // sign-in as expired and hides the session controls.
                    accessToken = tokenResponse.getString("access_token");
                    tokenType = tokenResponse.getString("token_type");
                    prefEditor = prefs.edit();
                    prefEditor.putString("access_token", "" + accessToken);
                    prefEditor.putString("token_type", "" + tokenType);
                    prefEditor.apply();
                }
                // Replays the action that failed: "start" builds a new request through
                // startSession, and any other action goes through sendSessionAction with the same
                // name. Both read the token from prefs again.
                String action = actionBundle.getString("Action");

                if (action.equalsIgnoreCase("start"))
                    startSession();
                else
                    sendSessionAction(actionBundle.getString("Action"));

            } catch (Exception e) {
                e.printStackTrace();
                // Besides ending the sign-in, this hides the share and pause controls, which
                // handleSessionExpired does not do itself.
                handleSessionExpired();
                shareButtonLayout.setVisibility(View.GONE);
                pauseButton.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Like the other tasks, this shows a progress dialog that blocks taps until
            // onPostExecute dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }
}
