/*
 * Stand-in for Play Billing 1.x's SkuDetailsParams (Play Billing can't be had here).
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * Keeps the product list and type but has no getters for them, unlike Play Billing's class.
 */
public class SkuDetailsParams {

    private List<String> skusList;
    private String skuType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(final List<String> skusList) {
            params.skusList = skusList;
            return this;
        }

        public Builder setType(final String type) {
            params.skuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
