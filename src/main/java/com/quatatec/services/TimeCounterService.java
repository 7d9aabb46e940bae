/*
 * Runs the countdown of a timed location-sharing session and ends the session when it runs out.
 * onStartCommand reads the stored schedule and credentials, asks for activity-recognition updates
 * every 40 seconds, and, when TrackingTimeStatus is "true" and ScheduleTime holds milliseconds,
 * starts a one-second CountDownTimer. Each tick broadcasts the remaining time, saves it back to
 * ScheduleTime, formats it into AppState.lastTime and refreshes the notification through
 * NotificationHelper. At one second left, clearSession wipes the session keys, resets local
 * database rows and posts a cancel request in a FetchTask; the service then stops itself and
 * removes its notification.
 */
package com.quatatec.services;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

import com.quatatec.model.EmailSelectionRequest;
import com.quatatec.model.NotifyContact;
import com.quatatec.database.TrackLocationContactDao;
import com.quatatec.database.TrackLocationDao;
import com.quatatec.fragments.NavFragmentDrawer;
import com.quatatec.utils.AppConstants;
import com.quatatec.utils.AppHelper;
import com.quatatec.utils.AppState;
import com.quatatec.utils.ApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;

import java.util.concurrent.TimeUnit;

public class TimeCounterService extends Service {

    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String trackingStatus;
    Context appContext;
    String scheduleTime;
    String accessToken = "", tokenType = "", urlParameters = "", sharingId;
    Intent broadcastIntent = new Intent("com.quatatec.utils");
    CountDownTimer timer = null;

    ActivityRecognitionClient activityRecognitionClient;
    PendingIntent pendingIntent=null;
    com.quatatec.services.NotificationHelper notificationHelper;


