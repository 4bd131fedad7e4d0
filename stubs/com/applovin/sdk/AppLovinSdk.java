/*
 * Stand-in for the AppLovin SDK's entry point, com.applovin.sdk.AppLovinSdk (the AppLovin SDK
 * can't be had here): it remembers that it was initialized.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

    private static boolean initialized;

    public static void initializeSdk(final Context context) {
        initialized = true;
    }

    /**
     * The stand-in's record, for tests.
     */
    public static boolean isInitialized() {
        return initialized;
    }
}
