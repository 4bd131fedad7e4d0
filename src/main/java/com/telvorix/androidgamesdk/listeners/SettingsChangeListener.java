package com.telvorix.androidgamesdk.listeners;

/**
 * A listener for setting changes that a game can register through its ListenerBundle.
 */
public interface SettingsChangeListener {
}
