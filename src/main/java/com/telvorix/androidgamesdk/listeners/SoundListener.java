package com.telvorix.androidgamesdk.listeners;

/**
 * Told whether the game wants its music played.
 */
public interface SoundListener {
    void onSoundChange(boolean playMusic);
}
