package com.telvorix.androidgamesdk;

import com.telvorix.androidgamesdk.util.objectpool.ObjectPool;
import com.telvorix.androidgamesdk.util.objectpool.PoolObject;
import com.telvorix.androidgamesdk.util.objectpool.PoolObjectFactory;

import java.io.Serializable;

/**
 * Touch events come from a shared pool. Get them only through obtain and hand them back with
 * recycle.
 */
public class AndroidTouchEvent implements PoolObject, Serializable {
	
	private static final ObjectPool pool = new ObjectPool(new AndroidTouchEventFactory(), 100);

	
	private float xTouch;
	private float yTouch;
	private int action;
	
	/**
	 * Obtains an AndroidTouchEvent from the object pool.
	 * 
	 * @param action
	 * @param xTouch
	 * @param yTouch
	 * @return an AndroidTouchEvent object
	 */
	static public AndroidTouchEvent obtain(int action, float xTouch, float yTouch){
		// The pool's onObtain and onRelease hooks clear nothing, so a reused event still holds its
		// old values until all three fields are set here.
		AndroidTouchEvent evt = (AndroidTouchEvent) pool.obtain();
		evt.action = action;
		evt.xTouch = xTouch;
		evt.yTouch = yTouch;
		return evt;
	}

	
	public int getAction(){
		return action;
	}
	public float getXTouch(){
		return xTouch;
	}
	public float getYTouch(){
		return yTouch;
	}

	@Override
	public String toString(){
		return "AndroidTouchEvent{" +
		"xTouch=" + xTouch +
		", yTouch=" + yTouch +
		", action=" + action +
		"}";
	}




	/**
	 * Factory class used by the ObjectPool to create AndroidTouchEvents
	 *
	 */
	public static class AndroidTouchEventFactory implements PoolObjectFactory {

		@Override
		public PoolObject createPoolObject() {
			return new AndroidTouchEvent();
		}
		
	}


	/**
	 * Instances are only created by the factory of the object pool.
	 */
	private AndroidTouchEvent() {
	}
	

	/**
	 * Releases a AndroidTouchEvent, releasing it back into the Object Pool.
	 * 
	 * @param evt the AndroidTouchEvent being released
	 */
	static public void recycle(AndroidTouchEvent evt) {
		// After this call the caller must stop using evt, because a later obtain may return the
		// same object with new values.
		pool.release(evt);
	}




	@Override
	public void onRelease() {
	}




	@Override
	public void onObtain() {
	}

}
