package com.telvorix.androidgamesdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.telvorix.androidgamesdk.views.AndroidGameView;
import com.telvorix.ginrummy.AppHarness;
import com.telvorix.ginrummyandroid.SoundManager;
import com.telvorix.ginrummyandroid.views.GinRummySurfaceView;
import com.telvorix.ginrummyandroid.views.GinRummyView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The engine's own rules that the game rests on: action queue, touches, motion, hit-testing, dirty bounds. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    /** Cards are 100 x 140, so their speed is 0.65 px/ms and they turn 0.25 degrees/ms. */
    static final AndroidBitmapManager BITMAPS = new AndroidBitmapManager() {
        @Override
        public Bitmap getBitmap(int id) {
            return Bitmap.createBitmap(100, 140, Bitmap.Config.ARGB_8888);
        }
    };

    /** The least game: records the actions it is handed and places holder 2 by its list map. */
    static class TestGame extends AndroidGame {
        final List<Integer> handled = new ArrayList<>();

        @Override protected AndroidBitmapManager createBitmapManager() { return BITMAPS; }
        @Override protected void initGame() { setMode(1); }
        @Override protected void onUserInterfaceSet(UserInterface ui) { }
        @Override protected void onResize(GameLayout layout) { }
        @Override protected HashMap<Integer, MapPoint> buildGridMap(GameLayout layout) { return null; }
        @Override protected void handleAction(AndroidGameAction action) { handled.add(action.type); }
        @Override protected void drawUnderlay(Canvas canvas) { }
        @Override protected void drawOverlay(Canvas canvas) { }

        @Override
        protected HashMap<Integer, MapPoint> buildListMap(GameLayout layout) {
            HashMap<Integer, MapPoint> map = new HashMap<>();
            map.put(2, new MapPoint(300, 150, 80, 120));
            return map;
        }

        /** One frame that finds elapsedMs passed since the last one. */
        void frame(long elapsedMs) {
            lastUpdateTime = System.currentTimeMillis() - elapsedMs;
            update();
        }
    }

    static TestGame started() {
        return layOut(new TestGame());
    }

    static TestGame layOut(TestGame game) {
        GameLayout layout = new GameLayout();
        layout.screenWidth = 800;
        layout.screenHeight = 600;
        game.setLayout(layout);
        return game;
    }

    /** Edges to within float error (moves add up fractions). */
    static void near(float l, float t, float r, float b, RectF rect) {
        assertTrue(rect.toString(), Math.abs(rect.left - l) + Math.abs(rect.top - t)
                + Math.abs(rect.right - r) + Math.abs(rect.bottom - b) < 0.01f);
    }

    @After
    public void tearDown() {
        AppHarness.reset();
    }

    static AndroidCard card(int x, int y) {
        return new AndroidCard(x, y, 1, BITMAPS);
    }

    @Test
    public void actionQueueKeepsOrderWaitsOutDelaysAndDropsDuplicates() {
        TestGame game = started();
        AndroidGameAction delayed = new AndroidGameAction(1, 500);
        game.queueAction(delayed);
        game.queueAction(2);
        game.queueAction(new AndroidGameAction(2), true);       // a 2 is queued: dropped
        game.queueAction(new AndroidGameAction(null));
        game.queueAction(new AndroidGameAction(3), true);       // a null type matches nothing
        game.queueAction((AndroidGameAction) null);             // dropped
        game.queueAction(4);
        game.queueAction(4);
        assertTrue(game.removeAction(4));                       // only the first 4 goes
        assertFalse(game.removeAction(9));

        game.frame(300);
        assertEquals(List.of(), game.handled);                  // everything waits behind the delay
        assertTrue("delay " + delayed.delay, delayed.delay <= 200 && delayed.delay > 100);

        // Mode 2 neither runs actions nor counts its time against the delay.
        game.setMode(2);
        game.frame(5000);
        assertTrue(System.currentTimeMillis() - game.getLastUpdateTime() < 100);
        assertTrue("delay " + delayed.delay, delayed.delay > 100);
        game.setMode(0);
        game.frame(5000);
        assertTrue(game.handled.isEmpty() && delayed.delay > 100);

        game.setMode(1);
        game.frame(300);
        game.frame(0);
        assertEquals(Arrays.asList(1, 2, null, 3, 4), game.handled);
    }

    @Test
    public void touchEventsReachTheHandlerInOrderAndItsActionsAreQueued() {
        TestGame game = started();
        // The default handler ignores every touch.
        game.addTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        game.frame(16);
        assertTrue(game.handled.isEmpty());

        List<String> seen = new ArrayList<>();
        game.setTouchHandler((g, event, layout) -> {
            seen.add(event.getAction() + ":" + (int) event.getXTouch() + ":" + (int) event.getYTouch()
                    + ":" + layout.screenWidth);
            return event.getAction() == MotionEvent.ACTION_MOVE ? null
                    : new AndroidGameAction(100 + event.getAction());
        });
        // The view hands its touches to the game; they wait for the game's next frame.
        AndroidGameView view = new GinRummyView(AppHarness.app(), null);
        view.setAndroidGame(game);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 15, 25, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 30, 40, 0));
        assertTrue(seen.isEmpty());
        game.frame(16);
        assertEquals(List.of("0:10:20:800", "2:15:25:800", "1:30:40:800"), seen);
        assertEquals(List.of(100, 101), game.handled);

        // A reset drops the touches not yet handled.
        game.addTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        game.reset();
        game.frame(16);
        assertEquals(3, seen.size());
    }

    @Test
    public void objectMovesToItsTargetTurnsAndThenFiresItsRunnerOnce() {
        AndroidGameObjectHolder holder = new AndroidGameObjectHolder(1);
        AndroidCard card = card(0, 0);
        holder.addObject(card, null);
        holder.computeBounds(0);
        int[] runs = {0};
        card.setActionRunner(new AndroidActionRunner() {
            @Override
            public void run() {
                runs[0]++;
            }
        });
        card.moveTowards(100, 50);
        assertEquals(0.65f, card.getVelocityX(), 1e-4f);
        assertEquals(0.325f, card.getVelocityY(), 1e-4f);
        card.setAngle(90);

        int frames = 0;
        while (runs[0] == 0 && frames++ < 100) {
            RectF before = new RectF(card.getPolygon().computeBounds());
            RectF dirty = holder.computeBounds(16);
            // Each frame redraws where the card was and where it is now.
            assertTrue(dirty + " " + before, dirty.contains(before));
            assertTrue(dirty.contains(card.getPolygon().computeBounds()));
            if (frames == 12) // arrived, still turning: no runner yet
                near(100, 50, 200, 190, card.getBounds());
        }
        // 90 degrees at 0.25 per ms take 360 ms: 23 frames of 16 ms.
        assertEquals(23, frames);
        near(100, 50, 200, 190, card.getBounds());
        assertEquals(90f, card.getRotation(), 0f);
        assertEquals(0f, card.getVelocityX() + card.getVelocityY(), 0f);

        // At rest: nothing more to redraw and the runner is not fired again.
        assertTrue(holder.computeBounds(16).isEmpty());
        assertEquals(1, runs[0]);

        // Up and left, the other direction of travel, stops on the target as well.
        card.setAngle(0);
        card.setRotation(0);
        card.moveTowards(40, 0);
        assertEquals(-0.65f, card.getVelocityX(), 1e-4f);
        for (int i = 0; i < 20; i++)
            holder.computeBounds(16);
        near(40, 0, 140, 140, card.getBounds());
        assertEquals(2, runs[0]);
    }

    @Test
    public void aCloneMovesOnItsOwn() {
        AndroidGameObjectHolder holder = new AndroidGameObjectHolder(1);
        AndroidCard card = card(0, 0);
        AndroidGameObject copy = card.clone();
        holder.addObject(card, null);
        holder.addObject(copy, null);
        copy.moveTowards(300, 0);
        for (int i = 0; i < 40; i++)
            holder.computeBounds(16);
        near(300, 0, 400, 140, copy.getBounds());
        near(0, 0, 100, 140, card.getBounds());
    }

    @Test
    public void aLoopThatHasEndedIsNotStartedAgainUnnoticed() {
        SoundManager sounds = SoundManager.getInstance();
        assertTrue(sounds.stopAndWait());
        assertThrows(IllegalThreadStateException.class, sounds::startThread);
    }

    @Test
    public void surfaceViewIsReadyOnceItsSurfaceIsCreated() {
        GinRummySurfaceView view = new GinRummySurfaceView(AppHarness.app(), null);
        assertFalse(view.isReady());
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(view.getHolder());
        assertTrue(view.isReady());
    }

    @Test
    public void rotatedObjectsAreHitByTheirTurnedShape() {
        AndroidCard card = card(0, 0);  // centre (50, 70)
        assertTrue(card.containsPoint(2, 2));
        assertFalse(card.containsPoint(127, 56));

        card.setRotation(45);
        assertTrue(card.containsPoint(50, 70));
        assertTrue(card.containsPoint(127, 56));    // outside the upright card, inside the turned one
        assertFalse(card.containsPoint(2, 2));      // a corner the turned card no longer covers
        assertFalse(card.containsPoint(50, -10));

        // The holder hit-tests its objects the same way.
        AndroidGameObjectHolder holder = new AndroidGameObjectHolder(1);
        holder.addObject(card, null);
        assertTrue(holder.containsPoint(127, 56));
        assertSame(card, holder.findObjectAt(127, 56));
        assertNull(holder.findObjectAt(2, 2));

        card.setRotation(-90);                      // same as 270: x -20..120, y 20..120
        assertTrue(card.containsPoint(115, 70) && card.containsPoint(-15, 70));
        assertFalse(card.containsPoint(50, 10) || card.containsPoint(50, 130));
    }

    @Test
    public void holderHitTestsItsAreaWhenEmptyElseItsObjects() {
        AndroidGameObjectHolder holder = new AndroidGameObjectHolder(2);
        holder.setX(200);
        holder.setY(100);
        // Empty: its own area, 100 x 100 when no size is set, edges included.
        assertTrue(holder.containsPoint(200, 100) && holder.containsPoint(300, 200));
        assertFalse(holder.containsPoint(301, 150) || holder.containsPoint(250, 99));
        assertTrue(holder.overlaps(card(290, 190)));        // a corner falls inside
        assertFalse(holder.overlaps(card(310, 150)));

        AndroidCard a = card(0, 0), b = card(50, 0), c = card(90, 0);
        holder.addObject(a, null);
        holder.addObject(b, null);
        // With objects only they count, the topmost (last added) first.
        assertFalse(holder.containsPoint(250, 150));
        assertTrue(holder.containsPoint(120, 10));
        assertSame(b, holder.findObjectAt(60, 10));
        assertSame(a, holder.findObjectAt(10, 10));
        assertNull(holder.findObjectAt(160, 10));
        assertTrue(holder.overlaps(card(140, 130)));
        assertFalse(holder.overlaps(card(151, 0)));

        // Near: the first of one or two hits, the middle one of more.
        assertSame(a, holder.findObjectNear(card(40, 0)));
        holder.addObject(c, null);
        assertSame(b, holder.findObjectNear(card(40, 0)));
        assertNull(holder.findObjectNear(card(300, 0)));

        // The layout places a mapped holder through its setters, and its objects go along.
        TestGame game = new TestGame();
        game.objectHolders.add(holder);
        AndroidGameObjectHolder unmapped = new AndroidGameObjectHolder(4);
        unmapped.setX(7);
        game.objectHolders.add(unmapped);
        holder.clear();
        holder.addObject(a, null);
        layOut(game);
        assertEquals(300, holder.x);
        near(300, 150, 380, 270, a.getBounds());
        assertEquals(7, unmapped.x);
    }

    @Test
    public void dirtyBoundsCoverWhatChangedAndNothingElse() {
        AndroidGameObjectHolder holder = new AndroidGameObjectHolder(1);
        holder.setX(10);
        holder.setY(20);
        holder.setWidth(50);
        holder.setHeight(50);
        AndroidCard card = card(0, 0);
        holder.addObject(card, null);
        // An added object redraws the whole holder: its area and its objects, grown by the margin.
        assertEquals(new RectF(-1, -1, 101, 141), holder.computeBounds(16));
        assertTrue(holder.computeBounds(16).isEmpty());

        // A jump redraws the old and the new place (object margin 1, holder margin 1).
        card.setPosition(300, 0);
        assertEquals(new RectF(-2, -2, 402, 142), holder.computeBounds(16));
        assertTrue(holder.computeBounds(16).isEmpty());

        // The game: a full screen after layout, then only what its holders report.
        TestGame game = started();
        game.objectHolders.add(holder);
        game.frame(16);
        assertEquals(new RectF(0, 0, 800, 600), game.getBounds());
        game.frame(16);
        assertTrue(game.getBounds().isEmpty());
        card.setPosition(300, 10);
        game.frame(16);
        assertEquals(new RectF(298, -2, 402, 152), game.getBounds());
        game.markBoundsDirty();
        game.frame(16);
        assertEquals(new RectF(0, 0, 800, 600), game.getBounds());
        game.frame(16);
        assertTrue(game.getBounds().isEmpty());
        game.setMode(2);
        game.frame(16);
        assertEquals(new RectF(0, 0, 800, 600), game.getBounds());
    }
}
