/*
 * Stand-in for Firebase Remote Config, com.google.firebase.remoteconfig.FirebaseRemoteConfig
 * (Firebase can't be had here). Values are the defaults until a fetch activates what the service
 * holds; the service holds nothing unless a test's own call to setServerValues puts values there.
 */
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> defaults = new HashMap<>();
    private final Map<String, Object> activated = new HashMap<>();
    private final Map<String, Object> serverValues = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setDefaults(final Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
    }

    /**
     * Fetches the service's values and activates them at once.
     */
    public synchronized void fetchAndActivate() {
        activated.clear();
        activated.putAll(serverValues);
    }

    public synchronized long getLong(final String key) {
        final Object value = getValue(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public synchronized boolean getBoolean(final String key) {
        return Boolean.TRUE.equals(getValue(key));
    }

    /**
     * Test hook: the values the service holds for the next fetch.
     */
    public synchronized void setServerValues(final Map<String, Object> values) {
        serverValues.clear();
        serverValues.putAll(values);
    }

    private Object getValue(final String key) {
        return activated.containsKey(key) ? activated.get(key) : defaults.get(key);
    }
}
