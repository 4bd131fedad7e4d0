package com.telvorix.androidgamesdk.listeners;

/**
 * Told when a part of the screen outside the game view must change, such as the status text.
 */
public interface ViewUpdateListener {
    void notifyViewUpdate(int code, String extras);
}
