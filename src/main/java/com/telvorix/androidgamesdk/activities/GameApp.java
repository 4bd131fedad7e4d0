/*
 * An Application that, at process start, records the package name in a static field and stores the
 * subclass's configuration in a shared holder, which getGameConfig reads back.
 */
package com.telvorix.androidgamesdk.activities;

import android.app.Application;

public abstract class GameApp extends Application {

    protected abstract GameConfig createConfig();

    public static String packageName = null;
    private GameConfig config;

    public final GameConfig getGameConfig() {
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
