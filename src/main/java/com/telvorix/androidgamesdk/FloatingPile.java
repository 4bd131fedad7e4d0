package com.telvorix.androidgamesdk;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class FloatingPile extends Deck {

	private int offset;
	private final SerializableRectF pileBounds;

	public FloatingPile(int bitmapId) {
		super(bitmapId);
		setArtist(new FloatingPileArtist(this));
		pileBounds = new SerializableRectF(0, 0, 0, 0);
	}
	
	
	 @Override
	 public RectF computeBounds(long timeMs){
		 //Compute the superclass Bounds
		 RectF bounds = super.computeBounds(timeMs);
		 
		 //Modify the Bounds for this pile
		 if(size() > 0){
			 //Compute pile bounds
			 AndroidGameObject topOfPile = objects.get(0);
			 RectF topBounds = topOfPile.getBounds();
			 pileBounds.set(topBounds.left, topBounds.top, topBounds.right, topBounds.bottom);
			 // The background is the top card's bounds shifted right and down by offset.
			 pileBounds.offset(offset, offset);
			 
			 //Union with the computed super class bounds
			 bounds.union(
					 (int)pileBounds.left-1, 
					 (int)pileBounds.top-1, 
					 (int)pileBounds.right+1, 
					 (int)pileBounds.bottom+1);
		 }
		 return bounds;
	 }
	 
	 @Override
	public AndroidGameObject removeObject(AndroidGameObject gameObject) {
		// Set deck location to the object we are removing
		x = (int) gameObject.getBounds().left;
		y = (int) gameObject.getBounds().top;
		super.removeObject(gameObject);
		return gameObject;
	}
	 
	@Override
	public void setWidth(int w) {
		super.setWidth(w);
		// With width 80, offset is 8 and the margin is 40.
		offset = (int) (w*.10f);// offset is 10% of the Deck width
		setMargin(offset * 5);
	}
	 
	/**
	 * Artist that draws a semi transparent background behind the cards.
	 * 
	 *
	 */
	public class FloatingPileArtist extends BaseGameArtist {

		public FloatingPileArtist(AndroidGameObjectHolder holder) {
			super(holder);
		}

		/* (non-Javadoc)
		 * @see com.telvorix.androidgamesdk.BaseGameArtist#drawObjects(android.graphics.Canvas, com.telvorix.androidgamesdk.AndroidBitmapManager)
		 */
		@Override
		protected void drawObjects(Canvas canvas, AndroidBitmapManager bitmaps) {
			// The background is drawn first so the cards cover it. Cards are drawn straight from
			// their bitmaps, so rotation and outline are not applied here.
			if(size() > 0){
				canvas.drawRoundRect(pileBounds, 5, 5, getBackgroundPaint());
				//draw cards in reverse order
				for(int i = count-1; i >= 0; --i){
					final AndroidGameObject gameObject = getObjects().get(i);
					canvas.drawBitmap(bitmaps.getBitmap(gameObject.getBitmapId()), null, gameObject.bounds, null);				
				}
			}
		}
	}
	
	private transient Paint backgroundPaint;
	
	protected Paint getBackgroundPaint(){
		if(backgroundPaint == null){
			backgroundPaint = new Paint();
			// Paint's default colour is black, so this gives a see-through black background.
			backgroundPaint.setAlpha(150);
		}
		return backgroundPaint;
	}
	

}
