package com.telvorix.androidgamesdk;

/**
 * Allows the user interface to store simple key-value pairs.
 * 
 * 
 */
public interface UserInterface {
	int getInt(String key, int i);
	
	void select(int pos);
	void deselect(int pos);
	
	void putInt(String key, int value);
	
	String getLabel(int i);

	boolean getBoolean(String prefsKey, boolean b);
	
	String getString(String prefsKey, String b);
	
}
