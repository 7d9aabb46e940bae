package com.quatatec.utils;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Runs while the lock-screen info is on (LockScreenShow "True"): it listens for the screen turning
 * off and on, which only a receiver registered at run time can hear.
 */
public class LockScreenService extends Service {
	private lockScreenReeiver receiver;

	@Override
	public void onCreate() {
		super.onCreate();
		receiver = new lockScreenReeiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(receiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
