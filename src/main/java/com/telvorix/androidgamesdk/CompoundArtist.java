/*
 * Draws each child artist in list order, so later artists paint over earlier ones, while holding
 * the list's lock against other code synchronized on it.
 */
package com.telvorix.androidgamesdk;

import android.graphics.Canvas;

import java.util.ArrayList;

public abstract class CompoundArtist implements Artist {
	
	private final ArrayList<Artist> artists = new ArrayList<Artist>();

	/* (non-Javadoc)
	 * @see com.telvorix.androidgamesdk.Artist#draw(android.graphics.Canvas, com.telvorix.androidgamesdk.AndroidBitmapManager)
	 */
	@Override
	public void draw(Canvas canvas, AndroidBitmapManager bitmaps) {
		synchronized (artists) {
			for (Artist artist : artists) {
				artist.draw(canvas, bitmaps);
			}
		}
		
	}

}
