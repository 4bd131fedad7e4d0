/*
 * A plain-View version of the game view. It requests a redraw of each dirty region with a margin
 * added, and onDraw lets a started game draw on the canvas the framework supplies. It always
 * reports ready. Its layout comes from createLayout on a size change, or when a game is set after
 * the first layout. Touches invalidate the whole view, then go to the game, or to default View
 * handling when there is no game.
 */
package com.telvorix.androidgamesdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telvorix.androidgamesdk.AndroidGame;

public abstract class AndroidGameView extends View implements GameView {
    /* fields */
    private AndroidGame androidGame;

    public AndroidGameView(Context context) {
        super(context);
    }

    public AndroidGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void invalidateRegion(int left, int top, int right, int bottom) {
        // The margin is a fraction of each side: with 0.1, the region (50,20,150,60) becomes
        // (40,16,160,64). The cast truncates, so a side under 10 pixels gets no margin.
        int yBuffer = (int) ((bottom - top) * getViewBuffer());
        int xBuffer = (int) ((right - left) * getViewBuffer());
        // postInvalidate may be called from any thread; the redraw happens later on the UI thread.
        postInvalidate(left - xBuffer, top - yBuffer, right + xBuffer, bottom + yBuffer);
    }

    protected float getViewBuffer() {
        return 0.1f;
    }

    public AndroidGame getAndroidGame() {
        return androidGame;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (androidGame != null && androidGame.isStarted())
            androidGame.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (androidGame != null)
            androidGame.setLayout(createLayout(w, h));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The whole view is invalidated on every touch, before the game sees the event.
        invalidate();
        if (androidGame != null)
            return androidGame.addTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void setAndroidGame(AndroidGame androidGame) {
        this.androidGame = androidGame;
        if (androidGame != null && getWidth() > 0)
            androidGame.setLayout(createLayout(getWidth(), getHeight()));
    }


}
