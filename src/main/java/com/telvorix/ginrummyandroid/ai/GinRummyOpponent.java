package com.telvorix.ginrummyandroid.ai;

import com.telvorix.androidgamesdk.AndroidGameObject;
import com.telvorix.androidgamesdk.AndroidThread;
import com.telvorix.ginrummyandroid.GinRummyGame;
import com.telvorix.ginrummyandroid.GinRummyHand;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A player of one seat, run as its own thread: each frame of the thread is one takeTurn step.
 * The name is the thread's name. A thread is not serializable, so a restored opponent gets its
 * name back from the stream and a new, unstarted thread that the game starts again.
 */
public abstract class GinRummyOpponent extends AndroidThread implements Serializable {

    /** The game played in; null for an opponent that only describes itself (AvatarData). */
    protected final GinRummyGame game;

    /** The hand this opponent plays. */
    protected GinRummyHand playerHand;

    private int avatarResource;

    /** The level 1 to 6, the same value the database stores as PlayerLevel. */
    private String playerId;

    public GinRummyOpponent(GinRummyGame game) {
        this.game = game;
    }

    public GinRummyHand getHand() {
        return playerHand;
    }

    public void setHand(GinRummyHand hand) {
        this.playerHand = hand;
    }

    public final void setAvatar(int avatarResource) {
        this.avatarResource = avatarResource;
    }

    public int getAvatarResource() {
        return avatarResource;
    }

    public final void setLevel(String level) {
        this.playerId = level;
    }

    public String getLevel() {
        return playerId;
    }

    /**
     * Kept under "pref_playerrating_" + name, the key AIFactory.initOpponentSettings seeds and
     * AvatarData reads; 300 until one is stored.
     */
    public int getRating() {
        return game.getUserInterface().getInt("pref_playerrating_" + getName(), 300);
    }

    public void setRating(int rating) {
        game.getUserInterface().putInt("pref_playerrating_" + getName(), rating);
    }

    /** This opponent's turn has come: it holds, or is about to draw to, 11 cards. */
    public abstract void onOwnTurn();

    /** The top card of the discard pile is offered, to take or to pass. */
    public abstract void onCardOffered(AndroidGameObject offeredCard);

    public abstract void onTurnEnded();

    /** A new hand is dealt. */
    public abstract void reset();

    /** One step of this opponent's play; the thread runs it every frame. */
    protected abstract void takeTurn();

    @Override
    protected void runFrame() {
        takeTurn();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(getName());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        setName((String) in.readObject());
    }
}
