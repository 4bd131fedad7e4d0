package com.telvorix.ginrummyandroid.service;

import android.os.Bundle;
import android.util.Log;

import com.telvorix.androidgamesdk.AndroidGame;
import com.telvorix.androidgamesdk.service.GameService;
import com.telvorix.ginrummyandroid.GinRummyGame;
import com.telvorix.ginrummyandroid.ai.GinRummyOpponent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Holds the game while the game screen comes and goes. When the screen leaves, the game is saved
 * to the private file "savedgingame" and the service goes on with a restored copy; a new service
 * restores the file on its first bind. An AI match (the game's local mode) is copied but never
 * written, so it does not replace a saved game.
 */
public class GinRummyGameService extends GameService {

    private static final String SAVE_FILE = "savedgingame";

    private boolean aiMatch;

    /**
     * Keeps the game held for the same kind of match; otherwise restores the saved game, or starts
     * a new one.
     */
    @Override
    protected void handleExtras(Bundle extras) {
        aiMatch = extras != null && extras.getBoolean("aimatch", false);
        GinRummyGame current = (GinRummyGame) getGame();
        if (current != null && current.isLocalMode() == aiMatch) {
            return;
        }
        if (current != null) {
            stopOpponents(current);
        }
        GinRummyGame game = aiMatch ? null : load();
        attachGame(game != null ? game : newGame());
    }

    @Override
    public void sendControl(GameControl control) {
        if (control == GameControl.NEWGAME) {
            GinRummyGame old = (GinRummyGame) getGame();
            if (old != null) {
                stopOpponents(old);
            }
            attachGame(newGame());
        }
    }

    /**
     * A started game back in mode 0 has ended (GinRummyGame.endHand): it is not kept, and the next
     * screen gets a new game.
     */
    @Override
    protected void unloadGame(AndroidGame game) {
        if (game == null) {
            return;
        }
        GinRummyGame ginGame = (GinRummyGame) game;
        stopOpponents(ginGame);
        if (ginGame.isStarted() && ginGame.getMode() == 0) {
            deleteFile(SAVE_FILE);
            attachGame(newGame());
            return;
        }
        byte[] data;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(ginGame);
            out.close();
            data = bytes.toByteArray();
            if (!ginGame.isLocalMode()) {
                FileOutputStream file = openFileOutput(SAVE_FILE, MODE_PRIVATE);
                file.write(data);
                file.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("The game could not be saved", e);
        }
        attachGame(restore(data));
    }

    @Override
    public void onDestroy() {
        GinRummyGame game = (GinRummyGame) getGame();
        if (game != null) {
            stopOpponents(game);
        }
        super.onDestroy();
    }

    private GinRummyGame newGame() {
        GinRummyGame game = new GinRummyGame();
        if (aiMatch) {
            game.setGameMode(0);
        }
        return game;
    }

    /**
     * The saved game, or null when there is none or it can't be read.
     */
    private GinRummyGame load() {
        if (!getFileStreamPath(SAVE_FILE).exists()) {
            return null;
        }
        try {
            FileInputStream file = openFileInput(SAVE_FILE);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n = file.read(buffer); n != -1; n = file.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            file.close();
            return restore(bytes.toByteArray());
        } catch (IOException | IllegalStateException e) {
            Log.e("GinRummyGameService", "Saved game not restored", e);
            return null;
        }
    }

    /**
     * Deserializes a game and starts its opponents' threads again (the active opponent exists once
     * the game has started). The other transient parts come back when the screen attaches.
     */
    private GinRummyGame restore(byte[] data) {
        GinRummyGame game;
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            game = (GinRummyGame) in.readObject();
            in.close();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("The game could not be restored", e);
        }
        if (game.isStarted()) {
            game.getActiveOpponent().startThread();
        }
        GinRummyOpponent other = game.getOtherOpponent();
        if (other != null) {
            other.startThread();
        }
        return game;
    }

    /**
     * Waits for each opponent to finish its current step, so the game holds still.
     */
    private static void stopOpponents(GinRummyGame game) {
        if (game.isStarted()) {
            game.getActiveOpponent().stopAndWait();
        }
        GinRummyOpponent other = game.getOtherOpponent();
        if (other != null) {
            other.stopAndWait();
        }
    }
}
