package com.telvorix.androidgamesdk;

import android.graphics.RectF;

/**
 * LinearUpdater updates AndroidGameObjects this assumes linear motion
 * 
 *
 */
public class LinearUpdater extends ObjectUpdater {

	public LinearUpdater() {
	}

	/** Create a LinearUpdater with the given GameObject
	 * @param gameObject
	 */
	public LinearUpdater(GameObject gameObject) {		
		super(gameObject);
	}

	protected void stopMoving() {
		gameObject.stop();
	}

	/**
	 * Update the GameObject
	 * 
	 * @see com.telvorix.androidgamesdk.Updates#update(long, AndroidGameObjectHolder)
	 */
	@Override
	public RectF update(long timeMs, AndroidGameObjectHolder holder) {
		
		boolean dirty = false;
		final RectF dirtyRect = getDirtyRect();
		dirtyRect.setEmpty();
		
		//Move the current object by its velocity scaled to the elapsed time
		final float velX = gameObject.getVelocityX(); 
		final float velY = gameObject.getVelocityY();

		if(velX != 0 || velY != 0){
			//Scale Velocity to elapsed time
			final float dx =  velX * (float)timeMs;
			final float dy =  velY * (float)timeMs;

			//Move
			final SerializableRectF rect = gameObject.getBounds();
			//Add current bounds to dirtyRect
			dirtyRect.union(updatePolygon(gameObject.getRotation(), rect).computeBounds());
			rect.offset(dx, dy);
			if(velX != 0){
				float targetX = gameObject.getTargetX();
				// The product is positive once left has passed the target in the direction of
				// travel. Moving right stops when left is greater than target, moving left when it
				// is smaller. The position is then snapped to the target.
				if((rect.left - targetX) * velX > 0){
					//Target Position Reached (based on velocity direction)
					gameObject.setVelocityX(0);
					//Correct final x position
					rect.offsetTo(targetX, rect.top);
				}					
			}
			
			if(velY != 0){
				final float targetY = gameObject.getTargetY();
				if((rect.top - targetY) * velY > 0){
					//Target Position Reached (based on velocity direction)
					gameObject.setVelocityY(0);
					//Correct final y position
					rect.offsetTo(rect.left, targetY);
				}
			}
			//object has velocity, force to dirty even if off screen
			dirty = true;
		}

		//Interpolate the rotation
		
		final float targetR = gameObject.getTargetRotation();
		final float currentR = gameObject.getRotation();
		final float absoluteDelta = targetR - currentR;
		// The difference is cut to an int, so a gap under one degree counts as reached. Target 90
		// with current 89.6 gives 0.
		final int deltaAngle = (int) Math.abs(absoluteDelta);
		if(deltaAngle > 0){
			//Update the dirty rect to include the original location
			dirtyRect.union(updatePolygon(currentR, gameObject.getBounds()).computeBounds());
			// The rotation speed is in degrees turned per millisecond.
			float rDiff = gameObject.getRotationSpeed()*(float)timeMs;				
			if(targetR > currentR){
				gameObject.setRotation(currentR + rDiff);
			} else {
				if (currentR > targetR) {
					gameObject.setRotation(currentR - rDiff);					
				}
			}
			// If the step is larger than the remaining gap, the angle snaps to the target instead
			// of overshooting.
			if(Math.abs(absoluteDelta) < rDiff){
				gameObject.setRotation(targetR);											
			}
			//Rotation change forces to dirty rect
			dirty = true;
		}

		
		// Movement stops only when both speeds are 0 and the rotation is within one degree.
		if(dirty){
			//Stop once the object is at rest
			if(gameObject.getVelocityX() == 0 && gameObject.getVelocityY() == 0){
				if(Math.abs(gameObject.getTargetRotation() - gameObject.getRotation()) < 1){
					stopMoving();
				}
			}			
			// The new area is added, so the dirty rect covers both the old and new positions.
			dirtyRect.union(updatePolygon(gameObject.getRotation(), gameObject.getBounds()).computeBounds());
			
			//Add the extra bounds of the object to the returned dirtyRect
			final RectF extraBounds = gameObject.getExtraBounds();
			if(extraBounds != null){
				dirtyRect.union(extraBounds);
			}
			
			// This is the shared rect from getDirtyRect, so the next update overwrites it.
			return dirtyRect;
		} else {
			return null;
		}

	}

	/** Returns a reused Polygon for the given rectangle and angle
	 * 
	 * @param angle
	 * @param rect
	 * @return the updated Polygon
	 */
	protected Polygon updatePolygon(float angle, SerializableRectF rect) {
		if(polygon == null){
			polygon = new Polygon(rect, angle);
		} else {
			polygon.reuse(rect, angle);
		}
		return polygon;
	}
	
	private transient Polygon polygon;

}
