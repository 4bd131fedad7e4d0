package com.telvorix.ginrummyandroid;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.telvorix.androidgamesdk.AndroidBitmapManager;
import com.telvorix.androidgamesdk.AndroidGameObject;

/**
 * The opponent's hand: a fan hanging from a circle above the screen, whose cards show their backs
 * until the hand is revealed.
 */
public class OpponentGinRummyHand extends GinRummyHand {

    private boolean revealed;

    private transient Paint backPaint;

    public OpponentGinRummyHand(int id) {
        super(id);
    }

    public void setRevealed(boolean revealed) {
        this.revealed = revealed;
    }

    /**
     * The mirror of the player's fan: the middle card's bottom edge touches the circle, and cards
     * right of the middle turn the other way.
     */
    @Override
    protected void placeCard(AndroidGameObject card, int angle) {
        final float w = card.bounds.width();
        final float h = card.bounds.height();
        final double r = handWidth - h / 2;
        final double rad = Math.toRadians(angle);
        card.moveTowards((float) (x + r * Math.sin(rad) - w / 2), (float) (y + r * Math.cos(rad) - h / 2));
        card.setAngle(-angle);
    }

    /** An unrevealed card draws the card back (bitmap 54), turned as the card is. */
    @Override
    protected void drawCard(Canvas canvas, AndroidBitmapManager bitmaps, AndroidGameObject card) {
        if (revealed) {
            super.drawCard(canvas, bitmaps, card);
            return;
        }
        if (backPaint == null) {
            backPaint = new Paint();
            backPaint.setAntiAlias(true);
            backPaint.setFilterBitmap(true);
        }
        canvas.save();
        canvas.rotate(card.getRotation(), card.bounds.centerX(), card.bounds.centerY());
        canvas.drawBitmap(bitmaps.getBitmap(54), null, card.bounds, backPaint);
        canvas.restore();
    }
}
