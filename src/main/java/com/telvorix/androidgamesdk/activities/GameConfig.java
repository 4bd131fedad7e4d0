package com.telvorix.androidgamesdk.activities;

/**
 * The app's settings that the screens ask for.
 */
public interface GameConfig {
    boolean isAdsEnabled();

    /**
     * The store address that the package name is appended to.
     */
    String getStoreUrl();
}
