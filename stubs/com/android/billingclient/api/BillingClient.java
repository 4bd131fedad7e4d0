/*
 * Stand-in for the Play Billing client library 1.x, com.android.billingclient.api.BillingClient
 * (Play Billing can't be had here). It answers unpaid: it connects, knows no products, sells
 * nothing and holds no purchases. Only a test's own call to addPurchase records one, which the
 * purchase history then reports. Answers are posted to the main thread as the library does.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public interface SkuType {
        String INAPP = "inapp";
    }

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
    }

    private static final List<Purchase> purchases = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient() {
    }

    public static Builder newBuilder(final Context context) {
        return new Builder();
    }

    /**
     * Test hook: records a purchase, the only way one comes to exist here.
     */
    public static synchronized void addPurchase(final Purchase purchase) {
        purchases.add(purchase);
    }

    /**
     * Test hook: forgets the purchases tests recorded.
     */
    public static synchronized void clearPurchases() {
        purchases.clear();
    }

    public void startConnection(final BillingClientStateListener listener) {
        handler.post(() -> listener.onBillingSetupFinished(BillingResponse.OK));
    }

    public void endConnection() {
        handler.removeCallbacksAndMessages(null);
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params,
                                     final SkuDetailsResponseListener listener) {
        handler.post(() -> listener.onSkuDetailsResponse(BillingResponse.OK,
                new ArrayList<SkuDetails>()));
    }

    public void queryPurchaseHistoryAsync(final String skuType,
                                          final PurchaseHistoryResponseListener listener) {
        final List<Purchase> owned;
        synchronized (BillingClient.class) {
            owned = new ArrayList<>(purchases);
        }
        handler.post(() -> listener.onPurchaseHistoryResponse(BillingResponse.OK, owned));
    }

    /**
     * No product is on sale here.
     */
    public int launchBillingFlow(final Activity activity, final BillingFlowParams params) {
        return BillingResponse.ITEM_UNAVAILABLE;
    }

    public static class Builder {

        /**
         * No purchase flow completes here, so the listener is never called.
         */
        public Builder setListener(final PurchasesUpdatedListener listener) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }
}
