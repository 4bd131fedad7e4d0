/*
 * Stand-in for Play Billing 1.x's PurchasesUpdatedListener (Play Billing can't be had here).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
