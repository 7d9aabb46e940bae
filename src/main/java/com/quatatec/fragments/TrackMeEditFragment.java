/*
 * Lets the user pick a tracking duration in minutes on a SeekArc, shows it as hh:mm:ss together
 * with the clock time it would expire, and forwards the choice to the host through ActionListener.
 * Each arc change writes the duration in milliseconds to ScheduleTime in the "pref" preferences
 * and pushes a draft bundle through saveArguments. submitTrackingRequest, reached from the Start
 * button or the home menu item, recomputes start and end date-times and opens screen 32 with them.
 * The hours and minutes fields carry the last arc value from the listener to that submit step, and
 * all times pass through Date.toString() before formatTime or formatDateTime reparse them.
 */
package com.quatatec.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quatatec.callbacks.ActionListener;
import com.quatatec.utils.AppState;
import com.ice.QuataTec.gen.R;
import com.triggertrap.seekarc.SeekArc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TrackMeEditFragment extends Fragment implements View.OnClickListener{

    ActionListener callback;
    TextView pauseBtn;
    TextView cancelBtn;
    TextView unPauseBtn;
    TextView expireTimeText;
    SeekArc seekArc;
    private TextView progressText;
    View rootView;
    SharedPreferences.Editor editor;
    /**
     * Static, so every instance shares one reference, which each onCreateView reassigns.
     */
    static SharedPreferences prefs;
    /**
     * The arc starts at 30, which is 30 minutes and shows as 00:30:00.
     */
    int defaultProgress = 30;
    String startTime = "";
    String startTimeText = "";
    String endTime = "";
    /**
     * Written by the arc listener and by updateProgressDisplay, then read by submitTrackingRequest
     * to compute the end time.
     */
    long durationMillis = 0;
    String accessToken = "";
    String tokenType = "";
    String sharingId = "";
    String sessionStatus = "";
    Location location;
    String timeText;
    int scheduleMillis = 0;
    int hours = 0;
    int minutes = 0;
    String trackingService = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.track_me, container, false);

        // Keeps the soft keyboard hidden while this screen is showing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        callback.onTitleChanged(getActivity().getResources().getString(R.string.track_me_time));

        expireTimeText = (TextView) rootView.findViewById(R.id.uExpireTimeText);
        seekArc = (SeekArc) rootView.findViewById(R.id.seekArc);
        progressText = (TextView) rootView.findViewById(R.id.seekArcProgress);
        // Rounded ends, clockwise growth and touch inside the arc are set before the listener and
        // the first progress value.
        seekArc.setRoundedEdges(true);
        seekArc.setClockwise(true);
        seekArc.setTouchInSide(true);

        pauseBtn = (TextView) rootView.findViewById(R.id.uPause);
        cancelBtn = (TextView) rootView.findViewById(R.id.uCancel);
        unPauseBtn = (TextView) rootView.findViewById(R.id.uUnPause);
        Button startBtn = (Button) rootView.findViewById(R.id.uStart);
        Button stopBtn = (Button) rootView.findViewById(R.id.uStop);
        Button inviteBtn = (Button) rootView.findViewById(R.id.uInvite);

        accessToken = prefs.getString("access_token", "");
        tokenType = prefs.getString("token_type", "");
        sharingId = prefs.getString("Sharingid", "");
        sessionStatus = prefs.getString("SessionStatus", "");

        inviteBtn.setOnClickListener(this);
        startBtn.setOnClickListener(this);
        stopBtn.setOnClickListener(this);


        seekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {

            }

            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {

                int seekArcProgress = progress;
                // Progress counts minutes; for example 30 gives 30 * 60 * 1000 = 1800000 ms.
                scheduleMillis = seekArcProgress * 60 * 1000;
                editor = prefs.edit();
                editor.putString("ScheduleTime", scheduleMillis + "");
                editor.apply();
                // Widens the int to long by going through its decimal string.
                durationMillis = Long.parseLong(scheduleMillis + "");

                // For 90 minutes: 5400000 / 60000 = 90, 90 % 60 = 30 minutes; 5400000 / 3600000 =
                // 1 hour.
                int minutess = (int) (scheduleMillis / (1000 * 60)) % 60;
                int hours = (int) (scheduleMillis / (1000 * 60 * 60)) % 24;

                // A one-digit minute takes this branch at any hour, e.g. 5 minutes gives 00:05:00;
                // 30 minutes gives 00:30:00 through the second branch, and 90 gives 01:30:00
                // through the third.
                if (String.valueOf(minutess).length() == 1) {
                    progressText.setText(getActivity().getResources().getString(R.string.Time) + "\n 0" + hours + ":" + "0" + minutess + ":00");
                } else if (hours == 0) {
                    progressText.setText(getActivity().getResources().getString(R.string.Time) + "\n 00:" + minutess + ":00");

                } else {
                    progressText.setText(getActivity().getResources().getString(R.string.Time) + "\n 0" + hours + ":" + minutess + ":00");
                }
                timeText = hours + ":" + minutess;

                // The preview end is now plus the chosen duration, shown only as h:mm a.
                Date nowInMS = new Date(System.currentTimeMillis() );
                Date plusMs = new Date(nowInMS.getTime() + durationMillis);
                location = AppState.lastLocation;

                String endTime = formatTime(plusMs + "");
                expireTimeText.setText(getActivity().getResources().getString(R.string.Expires_at) + ": " + endTime);

                TrackMeEditFragment.this.hours = hours;
                TrackMeEditFragment.this.minutes = minutess;

                // Draft sent on every change; StartTime stays empty until submitTrackingRequest
                // has set startTimeText, and EndTime here is a clock time only.
                Bundle args = new Bundle();
                args.putString("StartTime", startTimeText + "");
                args.putString("EndTime", "" + endTime);
                args.putString("Hours", hours + "");
                args.putString("Min", minutess + "");
                args.putString("ResultFor", "TrackMeFragment");
                args.putString("TrackingService", "" + trackingService);
                callback.saveArguments(args);
            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {

            }
        });

        // trackingService is read after the listener is attached but before the first progress is
        // applied, so if setProgress notifies the listener, the draft already holds the passed
        // value.
        Bundle bundle = getArguments();
        if (bundle != null) {

            trackingService = bundle.getString("TrackingService");

        }


        updateProgressDisplay();
        return rootView;
    }

    /**
     * Resets the arc to defaultProgress and recomputes the same expiry and hh:mm:ss text as the
     * listener, but here nothing is written to preferences and no draft is sent.
     */
    public void updateProgressDisplay() {

        seekArc.setProgress(defaultProgress);

        int seekArcProgress = defaultProgress;
        scheduleMillis = seekArcProgress * 60 * 1000;
        durationMillis = Long.parseLong(scheduleMillis + "");
        Date nowInMS = new Date(System.currentTimeMillis());
        Date plusMs = new Date(nowInMS.getTime() + durationMillis);
        String endTime = formatTime(plusMs + "");
        expireTimeText.setText(getActivity().getResources().getString(R.string.Expires_at) + ": " + endTime);

        durationMillis = Long.parseLong(scheduleMillis + "");
        int minutess = (int) (scheduleMillis / (1000 * 60)) % 60;
        int hours = (int) (scheduleMillis / (1000 * 60 * 60)) % 24;

        if (String.valueOf(minutess).length() == 1) {
            progressText.setText(getActivity().getResources().getString(R.string.Time) + "\n 0" + hours + ":" + "0" + minutess + ":00");
        } else if (hours == 0) {
            progressText.setText(getActivity().getResources().getString(R.string.Time) + "\n 00:" + minutess + ":00");
        } else {
            progressText.setText(getActivity().getResources().getString(R.string.Time) + "\n 0" + hours + ":" + minutess + ":00");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = (ActionListener) getActivity();
        // Needed so that onOptionsItemSelected receives the home item.
        setHasOptionsMenu(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:

                // The home press counts as handled only when the request goes through; false
                // leaves the event unconsumed.
                return submitTrackingRequest();

            default:
                break;
        }
        // Every other item is also reported as handled.
        return true;
    }

    /**
     * Returns false when the start and end strings are the same, which in practice means a zero
     * duration, and also when any exception is thrown; otherwise it opens screen 32 and returns
     * true.
     */
    public Boolean submitTrackingRequest() {

        Boolean success = true;
        try {

            long now = System.currentTimeMillis();
            // The start is pushed 10 ms ahead of the instant used for the end.
            Date nowInMS = new Date(now + 10);
            Date plusMs = new Date(now + durationMillis);

            location = AppState.lastLocation;

            startTimeText = formatDateTime(nowInMS + "");
            endTime = formatDateTime(plusMs + "");

            // Both strings have minute precision, so with a zero duration they normally match and
            // no screen is opened.
            if (startTimeText.equalsIgnoreCase(endTime)) {
                Toast.makeText(getActivity(), "Please Select time ", Toast.LENGTH_SHORT).show();
                return false;
            }

            Bundle args = new Bundle();
            args.putString("StartTime", startTimeText + "");
            args.putString("EndTime", endTime);
            args.putString("Hours", hours + "");
            args.putString("Min", minutes + "");
            args.putString("ResultFor", "TrackMeFragment");
            args.putString("TrackingService", trackingService + "");

            callback.openScreen(32, args);


        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Parses the Date.toString() form, pattern EEE MMM dd HH:mm:ss Z yyyy, and rewrites it as
     * dd-MMM-yyyy h:mm a. On a ParseException it logs and returns null.
     */
    public String formatDateTime(String time) {

        String inputPattern = "EEE MMM dd HH:mm:ss Z yyyy";
        String outputPattern = "dd-MMM-yyyy h:mm a";
        // Date.toString() always prints English names, so the input is parsed in an English locale
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);
        // Output uses the device's default locale, so month names and AM/PM markers follow it.
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;
        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Same parse as formatDateTime, but keeps only the h:mm a clock time; it returns null if
     * parsing fails.
     */
    public String formatTime(String time) {

        String inputPattern = "EEE MMM dd HH:mm:ss Z yyyy";
        String outputPattern = "h:mm a";
        // Date.toString() always prints English names, so the input is parsed in an English locale
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back icon shares the Start button's path, but only the Start, Stop and Invite
            // buttons get this listener in onCreateView.
            case R.id.uBackIcon:
            case R.id.uStart:
                submitTrackingRequest();
                break;

        }
    }
}
