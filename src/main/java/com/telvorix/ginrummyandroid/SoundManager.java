/*
 * Plays the game's sound effects from one shared instance. init builds it from the application
 * context, loads the clips into a SoundPool, starts its worker thread and listens for the sound
 * preference; getInstance returns null until init has run. When sound is enabled, playSound queues
 * clip ids, and runFrame on the worker thread drains that queue about every 10 ms, playing each
 * clip at the current music-stream volume. Id 7 skips the queue and plays at once on the caller's
 * thread. requestStop releases the pool before the thread stops.
 */
package com.telvorix.ginrummyandroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.telvorix.androidgamesdk.AndroidThread;
import com.telvorix.ginrummy.R;
import com.telvorix.ginrummyandroid.activities.GameSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

/***
 * Plays sounds
 * 
 */
public class SoundManager extends AndroidThread implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Shared by callers of playSound and the worker thread, so every access is synchronized on
     * this queue.
     */
    private final Queue<Integer> pendingSounds;
    private static SoundManager instance;
    private AudioManager audioManager;
    private Context context;
    private SoundPool soundPool;
    private HashMap<Integer, Integer> soundIds;

    private boolean enabled;

    /**
     * Order matters: the context is set before loadSounds reads it, and the queue exists before
     * startThread, so runFrame never polls a null queue.
     */
    private SoundManager(Context context) {
        setContext(context.getApplicationContext());
        setName("SoundManager");
        setEnabled(GameSettings.isSoundEnabled(context));
        pendingSounds = new LinkedList<Integer>();
        loadSounds();
        startThread();
        GameSettings.registerPreferenceListener(context, this);
    }

    public static void init(Context context) {
        instance = new SoundManager(context);
    }

    public static SoundManager getInstance() {
        return instance;

    }

    /**
     * Runs on the caller's thread through MediaPlayer rather than the queue; the player is released
     * once it has played.
     */
    private int playRandomFan() {
        Random rnd = new Random();
        ArrayList<Integer> fanSounds = new ArrayList<Integer>();
        fanSounds.add(Integer.valueOf(R.raw.fan1));
        fanSounds.add(Integer.valueOf(R.raw.fan2));

        int index = rnd.nextInt(fanSounds.size());
        MediaPlayer mp = MediaPlayer.create(getContext(), fanSounds.get(index));
        // The float cast avoids integer division; for example, a stream volume of 5 with a maximum
        // of 15 gives about 0.33 on both channels.
        float volume = ((float) audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC))
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mp.setVolume(volume, volume);
        mp.seekTo(0);
        // Each call creates a new player, and it frees itself when playback completes.
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.start();
        // Returns the raw resource id of the clip that was chosen.
        return fanSounds.get(index);
    }

    /***
     * Loads all sound resources that we might use
     */
    private final void loadSounds() {
        // Up to 4 sounds can play at once. The map keys are the id values that playSound accepts.
        // Any id other than these keys and 7 has no entry, and runFrame then fails on the null
        // lookup.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        // Values are the sample ids that SoundPool.load returns, and runFrame passes them to play.
        soundIds = new HashMap<Integer, Integer>();
        audioManager = (AudioManager) getContext().getSystemService(
                Context.AUDIO_SERVICE);
        soundIds.put(1,
                soundPool.load(getContext(), R.raw.woosh, 1));
        soundIds.put(5,
                soundPool.load(getContext(), R.raw.shuffleshort, 1));
        soundIds.put(3, soundPool.load(getContext(), R.raw.deal, 1));
        soundIds.put(2,
                soundPool.load(getContext(), R.raw.carddown, 1));
        soundIds.put(10,
                soundPool.load(getContext(), R.raw.cardintohand, 1));
    }

    /**
     * @see com.telvorix.androidgamesdk.AndroidThread#onFinish()
     */
    @Override
    protected void onFinish() {
        // Drops the context reference once the thread has finished.
        setContext(null);

        super.onFinish();
    }

    /**
     * @see com.telvorix.androidgamesdk.AndroidThread#requestStop()
     */
    @Override
    public void requestStop() {
        soundPool.release();
        super.requestStop();
    }

    @Override
    protected void runFrame() {

        // Throttles the loop to roughly one pass every 10 ms; an interrupt is only logged, and the
        // frame still drains the queue.
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The whole queue is drained under the lock, so a playSound call waits while clips are
        // being started.
        synchronized (pendingSounds) {
            Integer nextSound = pendingSounds.poll();
            while (nextSound != null) {

                float volume = ((float) audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC))
                        / audioManager
                                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Priority 1, no looping (0) and normal playback rate (1).
                soundPool.play(soundIds.get(nextSound).intValue(), volume,
                        volume, 1, 0, 1);
                nextSound = pendingSounds.poll();
            }
        }

    }

    /**
     * @return the context
     */
    public final Context getContext() {
        return context;
    }

    /**
     * @return the enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences,
     *      java.lang.String)
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        // Only the sound key is handled; the current enabled value is the default if the key is
        // absent.
        if (key.equals("pref_sound")) {
            setEnabled(sharedPreferences.getBoolean(key, isEnabled()));
        }
    }

    public void playSound(int id) {
        // While sound is disabled, ids are dropped rather than kept for later.
        if (isEnabled()) {
            // the fan sound is played with a MediaPlayer
            if (id == 7)
                playRandomFan();
            else
                synchronized (pendingSounds) {
                    pendingSounds.add(id);
                }
        }
    }

    /**
     * @param context
     *            the context to set
     */
    public final void setContext(Context context) {
        this.context = context;
    }

    /**
     * @param enabled
     *            the enabled to set
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
