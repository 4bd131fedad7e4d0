/*
 * Runs a game on Android: subclasses supply setup, action handling, layout maps and drawing, while
 * this base class keeps the object holders, a touch-event queue and an action queue. Touch events
 * come in through addTouchEvent, and on each update the touch handler turns them into actions, due
 * actions go to handleAction, and every holder advances and adds its changed area to the shared
 * bounds rectangle. A caller reads getBounds after update to learn the area to repaint. draw
 * paints the background, underlay, holders and overlay, and in mode 2 a dim layer. setLayout has
 * to be called before update does anything, because it is what starts the game.
 */
package com.telvorix.androidgamesdk;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

import com.telvorix.androidgamesdk.listeners.ListenerBundle;
import com.telvorix.androidgamesdk.listeners.MessageListener;
import com.telvorix.androidgamesdk.listeners.SettingsChangeListener;
import com.telvorix.androidgamesdk.listeners.SoundListener;
import com.telvorix.androidgamesdk.listeners.ViewUpdateListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public abstract class AndroidGame implements Serializable {

    // Game State
    private boolean started;
    /**
     * Not serialized; getBitmapManager recreates it through createBitmapManager on first use.
     */
    private transient AndroidBitmapManager bitmapManager;

    // Drawing
    private transient RectF bounds;
    /**
     * When set, the next normal update makes bounds the whole screen instead of starting empty.
     */
    private boolean boundsDirty;

    /**
     * Updated and drawn in list order, and matched to layout points by holder id in
     * positionObjects.
     */
    protected ArrayList<AndroidGameObjectHolder> objectHolders;
    /**
     * 0 makes update do nothing, and 2 repaints the whole screen without advancing objects and
     * dims it in draw; any other value runs a normal frame.
     */
    protected int mode;

    // Threads
    private transient AndroidGameThread gameThread;

    /**
     * Handed to the touch handler with every event; setLayout also reads the screen size from it.
     */
    private transient GameLayout layout;
    private int width;
    private int height;

    // Time
    protected long lastUpdateTime;

    // Touch Handler
    private final PooledLinkedList<AndroidTouchEvent> touchEvents;
    /**
     * First-in first-out queue; every method shown that reads or changes it first locks on it.
     */
    private final LinkedList<AndroidGameAction> actions;
    /**
     * Starts as a NullTouchHandler so processTouchEvents never works with a null handler.
     */
    private TouchHandler touchHandler;

    private transient UserInterface userInterface;

    // Listeners
    private transient ArrayList<MessageListener> messageListeners;
    /**
     * notifySoundListeners loops over this list without a null check, so addListeners must have
     * run first.
     */
    private transient ArrayList<SoundListener> soundListeners;
    private transient ArrayList<ViewUpdateListener> updateListeners;
    private transient ArrayList<ViewUpdateListener> viewListeners;
    private transient ArrayList<SettingsChangeListener> settingsListeners;

    /**
     * Create a new AndroidGame instance.
     *
     */
    public AndroidGame() {
        // The listener lists are transient and left null here; addListeners creates each one on
        // demand, also after deserialization.
        actions = new LinkedList<AndroidGameAction>();
        objectHolders = new ArrayList<AndroidGameObjectHolder>();
        touchEvents = new PooledLinkedList<AndroidTouchEvent>();
        touchHandler = new NullTouchHandler();
        started = false;
    }

    /**
     * Each non-null entry of the bundle is appended to its list, and null entries are skipped.
     * Adding the same bundle twice registers its listeners twice. A user interface in the bundle
     * replaces the current one and fires onUserInterfaceSet.
     */
    public void addListeners(final ListenerBundle listeners) {
        // Initialize Listeners
        if (viewListeners == null)
            viewListeners = new ArrayList<ViewUpdateListener>();
        if (messageListeners == null)
            messageListeners = new ArrayList<MessageListener>();
        if (settingsListeners == null)
            settingsListeners = new ArrayList<SettingsChangeListener>();

        if (soundListeners == null)
            soundListeners = new ArrayList<SoundListener>();

        if (updateListeners == null)
            updateListeners = new ArrayList<ViewUpdateListener>();

        ViewUpdateListener listener = listeners.viewListener;
        if (listener != null)
            viewListeners.add(listener);
        MessageListener messageListener = listeners.messageListener;
        if (messageListener != null)
            messageListeners.add(messageListener);
        SettingsChangeListener settingsListener = listeners
                .configListener;
        if (settingsListener != null)
            settingsListeners.add(settingsListener);
        SoundListener soundListener = listeners.soundListener;
        if (soundListener != null)
            soundListeners.add(soundListener);
        ViewUpdateListener updateListener = listeners.viewUpdateListener;
        if (updateListener != null)
            updateListeners.add(updateListener);

        UserInterface uInterface = listeners.userInterface;
        if (uInterface != null)
            setUserInterface(uInterface);
    }

    /**
     * Drains the touch queue under its lock. Each event is mapped to an action using the current
     * layout, queued, and then passed to AndroidTouchEvent.recycle; queueAction drops a null
     * action. The actions lock is taken while the touch lock is held.
     */
    public final void processTouchEvents() {
        // Process Touch Events
        AndroidTouchEvent touchEvent = null;
        synchronized (touchEvents) {
            touchEvent = touchEvents.poll();
            while (touchEvent != null) {
                final AndroidGameAction action = touchHandler.handleTouch(this,
                        touchEvent, layout);
                queueAction(action);
                AndroidTouchEvent.recycle(touchEvent);
                touchEvent = touchEvents.poll();
            }
        }
    }

    protected void setMode(final int mode) {
        this.mode = mode;
    }

    /**
     * Fills the whole canvas with black; subclasses may override it.
     */
    protected void drawBackground(final Canvas canvas) {
        canvas.drawColor(Color.BLACK);
    }

    /**
     * Also pushes the width to the bitmap manager, which creates the manager if it does not exist
     * yet.
     */
    protected void setWidth(final int width) {
        this.width = width;
        if (getBitmapManager() != null)
            getBitmapManager().setScreenWidth(width);
    }

    public int getMode() {
        return mode;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public UserInterface getUserInterface() {
        return userInterface;
    }

    /**
     * Sets the whole screen as the repaint area now and flags the next normal update to do the
     * same.
     */
    public void resetBounds() {
        boundsDirty = true;
        getBounds().set(0, 0, width, height);
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Pending touch events are recycled without being handled, and queued actions stay. If a game
     * thread is set, the call blocks until its loop ends.
     */
    public void reset() {
        synchronized (touchEvents) {
            AndroidTouchEvent touchEvent = touchEvents.poll();
            while (touchEvent != null) {
                AndroidTouchEvent.recycle(touchEvent);
                touchEvent = touchEvents.poll();
            }
        }

        if (gameThread != null)
            gameThread.stopAndWait();
    }

    public void markBoundsDirty() {
        boundsDirty = true;
    }

    /**
     * Before start nothing happens. In a normal frame bounds starts empty, or full screen when
     * dirty. Then touches become actions, due actions run, and holders add their changed areas to
     * bounds.
     */
    public final void update() {
        if (!started)
            return;
        final int mode = this.getMode();

        switch (mode) {
            // Leaves bounds and lastUpdateTime unchanged, so the time spent in this mode lands in
            // the delta of the next normal frame.
            case 0:
                return;
            case 2:
                // Full redraw without advancing game time
                getBounds().set(0, 0, width, height);
                // Moving lastUpdateTime forward here keeps the time spent in mode 2 out of the
                // next normal frame's delta and out of action delays.
                lastUpdateTime = System.currentTimeMillis();
                break;
            default:
                // If boundsDirty has been set to true redraw
                // completely.
                if (boundsDirty) {
                    getBounds().set(0, 0, width, height);
                    boundsDirty = false;
                } else {
                    getBounds().setEmpty();
                }

                processTouchEvents();

                synchronized (actions) {
                    AndroidGameAction action = actions.poll();
                    while (action != null) {
                        // An action with no delay left runs at once. The first one still waiting
                        // loses the time since the last frame and goes back to the head, so every
                        // action queued after it waits too. Example: delay 100, last update at
                        // 1000 and now 1016 give delay 84.
                        if (action.delay <= 0) {
                            handleAction(action);
                        } else {
                            action.delay -= System.currentTimeMillis()
                                    - lastUpdateTime;
                            actions.addFirst(action);
                            break;
                        }
                        action = actions.poll();
                    }
                }

                final long currentTime = System.currentTimeMillis();

                final long deltaTime = currentTime - lastUpdateTime;
                // Same as setting lastUpdateTime to currentTime; deltaTime is the milliseconds
                // since the previous frame.
                lastUpdateTime += deltaTime;
                updateObjects(deltaTime);
                break;

        }
    }

    protected AndroidBitmapManager getBitmapManager() {
        if (bitmapManager == null) {
            bitmapManager = createBitmapManager();
        }
        return bitmapManager;
    }

    /**
     * Width and height are compared before they are overwritten. The first call runs startGame and
     * sets started; later calls run onResize only when the size differs, for example 480x800
     * followed by 800x480. Every call marks bounds dirty and repositions the holders.
     */
    public final void setLayout(final GameLayout layout) {
        this.layout = layout;

        final int layoutHeight = layout.screenHeight;
        final int layoutWidth = layout.screenWidth;

        Log.d("MyApp", "Height " + Integer.toString(layoutHeight));
        // A size change after the game has started triggers onResize
        final boolean forcePositionObjects = (layoutWidth != width)
                || (layoutHeight != height);

        setHeight(layoutHeight);
        setWidth(layoutWidth);
        if (!started) {
            startGame();
            started = true;
        } else if (forcePositionObjects) {
            onResize(layout);
        }
        boundsDirty = true;
        positionObjects(layout);

    }

    public ArrayList<AndroidGameObjectHolder> getObjectHolders() {
        return objectHolders;
    }

    public final void setUserInterface(final UserInterface userInterface) {
        this.userInterface = userInterface;
        onUserInterfaceSet(userInterface);
    }

    protected void dispatchUserInterfaceEvent(final int event) {
        if (userInterface != null)
            userInterface.onGameEvent(event);
    }

    protected abstract AndroidBitmapManager createBitmapManager();

    protected abstract void initGame();

    protected abstract void onUserInterfaceSet(
            final UserInterface userInterface);

    protected abstract void onResize(final GameLayout layout);

    /**
     * Builds a map from holder id to position when the layout is a grid.
     */
    protected abstract HashMap<Integer, MapPoint> buildGridMap(
            final GameLayout layout);

    protected void setHeight(final int height) {
        this.height = height;
        if (getBitmapManager() != null)
            getBitmapManager().setScreenHeight(height);
    }

    /**
     * Created lazily at the current size. This one rectangle is reset and grown by update and read
     * by whoever repaints, so callers see it change on each frame.
     */
    public RectF getBounds() {
        if (bounds == null) {
            bounds = new RectF(0, 0, width, height);
        }
        return bounds;
    }

    /**
     * Queue an AndroidGameAction
     *
     * @param action
     *            The action to queue.
     */
    public final void queueAction(int action) {
        // Wraps the int as the action's Integer type and queues it as a non-singleton.
        queueAction(new AndroidGameAction(Integer.valueOf(action)));
    }

    /**
     * Queue an AndroidGameAction
     *
     * @param action
     *            The action to queue.
     */
    public final void queueAction(final AndroidGameAction action) {
        // A null action, such as a touch handler may return, is ignored.
        if (action == null)
            return;
        queueAction(action, false);
    }

    /**
     * Queue an AndroidGameAction
     *
     * @param action
     *            The action to queue.
     */
    public final void queueAction(final AndroidGameAction action,
                                  final boolean singleton) {
        synchronized (actions) {
            // With singleton set, the action is skipped when any queued action has an equal
            // non-null type. An action whose own type is null never matches and is always added.
            if (singleton) {
                boolean queueHasType = false;
                final int size = actions.size();
                for (int i = 0; i < size; i++) {
                    final AndroidGameAction queuedAction = actions.get(i);
                    if (queuedAction != null && queuedAction.type != null
                            && queuedAction.type.equals(action.type))
                        queueHasType = true;
                }
                if (queueHasType)
                    return;
            }
            actions.add(action);
        }
    }

    /**
     * Removes only the first queued action whose type equals the given value, and returns false
     * when none does.
     */
    public final boolean removeAction(Integer action) {
        boolean removed = false;
        synchronized (actions) {
            AndroidGameAction removedAction = null;
            final int size = actions.size();
            for (int i = 0; i < size; i++) {
                final AndroidGameAction queuedAction = actions.get(i);
                if (queuedAction != null && queuedAction.type != null
                        && queuedAction.type.equals(action)) {
                    removedAction = queuedAction;
                    break;
                }
            }
            if (removedAction != null) {
                actions.remove(removedAction);
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Grows the game bounds by each holder's dirty rectangle; an empty holder rectangle leaves
     * bounds as it is.
     */
    public void updateObjects(final long deltaTime) {
        final RectF bounds = this.getBounds();
        for (int i = 0, l = objectHolders.size(); i < l; i++) {
            final AndroidGameObjectHolder holder = objectHolders.get(i);
            bounds.union(holder.computeBounds(deltaTime));
        }
    }

    /**
     * Later holders paint over earlier ones. In mode 2 a black layer with alpha 100 of 255 is
     * drawn over everything.
     */
    public synchronized void draw(final Canvas canvas) {
        drawBackground(canvas);
        drawUnderlay(canvas);
        final AndroidBitmapManager manager = getBitmapManager();
        for (int i = 0, l = objectHolders.size(); i < l; i++) {
            final AndroidGameObjectHolder holder = objectHolders.get(i);
            holder.draw(canvas, manager);
        }
        drawOverlay(canvas);

        // Dim the screen
        if (mode == 2) {
            canvas.drawColor(Color.argb(100, 0, 0, 0));
        }
    }

    /**
     * Synchronized on the game like draw, so initGame does not overlap a draw call.
     */
    protected final synchronized void startGame() {

        initGame();
    }

    /**
     * Copies the action and coordinates into an event from AndroidTouchEvent.obtain and queues it
     * for the next processTouchEvents. Returns the result of the list add.
     */
    public boolean addTouchEvent(MotionEvent motionEvent) {
        synchronized (touchEvents) {
            final AndroidTouchEvent touchEvent = AndroidTouchEvent.obtain(
                    motionEvent.getAction(), motionEvent.getX(),
                    motionEvent.getY());
            return touchEvents.add(touchEvent);
        }
    }

    /**
     * Chooses the grid or list map by layout type; holders whose id has no point in the map keep
     * their position.
     */
    protected final void positionObjects(final GameLayout layout) {
        final HashMap<Integer, MapPoint> pointMap;
        if (layout.isGridLayout()) {
            pointMap = buildGridMap(layout);
        } else {
            pointMap = buildListMap(layout);
        }
        for (final AndroidGameObjectHolder holder : objectHolders) {
            final MapPoint mapPoint = pointMap.get(holder.getId());
            if (mapPoint != null) {
                mapPoint.applyTo(holder);
            }
        }
    }

    public void setTouchHandler(TouchHandler handler) {
        touchHandler = handler;
    }

    protected void notifySoundListeners(final boolean playMusic) {
        for (final SoundListener listener : soundListeners) {
            listener.onSoundChange(playMusic);
        }
    }

    /**
     * Does nothing before addListeners has created the list; the same holds for notifyMessage.
     */
    protected void notifyViewUpdate(final int code, final String extras) {
        if (updateListeners != null) {
            for (final ViewUpdateListener listener : updateListeners) {
                listener.notifyViewUpdate(code, extras);
            }
        }
    }

    protected void notifyMessage(int messageCode, DialogData dialogData) {
        if (messageListeners != null) {
            for (final MessageListener listener : messageListeners) {
                listener.notifyMessage(messageCode, dialogData);
            }
        }
    }

    // Override these methods in your subclass.
    protected abstract void handleAction(AndroidGameAction gameAction);

    /**
     * Painted after the background and before the holders.
     */
    protected abstract void drawUnderlay(Canvas canvas);

    /**
     * Painted after the holders and before the mode 2 dim layer.
     */
    protected abstract void drawOverlay(Canvas canvas);

    // Build list map, only called when the layout is not grid based.
    protected abstract HashMap<Integer, MapPoint> buildListMap(
            final GameLayout layout);
}