    /**
     * Registering and removing both use this method. The same target service, the same request
     * code and FLAG_UPDATE_CURRENT yield a PendingIntent equal to the registered one, which is
     * what lets removeActivityUpdates match it.
     */
    private PendingIntent createPendingIntent() {

        Intent intent = new Intent(this, DetectedActivitiesIntentService.class);
        pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Stops the activity-recognition updates started in onStartCommand, creating the client first
     * when there is none; errors are only printed.
     */
    public void updateLocation(){
        try {
            if (activityRecognitionClient != null) {
                activityRecognitionClient.removeActivityUpdates(createPendingIntent());
            } else {
                activityRecognitionClient = ActivityRecognition.getClient(this);

                activityRecognitionClient.removeActivityUpdates(createPendingIntent());
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext=getApplicationContext();
        prefs = getApplicationContext().getSharedPreferences("pref", MODE_PRIVATE);
    }


    @Override
    public void onDestroy() {

        // Cancelling the timer stops further ticks, so no ScheduleTime is written once the service
        // is gone.
        try {
            if (timer != null)
                timer.cancel();
        }catch (Exception ex){
            ex.printStackTrace();
        }

        updateLocation();
        super.onDestroy();
    }


    /**
     * Formats the remaining milliseconds as HH:MM:SS into AppState.lastTime, padding each part to
     * two digits. For 3723000 ms, 3723 s gives seconds 3, minutes 62 % 60 = 2 and hours 1, so the
     * result is "01:02:03". 125000 ms gives "00:02:05", and 25 hours wraps to "01".
     */
    public void updateTimerDisplay(long millisUntilFinished) {

        int seconds = (int) (millisUntilFinished / 1000) % 60;
        int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
        int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);
        String timerHr = "";
        String timerMin = "";
        String timerSec = "";
        timerHr += hours;
        timerMin += minutes;
        timerSec += seconds;
        if (hours < 10) {
            timerHr = "0" + hours;
        }
        if (minutes < 10) {
            timerMin = "0" + minutes;
        }
        if (seconds < 10) {
            timerSec = "0" + seconds;
        }
        if (hours == 0) {
            AppState.lastTime = "00:" + timerMin + ":" + timerSec;

        } else {
            AppState.lastTime = timerHr + ":" + timerMin + ":" + timerSec;

        }

    }

    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps one helper for the service's lifetime, so its first call builds the notification and
     * later calls only update the text.
     */
    public void restartNotification(){
        if (notificationHelper ==null)
            notificationHelper =new NotificationHelper();
        notificationHelper.showNotification(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // sharingId and the token fields are copied into fields here because clearSession removes
        // Sharingid from preferences before it builds the cancel request.
        scheduleTime = prefs.getString("ScheduleTime", "");
        sharingId = prefs.getString("Sharingid", "");
        accessToken = prefs.getString("access_token", "");
        tokenType = prefs.getString("token_type", "");
        activityRecognitionClient = ActivityRecognition.getClient(this);
        // 1000 * 40 gives a 40000 ms detection interval, and results go to
        // DetectedActivitiesIntentService.
        activityRecognitionClient.requestActivityUpdates(1000 * 40, createPendingIntent());
        trackingStatus = prefs.getString("TrackingTimeStatus", "false");
        if (trackingStatus.equalsIgnoreCase("true")) {

            if (!scheduleTime.equalsIgnoreCase("")) {
                // ScheduleTime holds the remaining milliseconds as a decimal string and must fit
                // in an int for parseInt. A restart of the service resumes from the last saved
                // tick.
                timer = new CountDownTimer(Integer.parseInt(scheduleTime), 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // One broadcastIntent is reused, so each tick overwrites its extras before
                        // it is sent.
                        broadcastIntent.putExtra("countdown", millisUntilFinished);
                        broadcastIntent.putExtra("counterType", "Sender");

                        try {
                            // toSeconds truncates, so any tick with 1000–1999 ms left triggers the
                            // end of the session. onFinish ends it the same way when no such tick
                            // came; the last tick is broadcast and the cleared session gets no new
                            // ScheduleTime or notification.
                            if (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) == 1) {
                                clearSession();
                                updateLocation();
                                if (isServiceRunning(TimeCounterService.class)) {
                                    stopService(new Intent(TimeCounterService.this, TimeCounterService.class));
                                }
                                if (NotificationHelper.notificationManager!=null)
                                    NotificationHelper.notificationManager.cancel(1);
                                sendBroadcast(broadcastIntent);
                                return;
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        sendBroadcast(broadcastIntent);
                        editor = prefs.edit();
                        // Saving on every tick lets a START_STICKY restart pick up close to where
                        // the countdown stopped.
                        editor.putString("ScheduleTime", "" + millisUntilFinished);
                        editor.apply();
                        updateTimerDisplay(millisUntilFinished);
                        restartNotification();
                    }

                    @Override
                    public void onFinish() {
                        Log.i("BroadcastService", "Timer finished");
                        // Less than two seconds at the start, or a tick skipped while the device
                        // slept: the session still running ends as on the one-second tick.
                        if (prefs.getString("TrackingTimeStatus", "false").equalsIgnoreCase("true"))
                            onTick(1000);
                    }
                };
                timer.start();
            }
        } else {
            AppState.lastTime = "No Time";
            // Without an active timed session the notification is still shown, with "No Time" as
            // its duration.
            restartNotification();
        }
        return START_STICKY;
    }


    /**
     * Removes every session key, so TrackingTimeStatus reads "false" afterwards and a later start
     * builds no timer. It then updates the local rows and asks the server to cancel the sharing,
     * using the id kept in the field.
     */
    public void clearSession() {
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
        editor.apply();
        AppState.lastTime = "No Time";
        sendSessionUpdates();
        NavFragmentDrawer.appVersion = AppHelper.getAppVersionName(this);
        String url = AppConstants.shareLocationUrl + "Cancel";
        urlParameters = "{'Sharingid':'" + sharingId + "'}";
        new FetchTask().execute(new String[]{url});
    }

    /**
     * Marks this sharing's location row with extra "0" and its SelectedEmails contacts with status
     * "0". Because of sharingId + "", a null id becomes the text "null".
     */
    public void sendSessionUpdates() {
        TrackLocationDao dao = new TrackLocationDao(this);
        NotifyContact trackLocation = new NotifyContact();
        trackLocation.setExtra("0");
        trackLocation.setNotifyLocationId(sharingId + "");
        dao.updateTrackLocationStatus(trackLocation);
        TrackLocationContactDao contactDao = new TrackLocationContactDao(this);
        EmailSelectionRequest emailSelectionRequest = new EmailSelectionRequest();
        emailSelectionRequest.setStatus("0");
        emailSelectionRequest.setNotifyLocationId(sharingId + "");
        emailSelectionRequest.setGroupType("SelectedEmails");
        contactDao.updateContactStatus(emailSelectionRequest);
    }


    /**
     * Posts one request off the main thread. execute receives a String[] as its whole varargs
     * array, so the cast of params to String[] in doInBackground holds and params[0] is the URL.
     */
    public class FetchTask extends AsyncTask {

        /**
         * Sends the authorization value (tokenType, a space, then accessToken) with the URL and
         * body through ApiClient. Any exception is logged and yields null.
         */
        protected String fetchResponse(String... params) {
            String response = null;
            try {
                ApiClient apiClient = new ApiClient();
                Bundle bundle = new Bundle();
                bundle.putString("Authorization", tokenType + " " + accessToken);
                bundle.putString("Url", "" + params[0]);
                bundle.putString("UrlParameters", "" + urlParameters);
                response = apiClient.postJsonBundleWithAuth(bundle);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return response;
        }

        protected void onResult(String response) {

            super.onPostExecute(response);
        }

        @Override
        protected Object doInBackground(Object... params) {

            return fetchResponse((String[]) params);

        }

        @Override
        protected void onPostExecute(Object response) {
            onResult((String) response);
        }
    }

}
