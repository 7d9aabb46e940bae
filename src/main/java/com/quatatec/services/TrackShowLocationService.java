package com.quatatec.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.quatatec.utils.AppHelper;

/**
 * Broadcasts the action "com.ice.QuataTec.TrackShowLocationService" one second after start
 * and then every 30 seconds until the service is destroyed.
 */
public class TrackShowLocationService extends Service {


    SharedPreferences prefs;
    Context appContext;
    Intent locationIntent=null;

    Handler handler=null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext=getApplicationContext();
        prefs = getApplicationContext().getSharedPreferences("pref", MODE_PRIVATE);
    }

    @Override
    public void onDestroy() {

        try{
            if (handler!=null)
                handler.removeCallbacks(locationRunnable);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        Log.i("BroadcastService", "Timer cancelled");
        super.onDestroy();
    }

    public void startUpdates(){
        // The Handler is bound to the looper of the calling thread, which is the main thread for
        // service callbacks. A loop from an earlier start is stopped first, so only one runs.
        if (handler!=null)
            handler.removeCallbacks(locationRunnable);
        handler=new Handler();
        handler.postDelayed(locationRunnable,1000);
    }

    private Runnable locationRunnable=new Runnable() {
        @Override
        public void run() {
            AppHelper.logError("GetUpdatedLocation","GetUpdatedLocation");
            sendBroadcast(locationIntent);
            // The runnable reschedules itself. Only removeCallbacks in onDestroy ends the loop.
            handler.postDelayed(locationRunnable, 30000L);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        locationIntent=new Intent("com.ice.QuataTec.TrackShowLocationService");
        startUpdates();
        return START_STICKY;
    }
}
