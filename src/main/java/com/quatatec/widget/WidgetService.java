package com.quatatec.widget;

import android.content.Intent;
import android.content.res.Configuration;
import android.widget.RemoteViewsService;

import com.quatatec.utils.AppHelper;

public class WidgetService extends RemoteViewsService {
    /**
     * Refreshes all widgets when the new orientation differs from the current configuration's.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        int mOrientation = getResources().getConfiguration().orientation;
        if (newConfig.orientation != mOrientation) {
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
