/*
 * Builds the game layout for a given screen size. It records the size and hands it to the shared
 * bitmap manager. Card width and height are then read from the bitmap with id 54.
 */
package com.telvorix.ginrummyandroid.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.telvorix.androidgamesdk.AndroidBitmapManager;
import com.telvorix.androidgamesdk.GameLayout;
import com.telvorix.androidgamesdk.views.AndroidGameSurfaceView;
import com.telvorix.ginrummyandroid.GinRummyBitmapManager;

/**
 * The drawing canvas we use to draw the game.
 */
@SuppressWarnings("unused")
public class GinRummySurfaceView extends AndroidGameSurfaceView {

    public GinRummySurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /** Create a new layout.
     *  
     * */
    @Override
    public GameLayout createLayout(int width, int height) {
        GameLayout l = new GameLayout();
        l.screenHeight = height;
        l.screenWidth = width;

        AndroidBitmapManager bmpm = GinRummyBitmapManager.getInstance();
        // The screen size goes to the shared manager before the card bitmap is requested.
        bmpm.setScreenHeight(height);
        bmpm.setScreenWidth(width);
        // the card size is measured from bitmap 54
        Bitmap b = bmpm.getBitmap(54);
        l.cardHeight = b.getHeight();
        l.cardWidth = b.getWidth();
        return l;
    }
}
