/*
 * Stand-in for MoPub's SdkConfiguration (the MoPub SDK can't be had here): holds the ad unit id
 * the SDK is initialized with.
 */
package com.mopub.common;

public class SdkConfiguration {

    private final String adUnitId;

    private SdkConfiguration(final String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static class Builder {

        private final String adUnitId;

        public Builder(final String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(adUnitId);
        }
    }
}
