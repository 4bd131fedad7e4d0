/*
 * Draws a deck either by delegating to a base artist over all its objects, or as its visible
 * cards, then a card back over the deck's own rectangle, then an optional centered count. This
 * order leaves the count text on top.
 */
package com.telvorix.androidgamesdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

public class DeckArtist implements Artist {
	
	private final Deck deck;
	private final Artist baseArtist;

	public DeckArtist(Deck deck) {
		this.deck = deck;
		baseArtist = new BaseGameArtist(this.deck);
	}

	@Override
	public void draw(Canvas canvas, AndroidBitmapManager bitmaps) {
		final Deck d = deck;
		// simpleDraw routes through BaseGameArtist, which draws every object while synchronized on
		// the deck.
		if(d.simpleDraw){
			drawBase(canvas, bitmaps);
		} else {
			drawCards(canvas, bitmaps, d);
			drawCardBack(canvas, bitmaps, d);
			drawCount(canvas, d);
		}
	}

	protected void drawBase(Canvas canvas, AndroidBitmapManager bitmaps) {
		baseArtist.draw(canvas, bitmaps);

		
	}

	protected void drawCardBack(Canvas canvas, AndroidBitmapManager bitmaps, final Deck d) {
		if(d.count > 0){	
			//Only draw card back if there are cards in the deck!			
			// draw card at bottom
			final Bitmap back = bitmaps.getBitmap(54);
			canvas.drawBitmap(back, null, d.getDeckRect(), null);			
		}
	}

	protected void drawCards(Canvas canvas, AndroidBitmapManager bitmaps, final Deck d) {
		// Runs from the last index down, so index 0 is drawn last and appears on top. An object
		// whose top-left is exactly at the deck's x and y is skipped, since the card back drawn
		// next covers that spot.
		for(int i = d.count-1; i >= 0; --i){
			// only draw cards that we can see
			final AndroidGameObject gameObject = d.getObjects().get(i);						
			final RectF bounds = gameObject.bounds;
			if(!(bounds.top == d.y && bounds.left == d.x)){
				gameObject.getArtist().draw(canvas, bitmaps);							
			}
		}
	}

	/**
	 * Draws the count of cards in the Deck
	 * 
	 * @param canvas
	 * @param d
	 */
	protected void drawCount(Canvas canvas, final Deck d) {
		if(d.showCount){
			canvas.drawText(Integer.toString(d.count), d.x + d.getWidth()/2 , d.y + d.getHeight()/2, getCountPaint());
		}
	}
	
	private transient Paint countPaint;
	
	public Paint getCountPaint(){
		if(countPaint == null) {
			// The text size is half the deck width at first use; for example, width 80 gives 40.
			// Later width changes do not resize it.
			final float textSize = deck.getWidth()/2;
			countPaint = new Paint();
			countPaint.setColor(Color.WHITE);
			countPaint.setTextSize(textSize);
			countPaint.setShadowLayer(2, 1, 1, Color.BLACK);
			countPaint.setTypeface(Typeface.create("Arial", Typeface.BOLD_ITALIC));
			countPaint.setTextAlign(Paint.Align.CENTER);
		}
		return countPaint;
	}

}
