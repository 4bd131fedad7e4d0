/*
 * Wraps Firebase Analytics in a process-wide singleton: initialize builds the instance, and
 * getInstance returns null until it has been called. Events reach Firebase only if reporting was
 * enabled when initialize ran.
 */
package com.telvorix.ginrummyandroid.activities;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class TrackingReporter {

    private FirebaseAnalytics analytics;
    private static TrackingReporter instance;

    private TrackingReporter(Context context) {
        // When GameSettings.isErrorReportingEnabled returns false, analytics stays null and every
        // event is dropped.
        if (GameSettings.isErrorReportingEnabled(context)) {
            analytics = FirebaseAnalytics.getInstance(context);
        }
    }

    /**
     * Each call replaces the instance and reads the reporting setting again.
     */
    public static void initialize(Context context) { instance = new TrackingReporter(context); }

    public static TrackingReporter getInstance() {
        return instance;
    }

    public void logEvent(final String eventName) {
        logEventWithParams(eventName, null, null, 0);
    }

    /**
     * A number of 0 is left out of the bundle. For SELECT_CONTENT, key and value fill the content
     * type and item id; for other events they form one string entry.
     */
    private void logEventWithParams(final String eventName, final String key, final String value, double number) {
        final Bundle bundle = new Bundle();
        if (number != 0) {
            bundle.putDouble("value", number);
        }
        if (key != null) {
            if (eventName.equals(FirebaseAnalytics.Event.SELECT_CONTENT)) {
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, key);
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, value);
            } else {
                bundle.putString(key, value);
            }
        }
        if (analytics != null) {
            analytics.logEvent(eventName, bundle);
        }
    }
}
