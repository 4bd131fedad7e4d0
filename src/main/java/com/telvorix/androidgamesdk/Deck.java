package com.telvorix.androidgamesdk;

import android.graphics.Rect;

public class Deck extends AndroidGameObjectHolder {


	public Deck(int bitmapId) {
		super(bitmapId);
		setArtist(new DeckArtist(this));
	}
	
	protected boolean simpleDraw; //If true :: only the base artist draws the objects
	
	boolean showCount;
	
	/**
	 * Adds an AndroidGameObject to this Deck, the object is 
	 * moved to this deck's location and its angle is set to 0.
	 * 
	 * @param object the object to add
	 * @return the object that was added, or null
	 */
	@Override
	public AndroidGameObject addObject(AndroidGameObject object, AndroidGameObject insertBefore) {
		// The insertBefore argument is ignored: null is always passed to the superclass.
		if(object != null){
			object.moveTowards(x, y);
			object.setAngle(0);
			super.addObject(object, null);		
			return object;
		}
		return null;
	}
	
	@Override
	public void setHeight(int h) {
		super.setHeight(h);
		// Every setter that changes position or size must clear cachedBounds, or getDeckRect keeps
		// returning the old rect.
		cachedBounds = null;
	}
	
	@Override
	public void setWidth(int w) {
		super.setWidth(w);
		cachedBounds = null;
	}
	
	@Override
	public void setX(int x) {
		super.setX(x);
		cachedBounds = null;
	}
	
	@Override
	public void setY(int y) {
		super.setY(y);
		cachedBounds = null;
	}
	
	private transient Rect cachedBounds;
	
	/**
	 * Whole-pixel rect built from the position and size. With x = 10 and width 50, left is 10 and
	 * right is 60.
	 */
	public Rect getDeckRect() {
		if(cachedBounds == null) {
			cachedBounds = new Rect(x, y, x + getWidth(), y + getHeight());
		}
		return cachedBounds;
	}
}
