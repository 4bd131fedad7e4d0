/*
 * Draws one game object's bitmap stretched into its bounds, rotated about the bounds' center when
 * its rotation is nonzero, and covers it with a translucent black rectangle when the object
 * reports it is outlined. Both paints are built on first use and kept for later frames.
 */
package com.telvorix.androidgamesdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class BaseObjectArtist implements Artist {

	protected final GameObject gameObject;

	public BaseObjectArtist(GameObject gameObject) {
		this.gameObject = gameObject;
	}

	private transient Paint shadowPaint;

	private Paint getShadowPaint(){
		if(shadowPaint==null){
			shadowPaint = new Paint();
			shadowPaint.setColor(Color.BLACK);
			shadowPaint.setAlpha(100);
		}
		return shadowPaint;
	}
	

	/* (non-Javadoc)
	 * @see com.telvorix.androidgamesdk.Artist#draw(android.graphics.Canvas, com.telvorix.androidgamesdk.AndroidBitmapManager)
	 */
	@Override
	public void draw(Canvas canvas, AndroidBitmapManager bitmaps) {
		// Get the Bitmap
		final Bitmap bitmap = bitmaps.getBitmap(gameObject.getBitmapId());
		final float rotation = gameObject.getRotation();
		// A rotation of exactly 0 skips save, rotate and restore and draws with a null paint, so
		// the anti-aliased, filtered paint is only used for rotated bitmaps.
		if(rotation != 0) {
			canvas.save();
			canvas.rotate(rotation, gameObject.getBounds().centerX(), gameObject.getBounds().centerY());
			drawObject(canvas, bitmap, getBitmapPaint());
			// restore undoes the rotation, so later drawing on the shared canvas is not rotated.
			canvas.restore();
		} else {
			drawObject(canvas, bitmap, null);
		}
	}
	
	
	protected void drawObject(final Canvas canvas, final Bitmap bitmap, final Paint paint) {
		canvas.drawBitmap(bitmap, null, gameObject.getBounds(), paint);
		if(gameObject.isOutlined()){
			canvas.drawRect(gameObject.getBounds(), getShadowPaint());
		}
		
	}



	private transient Paint bitmapPaint;
	
	private Paint getBitmapPaint(){
		if(bitmapPaint == null){
			bitmapPaint = new Paint();
			bitmapPaint.setAntiAlias(true);
			bitmapPaint.setFilterBitmap(true);
		}
		return bitmapPaint;
	}
	

}
