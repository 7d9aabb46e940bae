// Stand-in for Google Play services location (com.google.android.gms.location): not usable without the Play services app.
// Hands on to android.location.LocationManager: each fix from the best enabled provider is sent to the
// PendingIntent under KEY_LOCATION_CHANGED, as the fused provider does.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    public static final String KEY_LOCATION_CHANGED = "com.google.android.location.LOCATION";

    private static final Map<PendingIntent, LocationListener> listeners = new HashMap<>();
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
    }

    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(LocationRequest request, final PendingIntent callbackIntent) {
        removeLocationUpdates(callbackIntent);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the interval is used: priority is ignored and one platform provider is chosen, GPS
        // when enabled, else network, not fused sources.
        String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        LocationListener listener = location -> {
            try {
                callbackIntent.send(context, 0, new Intent().putExtra(KEY_LOCATION_CHANGED, location));
            } catch (PendingIntent.CanceledException e) {
                removeLocationUpdates(callbackIntent);
            }
        };
        synchronized (listeners) {
            listeners.put(callbackIntent, listener);
        }
        manager.requestLocationUpdates(provider, request.getInterval(), 0, listener, Looper.getMainLooper());
    }

    /**
     * Like requestLocationUpdates, returns nothing, where the library's methods return a Task.
     */
    public void removeLocationUpdates(PendingIntent callbackIntent) {
        LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(callbackIntent);
        }
        if (listener != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
        }
    }
}
