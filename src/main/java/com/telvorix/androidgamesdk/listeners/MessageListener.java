package com.telvorix.androidgamesdk.listeners;

import com.telvorix.androidgamesdk.DialogData;

/**
 * Told when the game has a message to show, such as the end of a hand.
 */
public interface MessageListener {
    void notifyMessage(int messageCode, DialogData dialogData);
}
