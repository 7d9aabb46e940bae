package com.quatatec.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quatatec.main.LockScreenAppActivity;

/**
 * Registered by LockScreenService: when the screen turns off, the lock screen with the profile's
 * emergency bar is put in front, so it is the first thing seen when the screen comes on.
 */
public class lockScreenReeiver extends BroadcastReceiver {

	/** Whether the screen is on, as the last screen broadcast said. */
	public static boolean screenOn = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			screenOn = false;
			Intent lockScreen = new Intent(context, LockScreenAppActivity.class);
			lockScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(lockScreen);
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			screenOn = true;
		}
	}
}
