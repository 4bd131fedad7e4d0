package com.telvorix.androidgamesdk;

import android.graphics.Canvas;

import java.io.Serializable;

/**
 * Draws a game object or holder.
 */
public interface Artist extends Serializable {
    void draw(Canvas canvas, AndroidBitmapManager bitmapManager);
}
