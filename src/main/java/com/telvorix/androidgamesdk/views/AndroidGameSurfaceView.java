/*
 * A surface-backed game view that draws on the calling thread. It locks the dirty part of the
 * surface, lets a started game draw into it, and posts the result. It registers itself for holder
 * callbacks and tracks readiness from them. A size change and setAndroidGame each give the game a
 * layout from createLayout, so the game gets one whichever happens first. Touch events go to the
 * game.
 */
package com.telvorix.androidgamesdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telvorix.androidgamesdk.AndroidGame;

public abstract class AndroidGameSurfaceView extends SurfaceView implements GameView, SurfaceHolder.Callback {
    /* fields */
    protected AndroidGame androidGame;
    private boolean ready;
    /**
     * Created once and reused for every draw, so no new Rect is made per call.
     */
    private Rect dirtyRect;

    private Rect getDirtyRect() {
        if (dirtyRect == null)
            dirtyRect = new Rect();
        return dirtyRect;
    }

    @Override
    public void invalidateRegion(int left, int top, int right, int bottom) {
        SurfaceHolder surface = getHolder();
        // Nothing is drawn while the surface is not valid, for example before it is created or
        // after it is destroyed.
        if (surface.getSurface().isValid()) {
            Rect dirty = getDirtyRect();
            dirty.set(left, top, right, bottom);
            // lockCanvas may widen dirty to the area that actually has to be redrawn.
            Canvas canvas = surface.lockCanvas(dirty);
            if (androidGame != null && androidGame.isStarted())
                androidGame.draw(canvas);
            // Always posted after a lock, so the lock is released whether or not the game drew.
            surface.unlockCanvasAndPost(canvas);
        }
    }

    public final AndroidGame getAndroidGame() {
        return androidGame;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d("Diagnostics", "onSizeChanged " + w + "X" + h);
        if (androidGame != null)
            androidGame.setLayout(createLayout(w, h));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (androidGame != null)
            return androidGame.addTouchEvent(event);
        return false;
    }

    @Override
    public final void setAndroidGame(AndroidGame androidGame) {
        this.androidGame = androidGame;
        // getWidth is 0 before the first layout pass; in that case onSizeChanged supplies the
        // layout later.
        if (androidGame != null && getWidth() > 0)
            androidGame.setLayout(createLayout(getWidth(), getHeight()));
    }

    public void setFormat(int format) {
        SurfaceHolder surfaceHolder = this.getHolder();
        synchronized (surfaceHolder) {
            surfaceHolder.setFormat(format);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Ready only while the changed surface is still valid.
        ready = holder.getSurface().isValid();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        ready = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        ready = false;
    }

    /**
     * Registering itself here lets the three surface callbacks keep ready in step with the
     * surface.
     */
    protected AndroidGameSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }
}
