/*
 * Stand-in for Google Mobile Ads' MobileAds (the Google Mobile Ads SDK can't be had here): it
 * remembers that it was initialized and with which app id.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static String applicationId;

    public static void initialize(final Context context, final String appId) {
        applicationId = appId;
    }

    /**
     * The stand-in's record, for tests.
     */
    public static boolean isInitialized() {
        return applicationId != null;
    }
}
