/*
 * A bound service that holds one game and a list of listeners waiting for it. A subclass loads the
 * game and calls attachGame, which notifies the listeners and marks the game loaded; a listener
 * added afterwards is notified at once. When the listener list becomes empty, unloadGame receives
 * the current game. onBind passes the intent's extras to handleExtras and returns a binder that
 * yields this same instance.
 */
package com.telvorix.androidgamesdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.telvorix.androidgamesdk.AndroidGame;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class GameService extends Service {
    public enum GameControl { NEWGAME, RESTART, UNDO, REDO, HINT }

    public class LocalBinder extends Binder {

        public GameService getService() {
            return GameService.this;
        }

    }

    /* fields */
    private final IBinder binder = new LocalBinder();
    private final AtomicBoolean gameLoaded = new AtomicBoolean(false);
    private final ArrayList<GameLoadedListener> listeners = new ArrayList<GameLoadedListener>();
    private AndroidGame game;

    /**
     * Notifies the listeners registered at this moment, then sets the flag so that later
     * addListener calls notify at once.
     */
    protected final void attachGame(AndroidGame game) {
        this.game = game;
        for (GameLoadedListener listener : listeners)
            listener.onGameLoaded(game);
        gameLoaded.set(true);
    }

    protected abstract void unloadGame(AndroidGame game);

    public abstract void sendControl(GameControl control);

    public synchronized void removeListener(GameLoadedListener listener) {
        listeners.remove(listener);
        // Runs whenever the list ends up empty, even if the listener was not in it; game may still
        // be null if nothing was attached.
        if (listeners.size() == 0) {
            unloadGame(game);
        }
    }

    protected abstract void handleExtras(Bundle extras);

    @Override
    public final IBinder onBind(Intent intent) {
        // The extras are null when the intent carries none.
        handleExtras(intent.getExtras());
        return binder;
    }

    protected AndroidGame getGame() {
        return game;
    }

    /**
     * Synchronized with removeListener, so the two never change the list at the same time.
     */
    public synchronized void addListener(GameLoadedListener listener) {
        listeners.add(listener);
        if (gameLoaded.get())
            listener.onGameLoaded(game);
    }

}
