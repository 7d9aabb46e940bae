/*
 * Lets the user pick a tracking duration in minutes on a SeekArc and shows it as a clock duration
 * plus the time it would end. Each arc change converts minutes to milliseconds, saves the result
 * as ScheduleTime in the "pref" preferences, refreshes both labels, and reports start, end, hours
 * and minutes to the host through onTrackTimeChanged. submitTime, reached from the home item,
 * combines the current moment with the chosen duration to produce formatted start and end times,
 * and asks the host to display fragment 32 with them. The host is the activity cast to
 * FragmentHost in onCreate, so that activity must implement the interface.
 */
package com.quatatec.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatec.callbacks.FragmentHost;
import com.quatatec.utils.AppUtils;
import com.ice.QuataTec.gen.R;
import com.triggertrap.seekarc.SeekArc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TrackMeTimeFragment extends Fragment implements View.OnClickListener {
    SeekArc seekArc;
    private TextView progressText;
    TextView expireTimeText;
    View rootView;
    /**
     * Default duration in minutes, applied to the arc by updateTimeDisplay when the view is built.
     */
    int progressMinutes = 30;
    SharedPreferences.Editor editor;
    TextView pauseText, cancelText, unPauseText;
    FragmentHost host;
    Location location;
    String sessionStartLabel = "";
    String startTime = "";
    String endTime = "";
    long durationMillis = 0;
    String accessToken = "";
    String tokenType = "";
    String sharingId = "";
    String sessionStatus = "";
    /**
     * Chosen duration in milliseconds; as an int it holds up to about 596 hours (Integer.MAX_VALUE
     * / 3,600,000).
     */
    int totalMillis = 0;
    /**
     * Hours and minutes from the last arc change, copied in by onProgressChanged and sent by
     * submitTime.
     */
    int hours = 0;
    int minutes = 0;
    String trackingService = "";
    String selectedTime;
    /**
     * Static, so every instance shares the SharedPreferences assigned most recently in
     * onCreateView.
     */
    static SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = (FragmentHost) getActivity();
        setHasOptionsMenu(true);
    }

    /**
     * Reads text in Date.toString() form (24-hour, English names) and rewrites it as
     * day-month-year with 12-hour time.
     * Returns null if parsing fails, which makes submitTime's comparison throw and return false.
     */
    public String formatDateTime(String pTime) {
        String crudateFinal = null;
        String inputPattern = "EEE MMM dd HH:mm:ss Z yyyy";
        String outputPattern = "dd-MMM-yyyy h:mm a";
        // The input parser is fixed to US English because Date.toString always writes English day
        // and month names. The output format uses the device's default locale.
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        Date date = null;
        try {
            date = inputFormat.parse(pTime);
            crudateFinal = outputFormat.format(date);

        }  catch (ParseException e) {
            e.printStackTrace();
        }

        return crudateFinal;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.track_me, container, false);
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        preferences = getActivity().getSharedPreferences("pref",
                Context.MODE_PRIVATE);
        host.setTitle(getActivity().getResources().getString(
                R.string.track_me_time));
        expireTimeText = (TextView) rootView.findViewById(R.id.uExpireTimeText);
        seekArc = (SeekArc) rootView.findViewById(R.id.seekArc);
        progressText = (TextView) rootView.findViewById(R.id.seekArcProgress);
        seekArc.setRoundedEdges(true);
        seekArc.setClockwise(true);
        seekArc.setTouchInSide(true);

        pauseText = (TextView) rootView.findViewById(R.id.uPause);
        cancelText = (TextView) rootView.findViewById(R.id.uCancel);
        unPauseText = (TextView) rootView.findViewById(R.id.uUnPause);

        Button uStart = (Button) rootView.findViewById(R.id.uStart);
        Button uStop = (Button) rootView.findViewById(R.id.uStop);
        Button uInvite = (Button) rootView.findViewById(R.id.uInvite);

        accessToken = preferences.getString("access_token", "");
        tokenType = preferences.getString("token_type", "");
        sharingId = preferences.getString("SharingId", "");
        sessionStatus = preferences.getString("SessionStatus", "");

        uInvite.setOnClickListener(this);
        uStart.setOnClickListener(this);
        uStop.setOnClickListener(this);

        seekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void a(final SeekArc seekArc) {
            }

            @Override
            public void b(final SeekArc seekArc) {
            }

            @Override
            public void onProgressChanged(final SeekArc seekArc, int progress,
                    final boolean fromUser) {

                // progress is the selected duration in minutes
                totalMillis = progress * 60 * 1000;
                // commit() writes synchronously on every arc step, so ScheduleTime always holds
                // the latest duration in milliseconds, stored as a string.
                editor = preferences.edit();
                editor.putString("ScheduleTime", "" + totalMillis);
                editor.commit();
                durationMillis = Long.parseLong("" + totalMillis);
                // The milliseconds are split back into minutes and hours. Progress 90 gives
                // 5,400,000 ms, which is 30 minutes and 1 hour and shows as 01:30:00; progress 5
                // takes the single-digit branch and shows 00:05:00. These locals shadow the fields
                // of the same names.
                int minutes = (int) (totalMillis / (1000 * 60) % 60);
                int hours = (int) (totalMillis / (1000 * 60 * 60) % 24);
                if (String.valueOf(minutes).length() == 1) {

                    progressText.setText(getActivity().getResources()
                            .getString(R.string.Time)
                            + "\n 0" + hours + ":0" + minutes + ":00");
                } else {

                    // Two-digit minutes with no hours, such as progress 45, show 00:45:00.
                    if (hours == 0) {
                        progressText.setText(getActivity().getResources()
                                .getString(R.string.Time)
                                + "\n 00:" + minutes + ":00");
                    } else {

                        progressText.setText(getActivity().getResources()
                                .getString(R.string.Time)
                                + "\n 0" + hours + ":" + minutes + ":00");
                    }
                }
                selectedTime = hours + ":" + minutes;
                long mills = new Date().getTime();
                // Expiry is the current time plus the chosen duration, written out by
                // Date.toString and then cut down to h:mm a by formatTime.
                Date date = new Date(mills + durationMillis);
                location = AppUtils.getCurrentLocation(getActivity());

                String expiryTime = "" + date;
                String formattedExpireTime = formatTime(expiryTime);
                expireTimeText.setText(getActivity().getResources().getString(
                        R.string.Expires_at)
                        + ": " + formattedExpireTime);
                // Copies the locals into the fields that submitTime sends.
                TrackMeTimeFragment.this.hours = hours;
                TrackMeTimeFragment.this.minutes = minutes;

                Bundle args = new Bundle();
                // StartTime holds whatever submitTime last stored, which is empty before the first
                // submit; EndTime holds only the clock time, with no date.
                args.putString("StartTime", "" + startTime);
                args.putString("EndTime", "" + formattedExpireTime);
                args.putString("Hours", "" + hours);
                args.putString("Min", "" + minutes);
                args.putString("ResultFor", "TrackMeFragment");
                args.putString("TrackingService", "" + trackingService);
                host.onTrackTimeChanged(args);
            }
        });

        // Arguments are read after the listener is attached. trackingService stays empty when
        // there are no arguments and becomes null when the key is absent.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            trackingService = bundle.getString("TrackingService");
        }

        // Renders the default duration before the view is returned; this relies on seekArc,
        // progressText and expireTimeText being assigned above.
        updateTimeDisplay();
        return rootView;
    }

    /**
     * Puts progressMinutes on the arc and fills both labels the same way onProgressChanged does,
     * so the default 30 gives 1,800,000 ms and shows 00:30:00. It does not save ScheduleTime or
     * notify the host.
     */
    public void updateTimeDisplay() {

        seekArc.setProgress(progressMinutes);
        totalMillis = progressMinutes * 60 * 1000;
        durationMillis = Long.parseLong("" + totalMillis);
        long millis = new Date().getTime();
        Date date = new Date(millis + durationMillis);

        String expiryTime = "" + date;
        String formattedExpireTime = formatTime(expiryTime);
        expireTimeText.setText(getActivity().getResources().getString(
                R.string.Expires_at)
                + ": " + formattedExpireTime);
        durationMillis = Long.parseLong("" + totalMillis);
        int minutes = (int) (totalMillis / (1000 * 60) % 60);
        int hours = (int) (totalMillis / (1000 * 60 * 60) % 24);
        if (String.valueOf(minutes).length() == 1) {
            progressText.setText(getActivity().getResources().getString(
                    R.string.Time)
                    + "\n 0" + hours + ":0" + minutes + ":00");
        } else {

            if (hours == 0) {
                progressText.setText(getActivity().getResources().getString(
                        R.string.Time)
                        + "\n 00:" + minutes + ":00");
            } else {

                progressText.setText(getActivity().getResources().getString(
                        R.string.Time)
                        + "\n 0" + hours + ":" + minutes + ":00");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.uBackIcon:

            submitTime();
            break;
        default:
            break;
        }
    }

    public Boolean submitTime() {

        // Returns false when the start and end texts match or anything throws, and true after
        // asking the host to display the next fragment.
        Boolean isResult = true;
        try {
            long millis = new Date().getTime();
            // Start is 10 ms after now and end is now plus durationMillis. Both are formatted to
            // the minute, so a zero duration almost always gives equal strings and the user is
            // asked to pick a time.
            Date startTimeDate = new Date(millis + 10);
            Date stopTimeDate = new Date(millis + durationMillis);
            location = AppUtils.getCurrentLocation(getActivity());

            startTime = "" + startTimeDate;

            startTime = formatDateTime(startTime);

            endTime = "" + stopTimeDate;

            endTime = formatDateTime(endTime);

            // Compares the dd-MMM-yyyy h:mm a strings, ignoring case.
            if (startTime.equalsIgnoreCase(endTime)) {

                Toast.makeText(getActivity(), "Please Select time ",
                        Toast.LENGTH_SHORT).show();
                isResult = false;
            } else {

                Bundle bundle = new Bundle();
                bundle.putString("StartTime", startTime);
                bundle.putString("EndTime", endTime);
                bundle.putString("Hours", "" + hours);
                bundle.putString("Min", "" + minutes);
                bundle.putString("ResultFor", "TrackMeFragment");
                bundle.putString("TrackingService", "" + trackingService);
                // Asks the host to display fragment 32, passing start, end, hours, minutes and the
                // tracking service.
                host.displayFragment(32, bundle);

            }
        } catch (Exception error) {
            error.printStackTrace();
            isResult = false;
        }
        return isResult;
    }

    /**
     * Parses the same way as formatDateTime but keeps only the clock time, so a Date.toString text
     * at 14:30 becomes 2:30 PM. Returns null if parsing fails.
     */
    public String formatTime(String pTime) {
        String crudateFinal = null;
        String inputPattern = "EEE MMM dd HH:mm:ss Z yyyy";
        String outputPattern = "h:mm a";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        Date date = null;
        try {
            date = inputFormat.parse(pTime);
            crudateFinal = outputFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return crudateFinal;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        // Home returns submitTime's result, so a failed submit returns false; any other item still
        // returns true.
        case android.R.id.home:
            result = submitTime();
            break;
        default:
            break;
        }
        return result;

    }
}
