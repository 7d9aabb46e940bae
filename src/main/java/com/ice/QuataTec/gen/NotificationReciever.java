/*
 * Turns the alarm broadcast scheduled by FirebaseMessagingService into a status-bar notification.
 * onReceive passes the intent's extras to showNotification. That method tags them with "type" =
 * "pushNotification" and attaches them to an intent for MainActivity. It then posts a notification
 * whose text is NODE_MSG and whose tap opens that activity.
 */
package com.ice.QuataTec.gen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.quatatec.main.MainActivity;
import com.quatatec.utils.AppHelper;

public class NotificationReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		showNotification(context, bundle);
	}

	/**
	 * Builds a notification that opens {@link MainActivity} with the given extras and shows it.
	 *
	 * @param context - {@link Context}
	 * @param extras  - notification data, "NODE_MSG" holds the text shown
	 */
	@SuppressWarnings("deprecation")
	private static void showNotification(Context context, Bundle extras) {
			NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			String appName = context.getString(R.string.app_name);
			String msg = extras.getString("NODE_MSG");
			Intent mainIntent = new Intent(context, MainActivity.class);
			// This is added to the shared bundle before it is copied into mainIntent, so MainActivity
			// receives it.
			extras.putString("type", "pushNotification");
			AppHelper.logError("type", "pushNotification");
			mainIntent.putExtras(extras);
			// With CLEAR_TOP and SINGLE_TOP, an existing MainActivity is brought forward and given
			// the new intent, rather than a second instance being stacked.
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras with the latest message's.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder;

			// From Android O a channel is required. Creating it again with the same id on each
			// call does not reset settings the user changed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String CHANNEL_ID = "NotificationReciever_Id";
				CharSequence name = "NotificationReciever";
				int importance = NotificationManager.IMPORTANCE_DEFAULT;
				NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
				mNotificationManager.createNotificationChannel(mChannel);
				mBuilder = new NotificationCompat.Builder(context,mChannel.getId());
			}else {
				mBuilder = new NotificationCompat.Builder(
						context);


			}
			mBuilder.setContentTitle(appName).setContentText(msg).setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND).setContentIntent(contentIntent).setPriority(NotificationCompat.PRIORITY_HIGH);


			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mBuilder.setColor(AppHelper.getColorCompat(context, R.color.colorPrimary)).setSmallIcon(R.drawable.ic_launcher);
			} else {
				mBuilder.setSmallIcon(R.drawable.ic_launcher);
			}
			Notification notification = mBuilder.build();

			// The fixed id 0 makes each new notification replace the previous one instead of
			// stacking.
			mNotificationManager.notify(0, notification);
		}
	}
