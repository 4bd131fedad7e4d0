package com.telvorix.androidgamesdk;

import android.graphics.RectF;

/**
 * GameObject interface extends Updates and provides basic physics manipulation
 * 
 *
 */
public interface GameObject extends Updates {

	float getAcceleration();

	void setVelocityX(float velocityX);

	/**
	 * LinearUpdater moves this rect in place, so the returned rect must be the object's live
	 * bounds.
	 */
	SerializableRectF getBounds();

	//-- Rotation
	void setRotation(float angle);

	float getVelocityX();

	void setVelocityY(float velocityY);

	boolean isOutlined();

	/**
	 * LinearUpdater uses getMinX and getMinY as the stop position for movement.
	 */
	float getMinY();

	RectF getExtraBounds();

	void stop();

	float getTargetRotation();

	float getMinX();

	float getRotation();

	int getBitmapId();

	float getVelocityY();
	

}
