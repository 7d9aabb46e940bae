/*
 * Builds each home-screen widget of this provider: a grid filled by WidgetService, an empty view
 * and three click targets. onUpdate creates one pending intent per target and applies them to the
 * views createRemoteViews returns for each widget id, then hands those views to AppWidgetManager.
 */
package com.quatatec.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

import com.quatatec.main.MainActivity;
import com.ice.QuataTec.gen.R;

public class WidgetProviderMain extends AppWidgetProvider {
    Context appContext;
    SharedPreferences prefs;

    public RemoteViews createRemoteViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews mView = null;
        try {
            mView = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            Intent i = new Intent(context, WidgetService.class);
            i.putExtra("appWidgetId", appWidgetId);
            // Writing the intent, widget id extra included, into its data URI makes intents for
            // different widgets compare unequal, so each widget gets its own adapter.
            i.setData(Uri.parse(i.toUri(1)));
            mView.setRemoteAdapter(R.id.uGridViewWidget, i);
            mView.setEmptyView(R.id.uGridViewWidget, R.id.empty_view);

        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
        return mView;
    }

    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // super.onReceive has already dispatched to onUpdate and the other callbacks, so these
        // fields are set only after them.
        appContext = context;
        prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        Intent intent = new Intent(context, MainActivity.class);
        Intent calss = new Intent(context, CallWidgetActivity.class);
        Intent quickCalss = new Intent(context, ContactDetailsFetchWidgetActivity.class);

        // The home text opens MainActivity, grid items start CallWidgetActivity through the
        // template, and the add button opens ContactDetailsFetchWidgetActivity; each has its own
        // request code.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        PendingIntent pendingIntentClass = PendingIntent.getActivity(context, 1, calss, 0);
        PendingIntent pendingSmsClass = PendingIntent.getActivity(context, 2, quickCalss, 0);

        for (int appWidgetId : appWidgetIds) {
            RemoteViews remoteViews = createRemoteViews(context, appWidgetManager, appWidgetId);
            if (remoteViews != null) {
                remoteViews.setPendingIntentTemplate(R.id.uGridViewWidget, pendingIntentClass);
                remoteViews.setOnClickPendingIntent(R.id.uHomeTextView, pendingIntent);
                remoteViews.setOnClickPendingIntent(R.id.uAddContact, pendingSmsClass);
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
