/*
 * Stand-in for Play Billing 1.x's BillingClientStateListener (Play Billing can't be had here).
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
