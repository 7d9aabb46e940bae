// Stand-in for the Play Billing Library (com.android.billingclient.api, not served): a store service.
// The store answers unpaid: every purchase flow ends USER_CANCELED and nothing is owned. Only a test's
// own call to approvePurchasesForTest(true) makes the next flows succeed and their items owned.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_DISCONNECTED = -1;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static boolean approvePurchases;
    private static final List<Purchase> owned = new ArrayList<>();

    /** Test hook: whether the stand-in store approves purchase flows from now on. */
    public static synchronized void approvePurchasesForTest(boolean approve) {
        approvePurchases = approve;
        if (!approve) owned.clear();
    }

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Unlike the Play Billing Library, build() checks nothing: a missing listener or a skipped
         * enablePendingPurchases() does not throw here.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Always succeeds, on the next main-looper turn; the library has to reach the Play Store and
     * can fail.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * skuType is ignored: every owned purchase comes back whatever type is asked for, where the
     * library filters by type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(new BillingResult(ready ? BillingResponseCode.OK
                    : BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<>(owned));
        }
    }

    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        if (!ready) return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        final Purchase purchase;
        synchronized (BillingClient.class) {
            purchase = approvePurchases ? new Purchase(params.sku) : null;
            if (purchase != null) owned.add(purchase);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchase != null) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
                } else {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }
}
