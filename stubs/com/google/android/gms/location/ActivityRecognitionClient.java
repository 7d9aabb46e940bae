// Stand-in for Google Play services location (com.google.android.gms.location): not usable without the Play services app.
// There is no recognizer here: the client keeps the PendingIntent it is given, so a run can deliver a
// result to it (an intent built with ActivityRecognitionResult.EXTRA_RESULT).
package com.google.android.gms.location;

import android.app.PendingIntent;

public class ActivityRecognitionClient {
    private static PendingIntent registered;
    private static long interval;

    public void requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
        registered = callbackIntent;
        interval = detectionIntervalMillis;
    }

    public void removeActivityUpdates(PendingIntent callbackIntent) {
        if (callbackIntent.equals(registered)) registered = null;
    }

    /** The PendingIntent that activity results now go to, or null (stand-in only). */
    public static PendingIntent getRegisteredIntent() {
        return registered;
    }
}
