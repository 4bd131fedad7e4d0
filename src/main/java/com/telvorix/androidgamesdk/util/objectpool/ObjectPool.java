/*
 * A fixed-capacity stack of reusable objects. obtain pops the top object, or asks the factory for
 * a new one when the stack is empty. release pushes an object back until the stack is full. Each
 * object gets onObtain when it is handed out and onRelease when it is returned, whether or not the
 * pool keeps it.
 */
package com.telvorix.androidgamesdk.util.objectpool;

import java.io.Serializable;

public class ObjectPool implements Serializable {
    protected PoolObjectFactory factory;
    protected PoolObject[] objects;
    /**
     * Equal to capacity minus 1; a capacity of 0 gives -1, so the pool never keeps anything.
     */
    protected final int lastIndex;
    /**
     * -1 means empty; with capacity 4, indexes 0..3 hold at most four objects.
     */
    protected int topIndex = -1;

    public ObjectPool(PoolObjectFactory factory, int capacity) {
        this.factory = factory;
        objects = new PoolObject[capacity];
        lastIndex = capacity - 1;
    }

    public synchronized PoolObject obtain() {
        PoolObject object;
        if (topIndex == -1) {
            object = factory.createPoolObject();
        }
        else {
            object = objects[topIndex];
            topIndex--;
        }
        object.onObtain();
        return object;
    }

    public synchronized void release(PoolObject object) {
        if (object == null) return;
        object.onRelease();
        // With capacity 4 and topIndex 3 the pool is full, and the released object is not stored.
        if (topIndex < lastIndex) {
            topIndex++;
            objects[topIndex] = object;
        }
    }
}
