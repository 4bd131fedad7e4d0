package com.telvorix.androidgamesdk.service;

import com.telvorix.androidgamesdk.AndroidGame;

/**
 * Told when the game service has its game, and when that game pauses and resumes.
 */
public interface GameLoadedListener {
    void onGameLoaded(AndroidGame game);

    void onGamePaused();

    void onGameResumed();
}
