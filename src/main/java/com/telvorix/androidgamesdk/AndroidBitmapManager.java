package com.telvorix.androidgamesdk;

import android.graphics.Bitmap;

/**
 * Supplies the bitmaps that artists and game objects draw, by id. A game subclasses it with its
 * own bitmaps; the screen size it is given is kept for the subclass to size them by.
 */
public abstract class AndroidBitmapManager {

    protected int screenWidth;
    protected int screenHeight;

    public abstract Bitmap getBitmap(int id);

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }
}
