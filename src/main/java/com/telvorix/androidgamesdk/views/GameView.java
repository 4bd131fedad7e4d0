/*
 * The contract a game uses to request region redraws, get a layout built for a given size, and
 * check whether drawing can happen.
 */
package com.telvorix.androidgamesdk.views;

import com.telvorix.androidgamesdk.AndroidGame;
import com.telvorix.androidgamesdk.GameLayout;

public interface GameView {
    void setAndroidGame(AndroidGame androidGame);

    void invalidateRegion(int left, int top, int right, int bottom);

    GameLayout createLayout(int width, int height);

    boolean isReady();
}
