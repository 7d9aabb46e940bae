package com.quatatec.widget;

import android.content.Intent;
import android.content.res.Configuration;
import android.widget.RemoteViewsService;

import com.quatatec.utils.AppHelper;

public class WidgetService extends RemoteViewsService {
    /**
     * The orientation last seen here; the resources already hold the new configuration when
     * onConfigurationChanged runs.
     */
    int mOrientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Refreshes all widgets when the new orientation differs from the one last seen.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation != mOrientation) {
            mOrientation = newConfig.orientation;
            AppHelper.updateWidgets(getApplicationContext());
        }
    }

    /**
     * Each widget's intent carries its own data URI, so each widget is served by a separate
     * factory.
     */
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        int appWidgetId = intent.getIntExtra("appWidgetId", 0);
        return new WidgetViewFactory(getApplicationContext(), intent);
    }
}
