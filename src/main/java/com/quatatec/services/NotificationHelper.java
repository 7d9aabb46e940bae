/*
 * Builds and refreshes the single ongoing notification that shows the tracking countdown, with a
 * pause or resume action, a stop action and a tap that opens the tracking screen. The first
 * showNotification call on an instance goes through createNotification, which reads the session
 * status from the "pref" preferences, sets up the channel, intents and actions, and then posts.
 * Later calls on that instance only rewrite the text from AppState.lastTime through
 * writeNotification. The manager field is static, so other code can cancel notification 1 without
 * holding a helper.
 */
package com.quatatec.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.quatatec.main.TrackLocationMain;
import com.quatatec.utils.AppHelper;
import com.quatatec.utils.AppState;
import com.ice.QuataTec.gen.R;

public class NotificationHelper {

    public static NotificationManager notificationManager;
    NotificationCompat.Builder builder =null;
    SharedPreferences prefs;
    Intent trackIntent, stopIntent,pauseIntent;
    PendingIntent  trackPendingIntent, stopPendingIntent,pausePendingIntent,unpausePendingIntent;
    Boolean isRunning=true;

    /**
     * Rewrites the title and text on the existing builder and posts it again. setOnlyAlertOnce
     * keeps the once-a-second updates from sounding again, and the actions and ongoing flag set in
     * createNotification stay as they were.
     */
    public void writeNotification(NotificationManager notificationManager, NotificationCompat.Builder builder, Context context){
        String time = "Time duration: " + AppState.lastTime;
        builder.setContentTitle("Tracking ON").setContentText(time).setOnlyAlertOnce(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(AppHelper.getColorCompat(context, R.color.colorPrimary)).setSmallIcon(R.drawable.ice_icon);
        } else {
            builder.setSmallIcon(R.drawable.ic_launcher);
        }
        // The fixed id 1 makes each post replace the previous notification, and it is the id
        // TimeCounterService cancels.
        notificationManager.notify(1, builder.build());
    }

    public void showNotification(Context context){
      if ((notificationManager == null)|| (builder == null))
            createNotification(context);
        else
            writeNotification(notificationManager,builder,context);

    }

    public void createNotification(Context context){
        prefs=context.getSharedPreferences("pref",Context.MODE_PRIVATE);
        String value = prefs.getString("SessionStatus", "");
        // An empty or unknown status counts as running. Only Paused, InActive or Stopped, in any
        // letter case, select the resume action and a dismissible notification.
        isRunning = !(value.equalsIgnoreCase("Paused")|| value.equalsIgnoreCase("InActive")|| value.equalsIgnoreCase("Stopped"));
        notificationManager =(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("TrackingNotificationReciever_Id", "TrackingNotificationReciever", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        builder = new NotificationCompat.Builder(context, channel.getId());
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        // The three broadcasts differ only in their extra, which Intent matching ignores, so each
        // needs its own request code (0, 3, 4). With a shared code, FLAG_UPDATE_CURRENT would give
        // every action the last extra written.
        stopIntent= new Intent(context,NotificationActionReciever.class);
        stopIntent.putExtra("TrackingActionType","Stop");
        stopPendingIntent = PendingIntent.getBroadcast(context,0,stopIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        trackIntent = new Intent(context, TrackLocationMain.class);
        trackPendingIntent = PendingIntent.getActivity(context,2,trackIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        pauseIntent= new Intent(context,NotificationActionReciever.class);
        pauseIntent.putExtra("TrackingActionType","Paused");
        pausePendingIntent = PendingIntent.getBroadcast(context,3,pauseIntent,PendingIntent.FLAG_UPDATE_CURRENT);


        Intent unpauseIntent= new Intent(context,NotificationActionReciever.class);
        unpauseIntent.putExtra("TrackingActionType","UnPaused");
        unpausePendingIntent = PendingIntent.getBroadcast(context,4,unpauseIntent,PendingIntent.FLAG_UPDATE_CURRENT);


        builder.addAction((isRunning?R.drawable.pause_notification:R.drawable.play_notification),
                (isRunning?context.getString(R.string.pause):context.getString(R.string.unPause)),(isRunning?pausePendingIntent:unpausePendingIntent))
                .addAction(R.drawable.stop_notification, context.getResources().getString(R.string.turnOFF), stopPendingIntent).setContentIntent(trackPendingIntent);

        if (!isRunning)
          builder.setOngoing(false).setAutoCancel(true);
        else
          builder.setOngoing(true).setAutoCancel(false);

        writeNotification(notificationManager,builder,context);

    }


}
