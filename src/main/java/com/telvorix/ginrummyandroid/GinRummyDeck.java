package com.telvorix.ginrummyandroid;

import android.graphics.Canvas;

import com.telvorix.androidgamesdk.AndroidBitmapManager;
import com.telvorix.androidgamesdk.AndroidGameObject;
import com.telvorix.androidgamesdk.AndroidGameObjectHolder;
import com.telvorix.androidgamesdk.BaseGameArtist;
import com.telvorix.androidgamesdk.Deck;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A pile of cards. The last card in the list is the top card. The cards lie face down, except
 * while a hand is examined (setShowAll(true)): then they are all drawn face up, so that cards
 * dragged off the pile show their faces.
 */
public class GinRummyDeck extends Deck {

    /** True while a hand is examined: every card is drawn face up. */
    protected boolean showAll;

    public GinRummyDeck(int id) {
        super(id);
        setArtist(new DeckArtist(this));
    }

    /**
     * Moves the top card of this deck to the hand.
     */
    public void dealTo(GinRummyHand hand) {
        hand.addObject(removeObject(objects.get(objects.size() - 1)), null);
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    /**
     * Shuffles the cards and sends every one back to the deck's position. The game calls it as it
     * fills the stock, which is otherwise filled in card id order.
     */
    public synchronized void shuffle() {
        Collections.shuffle(objects);
        for (AndroidGameObject card : objects) {
            card.moveTowards(x, y);
        }
    }

    /**
     * Draws the cards from the bottom up: faces while showAll is set, otherwise the card back
     * (bitmap 54) at each card's place.
     */
    public class DeckArtist extends BaseGameArtist {

        public DeckArtist(AndroidGameObjectHolder holder) {
            super(holder);
        }

        @Override
        protected void drawObjects(Canvas canvas, AndroidBitmapManager bitmaps) {
            ArrayList<AndroidGameObject> cards = objects;
            for (int i = 0, size = cards.size(); i < size; i++) {
                AndroidGameObject card = cards.get(i);
                if (showAll) {
                    card.getArtist().draw(canvas, bitmaps);
                } else {
                    canvas.drawBitmap(bitmaps.getBitmap(54), null, card.bounds, null);
                }
            }
        }
    }
}
