package com.telvorix.androidgamesdk.activities;

/**
 * Holds the GameConfig that GameApp creates, for code that has no application at hand.
 */
public class ConfigHolder {

    private static GameConfig config;

    public static GameConfig getConfig() {
        return config;
    }

    public static void setConfig(GameConfig config) {
        ConfigHolder.config = config;
    }
}
