/*
 * A single compile-time switch, DEBUG, set to false.
 */
package com.telvorix.androidgamesdk;

public class Constants {
    public static final boolean DEBUG = false;
}
