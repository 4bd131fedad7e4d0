package com.telvorix.androidgamesdk;

import android.graphics.RectF;

import java.io.Serializable;

public abstract class ObjectUpdater implements Updates, Serializable {

	protected GameObject gameObject;
	/**
	 * Marked transient, so it is null after deserialization. getDirtyRect rebuilds it when that
	 * happens.
	 */
	private transient RectF dirtyRect = new RectF();

	public ObjectUpdater() {
	}

	/** Create an ObjectUpdater for the given object
	 * @param object
	 */
	public ObjectUpdater(GameObject object) {
		super();
		gameObject = object;
	}
	
	/**
	 * Optimization to re-use dirty Rect
	 * @return the reused dirty Rect
	 */
	protected RectF getDirtyRect(){
		if(dirtyRect == null){
			dirtyRect = new RectF();
		}
		return dirtyRect;
	}

}
