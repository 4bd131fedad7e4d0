package com.telvorix.androidgamesdk;

import android.graphics.RectF;

/**
 * GameObject interface extends Updates and provides basic physics manipulation
 * 
 *
 */
public interface GameObject extends Updates {

	float getRotationSpeed();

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
	 * LinearUpdater uses getTargetX and getTargetY as the stop position for movement.
	 */
	float getTargetY();

	RectF getExtraBounds();

	void stop();

	float getTargetRotation();

	float getTargetX();

	float getRotation();

	int getBitmapId();

	float getVelocityY();
	

}
