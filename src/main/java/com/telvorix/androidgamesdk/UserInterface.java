package com.telvorix.androidgamesdk;

/**
 * Allows the user interface to store simple key-value pairs.
 * 
 * 
 */
public interface UserInterface {
	int getInt(String key, int defaultValue);
	
	void showToast(int toastId);
	void onGameEvent(int event);
	
	void putInt(String key, int value);
	
	String getLabel(int index);

	boolean getBoolean(String key, boolean defaultValue);
	
	String getString(String key, String defaultValue);
	
}
