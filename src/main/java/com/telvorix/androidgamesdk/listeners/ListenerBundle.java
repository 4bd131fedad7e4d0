package com.telvorix.androidgamesdk.listeners;

import com.telvorix.androidgamesdk.UserInterface;

/**
 * The listeners a screen hands to AndroidGame.addListeners; null ones are skipped.
 */
public class ListenerBundle {
    public ViewUpdateListener viewListener;
    public MessageListener messageListener;
    public SettingsChangeListener configListener;
    public SoundListener soundListener;
    public ViewUpdateListener viewUpdateListener;
    public UserInterface userInterface;
}
