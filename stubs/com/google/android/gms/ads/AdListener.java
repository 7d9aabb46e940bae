// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no ad service is reachable here.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
