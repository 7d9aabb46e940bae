// Stand-in for the Play Billing Library (com.android.billingclient.api, not served): a store service.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
