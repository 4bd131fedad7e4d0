package com.telvorix.androidgamesdk;

/**
 * Work hung on a game object, run when the object comes to rest (AndroidGameObject.stop()).
 */
public abstract class AndroidActionRunner implements Runnable {

    public void stop() {
        run();
    }
}
