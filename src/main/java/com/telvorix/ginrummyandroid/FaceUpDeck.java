/*
 * Draws a card pile face up: unless showAll is set it paints only the top one or two cards in
 * their own bounds, or a placeholder bitmap at the pile position when the pile is empty. Each card
 * added to the pile has its angle reset to 0 so that it lies straight.
 */
package com.telvorix.ginrummyandroid;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.telvorix.androidgamesdk.AndroidBitmapManager;
import com.telvorix.androidgamesdk.AndroidGameObject;
import com.telvorix.androidgamesdk.AndroidGameObjectHolder;

import java.util.ArrayList;

public class FaceUpDeck extends GinRummyDeck {

	public FaceUpDeck(int id) {
		super(id);
		setArtist(new FaceUpDeckArtist(this));
        // The placeholder bitmap id can be replaced through setEmptyBitmapId.
        setEmptyBitmapId(55);
	}

    private int emptyBitmapId;
    public final void setEmptyBitmapId(int id){
        emptyBitmapId = id;
    }

    public class FaceUpDeckArtist extends DeckArtist {

		public FaceUpDeckArtist(AndroidGameObjectHolder holder) {
			super(holder);
		}
		@Override
		protected void drawObjects(Canvas canvas, AndroidBitmapManager bm){
			if(!showAll){
				int deckSize = size();
				ArrayList<AndroidGameObject> objects = FaceUpDeck.this.objects;
				if(deckSize == 0){
                    Bitmap b = bm.getBitmap(emptyBitmapId);
					// With no card there are no bounds, so the deck's own x and y place the image.
					canvas.drawBitmap(b, FaceUpDeck.this.x, FaceUpDeck.this.y, null);
				}else if(deckSize == 1){
					canvas.drawBitmap(bm.getBitmap(objects.get(deckSize-1).getBitmapId()), null, objects.get(deckSize-1).bounds, null);
				}else{
					// Only the top two cards are visible
					canvas.drawBitmap(bm.getBitmap(objects.get(deckSize-2).getBitmapId()), null, objects.get(deckSize-2).bounds, null);
					canvas.drawBitmap(bm.getBitmap(objects.get(deckSize-1).getBitmapId()), null, objects.get(deckSize-1).bounds, null);
				}
			} else {
				// With showAll set, the parent artist draws every card.
				super.drawObjects(canvas, bm);
			}
		}
	}

    @Override
    public AndroidGameObject addObject(AndroidGameObject object, AndroidGameObject insertBefore){
        // A null object is passed to super unchanged.
        if(object != null)object.setAngle(0);
        return super.addObject(object, insertBefore);
    }
}
