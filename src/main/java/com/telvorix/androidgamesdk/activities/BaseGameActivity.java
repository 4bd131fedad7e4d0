/*
 * Binds to a game service while the activity is resumed. onResume builds a fresh connection and
 * binds with auto-create to the service class the subclass names; once connected, it registers the
 * activity as a game-loaded listener. onPause unbinds and unregisters. The service reference is
 * null whenever no connection is live, so getGameService can return null.
 */
package com.telvorix.androidgamesdk.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.telvorix.androidgamesdk.service.GameLoadedListener;
import com.telvorix.androidgamesdk.service.GameService;

public abstract class BaseGameActivity extends BaseActivity implements GameLoadedListener {
    /* fields */
    private GameService gameService;
    /**
     * Non-null only between onResume and onPause; a new one is made on every resume.
     */
    private ServiceConnection serviceConnection;

    /* properties */
    protected GameService getGameService() {
        return gameService;
    }

    /* methods */
    protected abstract Class<?> getGameServiceClass();

    @Override
    protected void onPause() {
        super.onPause();

        // The service reference is kept until after unbinding so the activity can still remove
        // itself as a listener; removing the last listener makes the service unload its game.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        if (gameService != null)
            gameService.removeListener(this);
        // Cleared even if the connection never completed, so getGameService returns null while
        // paused.
        gameService = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // The cast works only for a service in this process whose onBind returns its
                // LocalBinder.
                gameService = ((GameService.LocalBinder) service).getService();
                // addListener calls onGameLoaded straight away if the game is already loaded.
                gameService.addListener(BaseGameActivity.this);
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                // Only the reference is dropped; the activity stays in the service's listener
                // list.
                gameService = null;
            }
        };
        Intent intent = new Intent(this, getGameServiceClass());
        prepareIntent(intent);
        if (!bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE))
            throw new UnsupportedOperationException("Error Binding to GameService.");
    }

    /**
     * Called just before binding; the service passes this intent's extras to handleExtras in
     * onBind.
     */
    protected void prepareIntent(Intent intent) {
        // Do Nothing
    }
}
