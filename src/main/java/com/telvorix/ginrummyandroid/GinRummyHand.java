package com.telvorix.ginrummyandroid;

import android.graphics.Canvas;

import com.telvorix.androidgamesdk.AndroidBitmapManager;
import com.telvorix.androidgamesdk.AndroidCard;
import com.telvorix.androidgamesdk.AndroidGameObject;
import com.telvorix.androidgamesdk.AndroidGameObjectHolder;
import com.telvorix.androidgamesdk.BaseGameArtist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A hand of cards, laid out as a fan. The holder's position is the centre of the fan's circle,
 * which lies below the screen; handWidth is its radius, so the middle card stands at y -
 * handWidth. Card angles are whole degrees.
 */
public class GinRummyHand extends AndroidGameObjectHolder {

    /** Melds first, ordered by meld bit, then the deadwood; by rank and suit within each. */
    private static final Comparator<AndroidGameObject> MELD_ORDER = (a, b) -> {
        int ga = ((AndroidCard) a).getGroup();
        int gb = ((AndroidCard) b).getGroup();
        if (ga != gb) {
            if (ga == 0 || gb == 0) {
                return ga == 0 ? 1 : -1;
            }
            return Integer.compare(ga, gb);
        }
        return rankThenSuit(a, b);
    };

    private static final Comparator<AndroidGameObject> RANK_ORDER = GinRummyHand::rankThenSuit;

    private static final Comparator<AndroidGameObject> SUIT_ORDER = (a, b) -> {
        int c = Integer.compare(((AndroidCard) a).getSuit(), ((AndroidCard) b).getSuit());
        return c != 0 ? c : Integer.compare(((AndroidCard) a).getRank(), ((AndroidCard) b).getRank());
    };

    /** The cards of this hand: the holder's own object list. */
    public final ArrayList<AndroidGameObject> cards;

    /** The radius of the fan. */
    protected double handWidth;
    private boolean highQuality;

    public GinRummyHand(int id) {
        super(id);
        cards = objects;
        setArtist(new HandArtist());
    }

    private static int rankThenSuit(AndroidGameObject a, AndroidGameObject b) {
        int c = Integer.compare(((AndroidCard) a).getRank(), ((AndroidCard) b).getRank());
        return c != 0 ? c : Integer.compare(((AndroidCard) a).getSuit(), ((AndroidCard) b).getSuit());
    }

    public ArrayList<AndroidGameObject> getCards() {
        return cards;
    }

    /**
     * A separate hand holding the same cards, for trying moves on. Changing its list leaves this
     * hand and the cards' places alone.
     */
    public synchronized GinRummyHand copy() {
        GinRummyHand copy = new GinRummyHand(getId());
        copy.cards.addAll(cards);
        return copy;
    }

    /**
     * Inserts the card at the place of the card it was dropped near, or after it when dropped
     * right of its centre. Without a near card it goes to the end.
     */
    @Override
    public synchronized AndroidGameObject addObject(AndroidGameObject card, AndroidGameObject near) {
        int index = cards.indexOf(near);
        if (index < 0) {
            index = cards.size();
        } else if (card.bounds.centerX() > near.bounds.centerX()) {
            index++;
        }
        cards.add(index, card);
        markDirty();
        layoutCards();
        return card;
    }

    @Override
    public synchronized AndroidGameObject removeObject(AndroidGameObject card) {
        super.removeObject(card);
        layoutCards();
        return card;
    }

    /** Returns a card to the hand, at its end. */
    public void takeBack(AndroidGameObject card) {
        addObject(card, null);
    }

    public synchronized void swapCards(int i, int j) {
        Collections.swap(cards, i, j);
        layoutCards();
    }

    /**
     * Orders the cards: 0 by meld, 2 by rank, 4 by suit, the odd options the same reversed, 6
     * (manual) keeps the order. 7 is the end-of-hand view: by meld, and the cards keep their meld
     * groups so they show them (the other options clear the groups). Every option clears the
     * layoffs.
     */
    public synchronized void sort(int option) {
        for (AndroidGameObject card : cards) {
            ((AndroidCard) card).setGroup(0);
            ((AndroidCard) card).setLaidOff(false);
        }
        switch (option) {
            case 0:
            case 1:
            case 7:
                new RummyHand(this).updateCardStates(this);
                Collections.sort(cards, MELD_ORDER);
                break;
            case 2:
            case 3:
                Collections.sort(cards, RANK_ORDER);
                break;
            case 4:
            case 5:
                Collections.sort(cards, SUIT_ORDER);
                break;
            default:
                break;
        }
        if (option == 1 || option == 3 || option == 5) {
            Collections.reverse(cards);
        }
        if (option != 7) {
            for (AndroidGameObject card : cards) {
                ((AndroidCard) card).setGroup(0);
            }
        }
        layoutCards();
    }

    /** The deadwood left after the best discard. */
    public synchronized int getDeadwoodCount() {
        return new RummyHand(this).getDeadwoodAfterDiscard();
    }

    public void setHighQuality(boolean highQuality) {
        this.highQuality = highQuality;
    }

    /** The radius of the fan. */
    public synchronized void setHandWidth(double handWidth) {
        this.handWidth = handWidth;
        layoutCards();
    }

    /**
     * Moves the fan's centre; the cards travel to their new places from where they are.
     */
    @Override
    public synchronized void setX(int x) {
        this.x = x;
        layoutCards();
    }

    @Override
    public synchronized void setY(int y) {
        this.y = y;
        layoutCards();
    }

    /**
     * Spreads the cards over the fan, the step between two cards being the angle of half a card
     * width on the circle, in whole degrees. For example, 11 cards 100 wide on a radius of 800 get
     * 4 degrees apart, from -20 to 20.
     */
    private void layoutCards() {
        final int n = cards.size();
        if (n == 0) {
            return;
        }
        final float cardWidth = cards.get(0).bounds.width();
        final int step = (int) Math.round(Math.toDegrees(cardWidth / 2 / handWidth));
        for (int i = 0; i < n; i++) {
            placeCard(cards.get(i), i * step - (n - 1) * step / 2);
        }
    }

    /**
     * Places the card on the fan at the angle, its centre half a card inside the circle, so the
     * middle card's top edge touches the circle.
     */
    protected void placeCard(AndroidGameObject card, int angle) {
        final float w = card.bounds.width();
        final float h = card.bounds.height();
        final double r = handWidth - h / 2;
        final double rad = Math.toRadians(angle);
        card.moveTowards((float) (x + r * Math.sin(rad) - w / 2), (float) (y - r * Math.cos(rad) - h / 2));
        card.setAngle(angle);
    }

    /** Draws one card of the hand. */
    protected void drawCard(Canvas canvas, AndroidBitmapManager bitmaps, AndroidGameObject card) {
        card.getArtist().draw(canvas, bitmaps);
    }

    /** Draws the cards in order, smoothly filtered in high quality. */
    private class HandArtist extends BaseGameArtist {

        HandArtist() {
            super(GinRummyHand.this);
        }

        @Override
        protected void drawObjects(Canvas canvas, AndroidBitmapManager bitmaps) {
            canvas.setDrawFilter(highQuality ? getSmoothFilter() : getRoughFilter());
            for (int i = 0, size = cards.size(); i < size; i++) {
                drawCard(canvas, bitmaps, cards.get(i));
            }
            canvas.setDrawFilter(null);
        }
    }
}
