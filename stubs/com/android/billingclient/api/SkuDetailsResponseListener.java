/*
 * Stand-in for Play Billing 1.x's SkuDetailsResponseListener (Play Billing can't be had here).
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
