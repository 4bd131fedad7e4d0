package com.telvorix.ginrummy;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.telvorix.androidgamesdk.AndroidGameObject;
import com.telvorix.androidgamesdk.AndroidGameObjectHolder;
import com.telvorix.androidgamesdk.service.GameLoadedListener;
import com.telvorix.androidgamesdk.service.GameService;
import com.telvorix.ginrummyandroid.AndroidData;
import com.telvorix.ginrummyandroid.GinRummyGame;
import com.telvorix.ginrummyandroid.activities.GinRummyActivity;
import com.telvorix.ginrummyandroid.activities.GinRummyGameActivity;
import com.telvorix.ginrummyandroid.service.GinRummyGameService;
import com.telvorix.ginrummyandroid.views.GinRummyView;

import org.koin.core.context.GlobalContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a person and the Android system would: starts the launcher, opens the
 * screens that the app's own clicks start, and does the system's part of binding the game service.
 */
public final class AppHarness {

    private static final List<ActivityController<GinRummyGameActivity>> SCREENS = new ArrayList<>();

    private AppHarness() {
    }

    /**
     * Clears what outlives each test's Application: running game screens, Koin's global context,
     * stand-in purchases and the open database.
     */
    public static void reset() {
        // Leaves each game screen still running, so no game or opponent thread outlives the test.
        for (final ActivityController<GinRummyGameActivity> screen : SCREENS) {
            if (screen.get().isResumed())
                screen.pause();
        }
        SCREENS.clear();
        GlobalContextExtKt.stopKoin();
        BillingClient.clearPurchases();
        // A screen's database tasks (stats figures, a name change) run on AsyncTask's serial
        // executor: a task queued behind them ends after them, so none opens the database again
        // once it is closed.
        final FutureTask<Void> drained = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(drained);
        try {
            drained.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        freshDatabase();
    }

    /** Closes the database AndroidData keeps open for the whole process, so the next opens anew. */
    public static void freshDatabase() {
        try {
            final Class<?> helper = Class.forName(AndroidData.class.getName() + "$DatabaseHelper");
            for (String name : new String[]{"writableDatabase", "instance"}) {
                final Field field = helper.getDeclaredField(name);
                field.setAccessible(true);
                if (field.get(null) instanceof SQLiteDatabase)
                    ((SQLiteDatabase) field.get(null)).close();
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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
        SCREENS.add(screen);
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

    /**
     * Leaves the game screen and comes back (onPause, then onResume), as a person switching apps
     * does. While it is away no game thread runs, and the action gets the game the service holds.
     */
    public static void awayAndBack(final ActivityController<GinRummyGameActivity> screen,
                                   final Consumer<GinRummyGame> whileAway) {
        screen.pause();
        final GameService[] service = new GameService[1];
        final GinRummyGame[] held = new GinRummyGame[1];
        final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName name, final IBinder binder) {
                service[0] = ((GameService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(final ComponentName name) {
            }
        };
        app().bindService(new Intent(app(), GinRummyGameService.class), connection, Context.BIND_AUTO_CREATE);
        idle();
        final GameLoadedListener peek = new GameLoadedListener() {
            @Override
            public void onGameLoaded(final com.telvorix.androidgamesdk.AndroidGame game) {
                held[0] = (GinRummyGame) game;
            }

            @Override
            public void onGamePaused() {
            }

            @Override
            public void onGameResumed() {
            }
        };
        service[0].addListener(peek);
        whileAway.accept(held[0]);
        screen.resume();
        waitUntil(() -> game(screen.get()) == held[0], 5000);
        service[0].removeListener(peek);
        app().unbindService(connection);
    }

    /**
     * Stacks the cards for the deal still to come, through the game's own holders (card ids: suit *
     * 13 + rank - 1, suits clubs, diamonds, hearts, spades): all 52 are gathered, each hand gets its
     * ten, and the stock the rest with stockTop[0] on top. The game then deals the 21st card, the
     * top one, to the side on turn. Call it while the game is dealing (mode 8) and no thread runs.
     */
    public static void stackDeal(final GinRummyGame game, final int[] player, final int[] opponent,
                                 final int... stockTop) {
        if (game.getMode() != 8)
            fail("not dealing: mode " + game.getMode());
        final ArrayList<AndroidGameObjectHolder> holders = game.getObjectHolders();
        final AndroidGameObject[] byId = new AndroidGameObject[52];
        for (final AndroidGameObjectHolder holder : holders) {
            for (final AndroidGameObject card : holder.objects)
                byId[card.getBitmapId()] = card;
            holder.clear();
        }
        for (final int id : player)
            holders.get(4).addObject(take(byId, id), null);
        for (final int id : opponent)
            holders.get(3).addObject(take(byId, id), null);
        for (final AndroidGameObject card : byId)
            if (card != null && !contains(stockTop, card.getBitmapId()))
                holders.get(1).addObject(card, null);
        for (int i = stockTop.length - 1; i >= 0; i--)
            holders.get(1).addObject(take(byId, stockTop[i]), null);
    }

    private static AndroidGameObject take(final AndroidGameObject[] byId, final int id) {
        final AndroidGameObject card = byId[id];
        if (card == null)
            fail("card " + id + " laid out twice");
        byId[id] = null;
        return card;
    }

    private static boolean contains(final int[] ids, final int id) {
        for (final int i : ids)
            if (i == id)
                return true;
        return false;
    }

    /** Runs the main looper, its clock going on, until a showing dialog of the type is the latest. */
    public static <T extends Dialog> T waitForDialog(final Class<T> type, final long timeoutMs) {
        final long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            final Dialog dialog = ShadowDialog.getLatestDialog();
            if (type.isInstance(dialog) && dialog.isShowing())
                return type.cast(dialog);
            if (System.currentTimeMillis() > end)
                fail("no " + type.getSimpleName() + " after " + timeoutMs + " ms");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
