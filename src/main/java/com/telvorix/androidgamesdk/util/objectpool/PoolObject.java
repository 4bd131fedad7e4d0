/*
 * Hooks that an object pool runs as each object is handed out and returned.
 */
package com.telvorix.androidgamesdk.util.objectpool;

public interface PoolObject {
    void onObtain();

    void onRelease();
}
