/*
 * Groups game objects that share a position, size and artist. Each frame computeBounds runs every
 * object's update, newest first, and returns the union of their dirty rectangles padded by the
 * margin, or the holder's full area after markDirty. count caches the list size: markDirty, size
 * and computeBounds refresh it, and the hit tests and the iterator read it. Direct changes to
 * objects therefore show up there only after one of those calls. The holder is its own iterator,
 * so only one iteration runs at a time.
 */
package com.telvorix.androidgamesdk;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AndroidGameObjectHolder implements Serializable,
        Iterable<AndroidGameObject>, Iterator<AndroidGameObject> {
    // Objects
    public final ArrayList<AndroidGameObject> objects;

    /**
     * Top-left corner; width and height read as 100 through their getters while they are 0.
     */
    public int x, y;
    protected int width, height;
    private Artist artist;

    /**
     * The rough filter clears anti-aliasing and bitmap filtering, and the smooth one sets them;
     * both are built on first use.
     */
    private transient PaintFlagsDrawFilter roughFilter;
    private transient PaintFlagsDrawFilter smoothFilter;

    // Last computed Bounds
    private transient RectF boundsCache;

    // Padding added around dirty rectangles
    private int margin;

    // bounds Refresh is used when the background needs to be re-drawn.
    private boolean needsRefresh;
    protected int count;
    private Integer id;
    /**
     * Position of the shared iterator, reset by iterator().
     */
    private int iterIndex;

    public AndroidGameObjectHolder(final int id) {
        super();
        this.id = id;
        objects = new ArrayList<AndroidGameObject>();
        setArtist(new BaseGameArtist(this));
        setMargin(1);
    }

    public synchronized AndroidGameObject addObject(
            AndroidGameObject object, final AndroidGameObject parent) {
        this.getObjects().add(object);
        // Marks the holder dirty so the next computeBounds returns the whole area.
        this.markDirty();
        return object;
    }

    /**
     * Compute bounds of each AndroidGameObject and return the union of all
     * changed rectangles.
     */
    public synchronized RectF computeBounds(final long deltaTime) {
        // Dirty Rectangle
        RectF dirty;
        // See if we need to redraw everything.
        if (needsRefresh) {
            // The flag is cleared here, so one full area is returned per markDirty.
            needsRefresh = false;
            dirty = getBounds();
        } else {
            dirty = getBoundsCache();
            // Starting empty lets the first object's rectangle replace it on union instead of
            // growing a stale area.
            dirty.setEmpty();
        }
        // Cache field for faster access
        count = this.objects.size();
        for (int i = count - 1; i >= 0; i--) {
            AndroidGameObject obj = objects.get(i);
            RectF unionRect = obj.update(deltaTime, this);
            if (unionRect != null) {
                dirty.union(unionRect);
            }
        }

        // Only a non-empty result is padded; for example, margin 1 turns (10, 20, 30, 40) into (9,
        // 19, 31, 41).
        if (!dirty.isEmpty()) {
            float left = dirty.left;
            float right = dirty.right;
            float top = dirty.top;
            float bottom = dirty.bottom;
            int margin = this.margin;
            dirty.set(left - margin, top - margin, right + margin, bottom
                    + margin);
        }
        return dirty;
    }

    /**
     * Synchronous method to remove a AndroidGameObject.
     */
    public synchronized AndroidGameObject removeObject(AndroidGameObject object) {
        this.getObjects().remove(object);
        this.markDirty();
        return object;
    }

    public synchronized void clear() {
        objects.clear();
        this.markDirty();
    }

    /**
     * @return true if the point lies inside this holder's area when it has no
     *         objects, or otherwise inside any of its objects
     */
    public boolean containsPoint(int x, int y) {
        // With no objects the holder's own area counts, edges included, sized by the getters'
        // default of 100.
        if (count == 0) {
            if (x >= this.x && x <= this.x + this.getWidth()) {
                if (y >= this.y && y <= this.y + this.getHeight()) {
                    return true;
                }
            }
        } else {
            for (int i = 0; i < count; i++) {
                AndroidGameObject obj = objects.get(i);
                if (obj.containsPoint(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    public AndroidGameObject findObjectAt(int x, int y) {
        // Searches from the last index down and returns the highest-index object containing the
        // point, or null.
        for (int i = count - 1; i >= 0; i--) {
            AndroidGameObject obj = this.getObjects().get(i);
            if (obj.containsPoint(x, y)) {
                return this.getObjects().get(i);
            }
        }
        return null;

    }

    public int getHeight() {
        // A zero height is replaced by 100 and stored.
        if (height == 0)
            height = 100;
        return height;
    }

    public synchronized void setHeight(final int height) {
        // Each object keeps its top and gets the new height. The field is set afterwards so the
        // listener also receives the old value.
        for (final AndroidGameObject obj : objects) {
            obj.getChangeListener().onHeightChanged(this.height, height);
        }
        this.height = height;
    }

    @Override
    public boolean hasNext() {
        return iterIndex < this.count;
    }

    public RectF getBoundsCache() {
        if (boundsCache == null)
            boundsCache = new RectF();
        return boundsCache;
    }

    @Override
    public Iterator<AndroidGameObject> iterator() {
        // Resets the shared index and returns this holder, so a nested loop over the same holder
        // restarts the outer one.
        iterIndex = 0;
        return this;
    }

    public ArrayList<AndroidGameObject> getObjects() {
        return objects;
    }

    protected PaintFlagsDrawFilter getRoughFilter() {
        if (roughFilter == null)
            roughFilter = new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG
                    | Paint.FILTER_BITMAP_FLAG, 0);
        return roughFilter;
    }

    protected PaintFlagsDrawFilter getSmoothFilter() {
        if (smoothFilter == null)
            smoothFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                    | Paint.FILTER_BITMAP_FLAG);
        return smoothFilter;
    }

    public int getWidth() {
        if (width == 0)
            width = 100;
        return width;
    }

    public void markDirty() {
        // Forces a full-area result on the next computeBounds.
        needsRefresh = true;
        count = objects.size();
    }

    public int size() {
        count = objects.size();
        return count;
    }

    public synchronized void setX(final int x) {
        for (final AndroidGameObject obj : objects) {
            // Each object's left edge is set to the new x itself.
            obj.getChangeListener().onXChanged(this.x, x);
        }
        this.x = x;
    }

    @Override
    public AndroidGameObject next() {
        return objects.get(iterIndex++);
    }

    /**
     * Removal is not supported; the call has no effect.
     */
    @Override
    public void remove() {
    }

    public final synchronized void draw(final Canvas canvas,
                                        final AndroidBitmapManager bitmapManager) {
        getArtist().draw(canvas, bitmapManager);
    }

    public Artist getArtist() {
        return artist;
    }

    public synchronized void setWidth(final int width) {
        for (final AndroidGameObject obj : objects) {
            obj.getChangeListener().onWidthChanged(this.width, width);
        }
        this.width = width;
    }

    public synchronized void setY(final int y) {

        for (final AndroidGameObject obj : objects) {
            obj.getChangeListener().onYChanged(this.y, y);
        }
        this.y = y;
    }

    public Integer getId() {
        return this.id;
    }

    public boolean overlaps(AndroidGameObject obj) {
        // With objects, any rectangle intersection counts. With none, any corner of the object
        // inside the holder area counts; for example, x and y at 0 give the area (0, 0, 100, 100),
        // which holds the corner (90, 90).
        if (this.count > 0) {
            for (int i = count - 1; i >= 0; i--) {
                AndroidGameObject obj2 = getObjects().get(i);
                if (RectF.intersects(obj2.bounds, obj.bounds)) {
                    return true;
                }
            }
        } else {
            if (this.containsPoint((int) obj.bounds.left, (int) obj.bounds.top))
                return true;
            if (this.containsPoint((int) obj.bounds.right,
                    (int) obj.bounds.top))
                return true;
            if (this.containsPoint((int) obj.bounds.left,
                    (int) obj.bounds.bottom))
                return true;
            if (this.containsPoint((int) obj.bounds.right,
                    (int) obj.bounds.bottom))
                return true;
        }
        return false;
    }

    public void clearOutlines() {
        for (AndroidGameObject obj : getObjects()) {
            obj.setOutlined(false);
        }
    }

    /**
     * Compute bounds from all objects. Expensive method, should not change
     * frequently.
     */
    public RectF getBounds() {
        // Starts from x, y, width and height as stored, without the 100 default, then adds each
        // object's rectangle widened to whole pixels. A zero-size start is empty, so the first
        // object's rectangle replaces it.
        RectF boundsRect = getBoundsCache();
        // Default
        float left = x;
        float top = y;
        float right = left + width;
        float bottom = top + height;

        // Store Rect in boundsCache
        boundsRect.set(left, top, right, bottom);

        ArrayList<AndroidGameObject> objects = getObjects();
        for (int i = 0, l = objects.size(); i < l; i++) {
            AndroidGameObject object = objects.get(i);
            RectF objectBounds = object.bounds;
            boundsRect.union((int) objectBounds.left, (int) objectBounds.top,
                    (int) Math.ceil(objectBounds.right),
                    (int) Math.ceil(objectBounds.bottom));
        }
        return boundsRect;
    }

    public void setArtist(final Artist artist) {
        this.artist = artist;
    }

    public void setMargin(final int margin) {
        this.margin = margin;
    }

    public AndroidGameObject findObjectNear(AndroidGameObject object) {
        List<AndroidGameObject> nearby = new ArrayList<AndroidGameObject>();
        for (int i = 0; i < count; i++) {
            AndroidGameObject obj2 = getObjects().get(i);
            if (RectF.intersects(obj2.bounds, object.bounds)) {
                nearby.add(getObjects().get(i));
            }
        }
        // No hit gives null, and one or two hits give the first. Three or more give the middle
        // one; for example, five hits give index 2.
        if (nearby.isEmpty()) {
            return null;
        } else if (nearby.size() <= 2) {
            return nearby.get(0);
        } else {
            return nearby.get(nearby.size() / 2);
        }
    }
}
