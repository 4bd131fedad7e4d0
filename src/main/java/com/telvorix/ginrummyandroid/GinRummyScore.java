package com.telvorix.ginrummyandroid;

import java.io.Serializable;

/**
 * One side's result for one hand.
 */
public class GinRummyScore implements Serializable {

    public int points;

    /** How the hand ended for this side: 1 gin, 2 knock, 3 undercut, 0 not won. */
    public int outcome;
}
