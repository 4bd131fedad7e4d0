package com.telvorix.androidgamesdk;

import java.io.Serializable;

/**
 * Turns a touch event into an action for the game to queue, or null for none.
 */
public interface TouchHandler extends Serializable {
    AndroidGameAction handleTouch(AndroidGame game, AndroidTouchEvent event, GameLayout layout);
}
