package com.quatatec.main;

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
            analytics = GoogleAnalytics.a(context);
            tracker = analytics.a("UA-XXXXXXXX-X");
            tracker.a(true);
            tracker.c(true);
            tracker.b(true);

        }
        return tracker;
    }

    public static void sendScreenView(Context context, String s) {
        // Analytics failures are logged and swallowed, so a screen or event report never crashes
        // the calling activity.
        try {
            getTracker(context).a(s);
            getTracker(context).a(new HitBuilders.d_2().a());
        } catch (Exception error) {

            error.printStackTrace();
        }

    }

    public static void sendEvent(Context context, String category, String action) {

        try {
            getTracker(context).a(new HitBuilders.a_2()
                    .a(category)
                    .b(action)
                    .a());
        } catch (Exception error) {
            error.printStackTrace();
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Builds the tracker at app start so that later reports reuse it.
        getTracker(this);
    }

}
