package com.telvorix.ginrummy;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.telvorix.ginrummyandroid.GinRummyGame;
import com.telvorix.ginrummyandroid.activities.GinRummyActivity;
import com.telvorix.ginrummyandroid.activities.GinRummyGameActivity;
import com.telvorix.ginrummyandroid.service.GinRummyGameService;
import com.telvorix.ginrummyandroid.views.GinRummyView;

import org.koin.core.context.GlobalContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a person and the Android system would: starts the launcher, opens the
 * screens that the app's own clicks start, and does the system's part of binding the game service.
 */
public final class AppHarness {

    private AppHarness() {
    }

    /** Clears what outlives each test's Application: Koin's global context and stand-in purchases. */
    public static void reset() {
        GlobalContextExtKt.stopKoin();
        BillingClient.clearPurchases();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static GinRummyActivity startMenu() {
        final Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(GinRummyActivity.class, launch).setup().get();
    }

    /** Clicks a view and builds the activity that the click started, through onResume. */
    public static <T extends Activity> ActivityController<T> click(final Activity from, final int viewId,
                                                                  final Class<T> screen) {
        from.findViewById(viewId).performClick();
        final Intent started = shadowOf(from).getNextStartedActivity();
        if (started == null || !started.getComponent().getClassName().equals(screen.getName()))
            fail("the click started " + started + ", not " + screen.getSimpleName());
        return Robolectric.buildActivity(screen, started).setup();
    }

    /** Clicks Play on the main menu and opens the game screen with the game drawn. */
    public static ActivityController<GinRummyGameActivity> play(final GinRummyActivity menu) {
        menu.findViewById(R.id.btnPlay).performClick();
        return openGame(shadowOf(menu).getNextStartedActivity());
    }

    /**
     * Opens the game screen for an intent the app started. The window is laid out before the
     * screen resumes and binds the game service, as on a device.
     */
    public static ActivityController<GinRummyGameActivity> openGame(final Intent started) {
        bindGameService(started.getBooleanExtra("playAIMatch", false));
        final ActivityController<GinRummyGameActivity> screen =
                Robolectric.buildActivity(GinRummyGameActivity.class, started);
        screen.create().start().postCreate(null).visible();
        idle();
        screen.resume();
        waitUntil(() -> game(screen.get()) != null && game(screen.get()).isStarted(), 5000);
        return screen;
    }

    /** The system's part of bindService: one service instance, its binder handed to each bind. */
    public static GinRummyGameService bindGameService(final boolean aiMatch) {
        final Intent intent = new Intent(app(), GinRummyGameService.class).putExtra("aimatch", aiMatch);
        final GinRummyGameService service = Robolectric.buildService(GinRummyGameService.class, intent)
                .create().get();
        final IBinder binder = service.onBind(intent);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), GinRummyGameService.class), binder);
        return service;
    }

    public static GinRummyView gameView(final Activity screen) {
        return screen.findViewById(R.id.ginRummyGame);
    }

    public static GinRummyGame game(final Activity screen) {
        return (GinRummyGame) gameView(screen).getAndroidGame();
    }

    /** Runs the main looper while the game and opponent threads play, until the condition holds. */
    public static void waitUntil(final BooleanSupplier condition, final long timeoutMs) {
        final long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out after " + timeoutMs + " ms");
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger pressed at one point, moved to another and lifted there. */
    public static void drag(final View view, final float fromX, final float fromY, final float toX,
                            final float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    public static void touch(final View view, final int action, final float x, final float y) {
        final long now = SystemClock.uptimeMillis();
        final MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // Lets the game thread take the event before the next one comes.
        try {
            Thread.sleep(60);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }
}
