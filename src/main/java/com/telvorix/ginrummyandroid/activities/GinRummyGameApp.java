/*
 * Application base that, after the game SDK's own startup, initialises the bitmap and sound
 * managers with this application.
 */
package com.telvorix.ginrummyandroid.activities;

import com.telvorix.androidgamesdk.activities.GameApp;
import com.telvorix.ginrummyandroid.GinRummyBitmapManager;
import com.telvorix.ginrummyandroid.SoundManager;

public abstract class GinRummyGameApp extends GameApp {

    @Override
    public void onCreate() {
        super.onCreate();
        GinRummyBitmapManager.init(this);
        SoundManager.init(this);
    }
}
