/*
 * Stand-in for the MoPub SDK's entry point (com.mopub.common.MoPub), which can't be had here.
 * It remembers the initialization and hands out the personal-info manager made by it.
 */
package com.mopub.common;

import android.content.Context;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {

    private static SdkConfiguration sdkConfiguration;
    private static PersonalInfoManager personalInfoManager;

    public static void initializeSdk(final Context context, final SdkConfiguration configuration,
                                     final SdkInitializationListener listener) {
        sdkConfiguration = configuration;
        personalInfoManager = new PersonalInfoManager();
        if (listener != null) {
            listener.onInitializationFinished();
        }
    }

    public static boolean isSdkInitialized() {
        return sdkConfiguration != null;
    }

    /**
     * Null until the SDK is initialized.
     */
    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }
}
