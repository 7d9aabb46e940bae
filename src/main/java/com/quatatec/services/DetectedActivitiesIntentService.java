package com.quatatec.services;

import android.Manifest;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.quatatec.utils.AppConstants;
import com.quatatec.utils.AppHelper;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * IntentService for handling incoming activity recognition results and adjusting
 * the location update interval to the detected activity.
 */
public class DetectedActivitiesIntentService extends IntentService {

    LocationRequest locationRequest = null;

    /**
     * Static so that the PendingIntent built by one service instance is still available when a
     * later instance removes updates on STILL.
     */
    public static PendingIntent locationPendingIntent = null;
    FusedLocationProviderClient locationClient;

    /**
     * This constructor is required, and calls the super IntentService(String)
     * constructor with the name for a worker thread.
     */
    public DetectedActivitiesIntentService() {
        super("name");
    }


    /**
     * Builds a high-accuracy request with the given interval and keeps it in locationRequest,
     * replacing any earlier one.
     */
    public LocationRequest buildLocationRequest(long interval) {
        locationRequest = new LocationRequest()
                .setInterval(interval)
                .setPriority(
                        LocationRequest.PRIORITY_HIGH_ACCURACY);
        return locationRequest;
    }

    public void requestLocationUpdates(LocationRequest request, FusedLocationProviderClient locationClient) {
        Intent intent = new Intent(this, LocationUpdateService.class);
        // A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent on every
        // call. A new request therefore replaces the earlier registration, and
        // removeLocationUpdates matches it.
        locationPendingIntent =
                PendingIntent.getService(this, 3221, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            locationClient.requestLocationUpdates(request, locationPendingIntent);
        } catch (SecurityException securityException) {
            // Catch exception generated if the app does not use ACCESS_FINE_LOCATION permission.
            securityException.printStackTrace();

        }
        if ((ActivityCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(
                        this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {

            return;
        }
        locationClient.requestLocationUpdates(request, locationPendingIntent);
    }

    /**
     * Removes location updates from the fused location client.
     */
    public void removeLocationUpdates(FusedLocationProviderClient locationClient) {
        if (locationClient != null) {
            locationClient.removeLocationUpdates(locationPendingIntent);
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * This method is called when a new activity detection update is available.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Get the list of the probable activities associated with the current state of the
        // device. Each activity is associated with a confidence level, which is an int between
        // 0 and 100.
        if (ActivityRecognitionResult.hasResult(intent)) {
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);

            // Log the getMostProbableActivity
            DetectedActivity detectedActivity = result.getMostProbableActivity();
            detectedActivity.getConfidence();
            final int type = detectedActivity.getType();

            // Nothing to do if the activity has not changed
            if (AppConstants.retryCount == type) {
                return;
            }
            // Stored before the switch, so types that fall to default are also remembered and
            // their repeats are skipped.
            AppConstants.retryCount = type;
            locationClient = LocationServices.getFusedLocationProviderClient(
                    this);
            String mode = null;
            switch (type) {
                case DetectedActivity.IN_VEHICLE:
                    // Faster movement gets a shorter interval: 10 * 1000 = 10000 here, 20000 on a
                    // bicycle, 30000 on foot. The long cast makes the product a long.
                    requestLocationUpdates(buildLocationRequest((long) 10 * 1000), locationClient);
                    AppHelper.logError("Activity", "IN_VEHICLE");
                    mode = "IN_VEHICLE";
                    break;
                case DetectedActivity.ON_BICYCLE:
                    requestLocationUpdates(buildLocationRequest((long) 20 * 1000), locationClient);
                    AppHelper.logError("Activity", "ON_BICYCLE");
                    mode = "ON_BICYCLE";
                    break;
                case DetectedActivity.ON_FOOT:
                    requestLocationUpdates(buildLocationRequest((long) 30 * 1000), locationClient);
                    AppHelper.logError("Activity", "ON_FOOT");
                    mode = "ON_FOOT";
                    break;
                case DetectedActivity.STILL:
                    // Standing still stops updates entirely; they are requested again only when a
                    // moving type is detected.
                    removeLocationUpdates(locationClient);
                    AppHelper.logError("Activity", "STILL");
                    mode = "Still";
                    break;
                // UNKNOWN and TILTING keep whatever location updates are already registered.
                case DetectedActivity.UNKNOWN:
                    AppHelper.logError("Activity", "UNKNOWN");
                    mode = "UNKNOWN";
                    break;
                case DetectedActivity.TILTING:
                    AppHelper.logError("Activity", "TILTING");
                    mode = "TILTING";
                    break;
                // Other types return without a toast.
                default:
                    return;
            }
            Toast.makeText(this, mode, Toast.LENGTH_SHORT).show();
        }
    }

}
