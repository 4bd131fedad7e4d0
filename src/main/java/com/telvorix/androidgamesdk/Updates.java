package com.telvorix.androidgamesdk;

import android.graphics.RectF;

/**
 * Something that moves on its own each frame.
 */
public interface Updates {
    /**
     * Advances by deltaTime ms and returns the area that changed, or null if nothing did.
     */
    RectF update(long deltaTime, AndroidGameObjectHolder holder);
}
