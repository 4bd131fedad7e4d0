package com.telvorix.androidgamesdk;

/**
 * What a game message hands to the dialog it opens.
 */
public class DialogData {
}
