/*
 * Gives each subclass activity a shared lifecycle in which every callback still reaches the
 * FragmentActivity superclass. When the debug flag is set, each callback name is written under one
 * shared log tag, so the order of lifecycle events can be followed in the log. Cursors are handed
 * to the framework's managed-cursor tracking only on platform levels below Honeycomb.
 */
package com.telvorix.androidgamesdk.activities;

import android.database.Cursor;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.telvorix.androidgamesdk.Constants;

/**
 * Base for all activities: logs each lifecycle callback when Constants.DEBUG is set, and sends
 * volume keys to the music stream.
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged after super.onCreate, unlike the other callbacks here, which log before calling
        // the superclass.
        if (Constants.DEBUG)
            Log.d("Diagnostics", "onCreate");

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onDestroy() {
        if (Constants.DEBUG)
            Log.d("Diagnostics", "onDestroy");

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (Constants.DEBUG)
            Log.d("Diagnostics", "onPause");

        super.onPause();
    }

    @Override
    protected void onPostResume() {
        if (Constants.DEBUG)
            Log.d("Diagnostics", "onPostResume");

        super.onPostResume();
    }

    @Override
    protected void onRestart() {
        if (Constants.DEBUG)
            Log.d("Diagnostics", "onRestart");

        super.onRestart();
    }

    @Override
    protected void onResume() {
        if (Constants.DEBUG)
            Log.d("Diagnostics", "onResume");

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (Constants.DEBUG)
            Log.d("Diagnostics", "onSaveInstanceState");

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        if (Constants.DEBUG)
            Log.d("Diagnostics", "onStart");

        super.onStart();
    }

    @Override
    protected void onStop() {
        if (Constants.DEBUG)
            Log.d("Diagnostics", "onStop");

        super.onStop();
    }

    /**
     * Build.VERSION.SDK is a string, so it is parsed to an int before it is compared with the
     * version code. On Honeycomb and later the call does nothing, so the activity never closes or
     * requeries the cursor and the caller owns its lifetime.
     */
    @Override
    public void startManagingCursor(Cursor c) {
        // Cursors are only managed here on versions before Honeycomb
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB)
            super.startManagingCursor(c);
    }
}
