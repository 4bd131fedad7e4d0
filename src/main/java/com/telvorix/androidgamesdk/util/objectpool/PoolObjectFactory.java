package com.telvorix.androidgamesdk.util.objectpool;

/**
 * Makes the objects an ObjectPool hands out when it has none left.
 */
public interface PoolObjectFactory {
    PoolObject createPoolObject();
}
