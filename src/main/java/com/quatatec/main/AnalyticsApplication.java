package com.quatatec.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds one app-wide analytics tracker in static fields.
 */
public class AnalyticsApplication extends Application {

    /**
     * Access to the global Tracker, used to log screen views.
     */
    private static Tracker tracker;
    private static GoogleAnalytics analytics;

    public static GoogleAnalytics getAnalytics() {
        return analytics;
    }

    /**
     * Access to the global {@link Tracker} that will be used to log various
     * app interactions.
     *
     * @param context The passed Context is used to get your app's {@link GoogleAnalytics}
     * @return A Tracker configured for your app.
     */
    public static Tracker getTracker(Context context) {
        // The tracker is created on first use and reused afterwards. getAnalytics returns null
        // until this has run once.
        if (tracker == null) {
            analytics = GoogleAnalytics.getInstance(context);
            tracker = analytics.newTracker("UA-XXXXXXXX-X");
            tracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);

        }
        return tracker;
    }

    public static void sendScreenView(Context context, String screenName) {
        // Analytics failures are logged and swallowed, so a screen or event report never crashes
        // the calling activity.
        try {
            getTracker(context).setScreenName(screenName);
            getTracker(context).send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception error) {

            error.printStackTrace();
        }

    }

    public static void sendEvent(Context context, String category, String action) {

        try {
            getTracker(context).send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .build());
        } catch (Exception error) {
            error.printStackTrace();
        }

    }

    /**
     * Reports an activity start, with the store the app was installed from as its installer id.
     * MainActivity reports the stop in onDestroy.
     */
    public static void reportActivityStart(Activity activity, String store) {
        getTracker(activity).setAppInstallerId(store);
        analytics.reportActivityStart(activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Builds the tracker at app start so that later reports reuse it.
        getTracker(this);
    }

}
