/*
 * Runs every child updater with the same time and holder and merges their dirty rectangles into
 * one.
 */
package com.telvorix.androidgamesdk;

import android.graphics.RectF;

import java.util.ArrayList;

public class CompoundUpdater extends ObjectUpdater {

	private final ArrayList<ObjectUpdater> updaters = new ArrayList<ObjectUpdater>();
	
	public CompoundUpdater() {
	}

	/* (non-Javadoc)
	 * @see com.telvorix.androidgamesdk.ObjectUpdater#update(long, com.telvorix.androidgamesdk.AndroidGameObjectHolder)
	 */
	@Override
	public RectF update(long timeMs, AndroidGameObjectHolder holder) {
		// The result is the inherited reused rect, overwritten on the next call; null child
		// results add nothing, so (0,0,10,10) and (5,5,20,20) give (0,0,20,20).
		final RectF dirtyRect = getDirtyRect();
		dirtyRect.setEmpty();
		
		final int size = updaters.size();
		for (int i = 0; i < size; ++i){
			RectF rect = updaters.get(i).update(timeMs, holder);
			if(rect != null){
				dirtyRect.union(rect);
			}
		}
		if(dirtyRect.isEmpty()) return null;
		return dirtyRect;
	}
	

}
