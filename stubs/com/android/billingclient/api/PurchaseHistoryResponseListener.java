/*
 * Stand-in for Play Billing 1.x's PurchaseHistoryResponseListener (Play Billing can't be had here).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {

    void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList);
}
