package com.telvorix.androidgamesdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A playing card on the table. Its id is also its bitmap id: ranks 1 to 13 of suit 0 take ids 0
 * to 12, suit 1 takes 13 to 25, and so on, so id 14 is the 2 of suit 1.
 */
public class AndroidCard extends AndroidGameObject {

    /** Outline colours of the melds, picked by the lowest set bit of the group. */
    private static final int[] MELD_COLORS = {Color.YELLOW, Color.CYAN, Color.MAGENTA,
            Color.GREEN, Color.rgb(255, 140, 0), Color.WHITE, Color.rgb(150, 150, 255)};

    private final int rank;
    private final int suit;
    private int group;
    private boolean laidOff;

    public AndroidCard(int x, int y, int id, AndroidBitmapManager bitmapManager) {
        super(x, y, id, bitmapManager);
        rank = id % 13 + 1;
        suit = id / 13;
        setArtist(new CardArtist(this));
    }

    public int getRank() {
        return rank;
    }

    public int getSuit() {
        return suit;
    }

    public int getGroup() {
        return group;
    }

    /**
     * A fresh Card of the same rank and suit, with its groups cleared.
     */
    public Card toCard() {
        return new Card(rank, suit);
    }

    public boolean isSameCard(Card card) {
        return card.rank == rank && card.suit == suit;
    }

    /** The meld bit of this card, 0 when it is in no meld. */
    public void setGroup(int group) {
        this.group = group;
    }

    public void setLaidOff(boolean laidOff) {
        this.laidOff = laidOff;
    }

    /**
     * Draws the card face, then an outline in its meld's colour and a dot when it was laid off.
     */
    private class CardArtist extends BaseObjectArtist {

        private transient Paint markPaint;

        CardArtist(GameObject gameObject) {
            super(gameObject);
        }

        @Override
        protected void drawObject(Canvas canvas, Bitmap bitmap, Paint paint) {
            super.drawObject(canvas, bitmap, paint);
            if (group == 0 && !laidOff) {
                return;
            }
            if (markPaint == null) {
                markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            final float stroke = bounds.width() / 10;
            if (group != 0) {
                markPaint.setStyle(Paint.Style.STROKE);
                markPaint.setStrokeWidth(stroke);
                markPaint.setColor(MELD_COLORS[Integer.numberOfTrailingZeros(group) % MELD_COLORS.length]);
                canvas.drawRect(bounds.left + stroke / 2, bounds.top + stroke / 2,
                        bounds.right - stroke / 2, bounds.bottom - stroke / 2, markPaint);
            }
            if (laidOff) {
                markPaint.setStyle(Paint.Style.FILL);
                markPaint.setColor(Color.RED);
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 5, markPaint);
                markPaint.setColor(Color.WHITE);
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 10, markPaint);
            }
        }
    }
}
