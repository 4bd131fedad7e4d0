package com.telvorix.androidgamesdk;

import android.util.Log;

/**
 * AndroidThread is a subclass of Thread
 *
 */
public abstract class AndroidThread extends Thread {

    /**
     * The loop in run continues while this equals the running thread. requestStop sets it to null,
     * so the loop ends after the current frame. startThread works only while it is null.
     */
    private volatile Thread thread;

    /**
     * Stops thread and waits for it to exit.
     */
    public boolean stopAndWait() {
        Log.d("Diagnostics", "endThread " + this.getName());
        requestStop();
        try {
            this.join();
            return true;
        } catch (InterruptedException e) {
            Log.d("AndroidThread", String.valueOf(e.getMessage()));
        }
        return false;
    }

    /**
     * Starts the thread
     **/
    public void startThread() {
        if (thread == null) {
            Log.d("Diagnostics", "startThread " + this.getName());
            thread = this;
            // A thread whose loop still runs goes on. One that has ended can't start again: the
            // field is cleared and the caller hears of it.
            try {
                thread.start();
            } catch (IllegalThreadStateException e) {
                if (!isAlive()) {
                    thread = null;
                    throw e;
                }
            }
        }
    }

    /**
     * Normal way of stopping thread without confirmation
     */
    public void requestStop() {
        thread = null;
    }

    /**
     * Method to override to perform a frame of work for the thread
     */
    protected abstract void runFrame();

    /**
     * When finished normally, loop will run this before onFinish is called.
     */
    protected void onLoopEnd() {
    }

    /**
     * Method to override to perform the finishing stages.
     */
    protected void onFinish() {
    }

    /**
     * After the loop ends, onLoopEnd runs first and then onFinish, both on this thread.
     */
    @Override
    public void run() {
        Thread currentThread = Thread.currentThread();
        while (thread == currentThread) {
            try {
                // brief pause between frames
                Thread.sleep(0, 1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            runFrame();
        }
        onLoopEnd();
        onFinish();
    }
}
