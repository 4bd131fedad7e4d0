package com.telvorix.androidgamesdk;

import java.io.Serializable;

/**
 * A queued game action: its number, and how many ms it waits before it runs.
 */
public class AndroidGameAction implements Serializable {

    public final Integer type;
    public long delay;

    public AndroidGameAction(Integer type) {
        this(type, 0);
    }

    public AndroidGameAction(Integer type, long delay) {
        this.type = type;
        this.delay = delay;
    }
}
