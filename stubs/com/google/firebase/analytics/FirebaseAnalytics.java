/*
 * Stand-in for Firebase Analytics, com.google.firebase.analytics.FirebaseAnalytics (Firebase can't
 * be had here). One instance per application, as the SDK keeps; each logged event is recorded in
 * order with its parameters instead of being sent.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    public static class Param {
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_ID = "item_id";
    }

    private static FirebaseAnalytics instance;

    private final Context context;
    private final List<Pair<String, Bundle>> loggedEvents = new ArrayList<>();

    private FirebaseAnalytics(final Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAnalytics getInstance(final Context context) {
        final Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new FirebaseAnalytics(application);
        }
        return instance;
    }

    public void logEvent(final String name, final Bundle params) {
        loggedEvents.add(Pair.create(name, params));
    }

    /**
     * The stand-in's record (event name, parameters), for tests.
     */
    public List<Pair<String, Bundle>> getLoggedEvents() {
        return Collections.unmodifiableList(loggedEvents);
    }
}
