/*
 * Drives a game frame by frame on its own thread. Each frame sleeps about a millisecond and, once
 * the view is ready, updates the game and asks the view to repaint the game's dirty bounds.
 * setGame and setView must be called before startThread, and both references are dropped when the
 * loop finishes.
 */
package com.telvorix.androidgamesdk;

import android.graphics.RectF;
import android.util.Log;

import com.telvorix.androidgamesdk.views.GameView;

public class AndroidGameThread extends AndroidThread {

    private AndroidGame game;
    private GameView view;

    /**
     * Constructor, names the thread.
     */
    public AndroidGameThread() {
        super();
        this.setName("AndroidGameThread");
    }

    @Override
    protected void onFinish() {
        game = null;
        view = null;
    }

    @Override
    public synchronized void startThread() {

        if (game == null) {
            Log.e("AndroidGameThread", "Game is null, could not start thread.");
            throw new UnsupportedOperationException(
                    "androidGame can not be null!");
        }

        if (view == null) {
            throw new UnsupportedOperationException("gameView can not be null!");
        }
        // Resets the frame clock so the first delta excludes the time before the start.
        game.lastUpdateTime = System.currentTimeMillis();
        super.startThread();
    }

    @Override
    protected void runFrame() {
        try {
            // do nothing for 1 milliseconds..
            Thread.sleep(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (view.isReady()) {
            game.update();
            RectF dirtyBounds = game.getBounds();

            if (!dirtyBounds.isEmpty()) {
                // Rounds outward; for example, left 10.4 and right 20.2 become 10 and 21.
                view.invalidateRegion((int) dirtyBounds.left,
                        (int) dirtyBounds.top,
                        (int) Math.ceil(dirtyBounds.right),
                        (int) Math.ceil(dirtyBounds.bottom));
            }

        }
    }

    public void setGame(AndroidGame game) {
        this.game = game;
    }

    public void setView(GameView view) {
        this.view = view;
    }

}
