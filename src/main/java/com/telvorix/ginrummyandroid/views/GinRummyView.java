package com.telvorix.ginrummyandroid.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.telvorix.androidgamesdk.AndroidBitmapManager;
import com.telvorix.androidgamesdk.GameLayout;
import com.telvorix.androidgamesdk.views.AndroidGameView;
import com.telvorix.ginrummyandroid.GinRummyBitmapManager;

/**
 * The drawing canvas we use to draw the game.
 */
public class GinRummyView extends AndroidGameView {

    @SuppressWarnings("JavaDoc")
    public GinRummyView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /** Create a GameLayout for the current set of bitmaps.
     * This loads a bitmap - so you should cache the results.
     * @param width
     * @param height
     * @return  The new layout for the given sizes. */
    @Override
    public GameLayout createLayout(int width, int height) {
        GameLayout l = new GameLayout();
        l.screenHeight = height;
        l.screenWidth = width;

        // This writes the screen size into the shared singleton that every other user reads.
        AndroidBitmapManager bmpm = GinRummyBitmapManager.getInstance();
        bmpm.setScreenHeight(height);
        bmpm.setScreenWidth(width);
        // the card size is measured from bitmap 54
        Bitmap b = bmpm.getBitmap(54);
        l.cardHeight = b.getHeight();
        l.cardWidth = b.getWidth();
        return l;
    }


}
