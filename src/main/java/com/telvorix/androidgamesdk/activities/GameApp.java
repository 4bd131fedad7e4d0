package com.telvorix.androidgamesdk.activities;

import b.p.b_2;

public abstract class GameApp extends b_2 {

    protected abstract GameConfig createConfig();

    public static String packageName = null;
    private GameConfig config;

    /**
     * Reads ConfigHolder, which onCreate fills; the private field is never read here.
     */
    public final GameConfig getConfig() {
        return ConfigHolder.getConfig();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        packageName = this.getPackageName();

        config = createConfig();
        ConfigHolder.setConfig(config);
    }
}
