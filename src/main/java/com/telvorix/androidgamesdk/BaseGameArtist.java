package com.telvorix.androidgamesdk;

import android.graphics.Canvas;

import java.util.ArrayList;

/**
 * Draws every object held by the holder. The holder is locked during drawing, so any code that
 * changes the holder's list must lock it as well.
 */
public class BaseGameArtist implements Artist {

	private final AndroidGameObjectHolder holder;

	/**
	 * Create an Artist with the given AndroidGameObjectHolder
	 * 
	 * @param holder the AndroidGameObjectHolder
	 */
	public BaseGameArtist(AndroidGameObjectHolder holder){
		this.holder = holder;
	}

	/**
	 * Draw the Artists objects
	 */
	@Override
	public final void draw(Canvas canvas, AndroidBitmapManager bitmaps) {
		//Perform all drawing inside synchronized block
		synchronized (holder) {
			drawObjects(canvas, bitmaps);	
		}
	}
	
	/**
	 * Draw the objects of the holder, subclasses can override this
	 * 
	 * @param canvas the canvas
	 * @param bitmaps AndroidBitmapManager for the objects
	 */
	protected void drawObjects(Canvas canvas, AndroidBitmapManager bitmaps) {
		ArrayList<AndroidGameObject> objects = holder.getObjects();
		// Size is read once, so the list must not grow or shrink during the loop.
		final int size = objects.size();
		for(int i = 0; i < size; ++i){
			objects.get(i).getArtist().draw(canvas, bitmaps);
		}			
		
	}
	

}
