/*
 * A TouchHandler that returns null for every event, so a touch queues no action.
 */
package com.telvorix.androidgamesdk;

/**
 * Ignores every touch.
 */
public class NullTouchHandler implements TouchHandler {

    @Override
    public AndroidGameAction handleTouch(AndroidGame game, AndroidTouchEvent event,
                                         GameLayout layout) {
        return null;
    }
}
