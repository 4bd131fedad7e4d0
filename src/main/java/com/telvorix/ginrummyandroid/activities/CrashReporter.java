package com.telvorix.ginrummyandroid.activities;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class CrashReporter {

    /**
     * The setting is read at call time, so a later change has no effect until this runs again.
     */
    public static void initCrashlytics(final Context context) {
        final boolean enabled = GameSettings.isErrorReportingEnabled(context);
        // Crashlytics is only started while the "pref_errorreporting" setting is on
        if (enabled) {
            Fabric.with(context, new Crashlytics());
        }
    }
}
