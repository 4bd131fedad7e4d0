/*
 * Models one moving sprite: bounds hold its current rectangle, while x and y hold the corner it is
 * heading for, and velocityX and velocityY point toward that corner at the set speed. Each frame
 * the holder calls update, which lets the updater (a LinearUpdater by default) produce a dirty
 * rectangle and merges in the areas that markAreaDirty collected. Hit tests and dirty areas use
 * the plain bounds when rotation is 0 and a polygon otherwise. The default artist throws on draw,
 * so a working artist must be set before the object is drawn.
 */
package com.telvorix.androidgamesdk;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.io.Serializable;

/**
 * Represents any object on the game screen that's position will be updated on
 * its own without explicit command.
 *
 */
public abstract class AndroidGameObject implements GameObject, Serializable, Cloneable {

    private int bitmapId;
    /**
     * Target position of the top-left corner, set by moveTowards and setPosition; bounds holds the
     * current place.
     */
    private float x, y;
    private float rotation;
    /**
     * Target rotation returned by getTargetRotation.
     */
    private float angle;

    private boolean collidable;
    private ChangeListener changeListener;
    /**
     * Current rectangle, read directly by holders for overlap tests and for their bounds.
     */
    public SerializableRectF bounds;
    /**
     * Accumulates old and new areas from markAreaDirty until update merges and empties it.
     */
    private transient RectF extraBounds;
    private transient Polygon polygon;
    private float velocityX;
    private float velocityY;
    /**
     * Holds the rotation speed.
     */
    private float scale;
    private float speed;
    private ObjectUpdater updater;
    private Artist artist;
    private transient AndroidActionRunner actionRunner;

    /**
     * Extra pixels added on each side of the unrotated dirty area.
     */
    private int margin;

    /**
     * Constructor
     *
     * @param x             is the left location of the object
     * @param y             is the top location of the object
     * @param bitmapId      the id of the bitmap used for this object.
     * @param bitmapManager supplies the bitmap that sizes this object.
     */
    public AndroidGameObject(int x, int y, int bitmapId, AndroidBitmapManager bitmapManager) {
        // Without a bitmap manager the size cannot be read, so construction fails at once.
        if (bitmapManager == null)
            throw new UnsupportedOperationException(
                    "AndroidBitmapManager can not be null, use alternate constructor.");
        // The bitmap's width and height set the bounds size and, through initialize, the speeds.
        initialize(x, y, bitmapId, bitmapManager.getBitmap(bitmapId).getWidth(),
                bitmapManager.getBitmap(bitmapId).getHeight());


    }

    /** Initialize many class members */
    private final void initialize(final int left, final int top,
                                  final int bitmapId, final int width, final int height) {
        setUpdater(new LinearUpdater(this));
        setArtist(new Artist() {

            @Override
            public void draw(Canvas canvas, AndroidBitmapManager bitmapManager) {
                throw new UnsupportedOperationException(
                        "Stub! Draw not implemented.");
            }

        });
        // bounds must exist before setSpeed, which recomputes velocities with moveTowards. The
        // target equals the current corner here, so both velocities stay 0.
        bounds = new SerializableRectF(left, top, left + width, top + height);
        this.bitmapId = bitmapId;
        x = left;
        y = top;
        float rotationSpeed;
        float speed;
        // Rotation speed and speed follow the bitmap width. Example: width 200 gives rotation
        // speed 0.5 and speed 1.3. A width of 0 or less gives 0.4 for both.
        if (width > 0) {
            rotationSpeed = width * .0025f;
            speed = width * .0065f;
        } else {
            rotationSpeed = 1 * .4f;
            speed = 1 * .4f;
        }
        this.setSpeed(speed);
        this.setRotationSpeed(rotationSpeed);
        this.setMargin(1);
    }

    /**
     * How much bigger than bounds should this object be computed.
     */
    private int getMargin() {
        return margin;
    }

    /**
     * Unrotated, the area is the bounds widened by the margin and truncated to ints; for example,
     * left 10.7 with margin 1 gives 9. Rotated, it is the polygon's bounding box.
     */
    private void markAreaDirty() {
        RectF extraBounds = getExtraBounds();
        if (rotation == 0) {
            int m = this.getMargin();
            extraBounds.union((int) bounds.left - m,
                    (int) bounds.top - m, (int) bounds.right + m,
                    (int) bounds.bottom + m);
        } else {
            extraBounds.union(getPolygon().computeBounds());
        }

    }

    /**
     * Only sets a target whose center is (cx, cy) and the matching velocities; the bounds are not
     * moved here.
     */
    public void setCenter(float cx, float cy) {
        float halfWidth = (bounds.width() / 2);
        float halfHeight = (bounds.height() / 2);
        this.moveTowards(cx - halfWidth, cy - halfHeight);
    }

    /**
     * Moves the bounds at once and marks both the old and new areas for repaint; the target
     * becomes the new corner.
     */
    public void setPosition(float left, float top) {
        markAreaDirty();
        bounds.offsetTo(left, top);
        y = top;
        x = left;
        markAreaDirty();
    }

    /**
     * The offset is added to the current target, not to the bounds.
     */
    public void translate(float addX, float addY) {
        markAreaDirty();
        this.moveTowards(x + addX, y + addY);
        markAreaDirty();
    }

    /** Check if the point is contained in this object. */
    public boolean containsPoint(int x, int y) {
        // Rotated objects are tested against the polygon, so corners of the bounds that lie
        // outside the turned shape do not count.
        if (rotation == 0) {
            return bounds.contains(x, y);
        } else {
            return getPolygon().contains(x, y);
        }
    }

    @Override
    public RectF getExtraBounds() {
        if (extraBounds == null)
            extraBounds = new RectF();
        return extraBounds;
    }

    /**
     * Stops the action runner, if there is one.
     */
    @Override
    public void stop() {
        if (actionRunner != null)
            actionRunner.stop();
    }

    @Override
    public float getTargetRotation() {
        return this.getAngle();
    }

    @Override
    public float getTargetX() {
        return x;
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    @Override
    public int getBitmapId() {
        return bitmapId;
    }

    @Override
    public float getVelocityY() {
        return velocityY;
    }

    public ChangeListener getChangeListener() {
        // Created once and cached. Width and height changes keep the left and top edges. X and y
        // changes move the bounds so that their corner equals the new value itself, not shifted by
        // the difference from the old one.
        if (changeListener == null) {
            changeListener = new ChangeListener() {

                @Override
                public void onWidthChanged(int oldValue, int newValue) {
                    bounds.set(bounds.left, bounds.top, bounds.left
                            + newValue, bounds.bottom);
                }

                @Override
                public void onHeightChanged(int oldValue, int newValue) {
                    bounds.set(bounds.left, bounds.top, bounds.right, bounds.top
                            + newValue);
                }

                @Override
                public void onXChanged(int oldValue, int newValue) {
                    setPosition(newValue, bounds.top);
                }

                @Override
                public void onYChanged(int oldValue, int newValue) {
                    setPosition(bounds.left, newValue);
                }
            };
        }
        return changeListener;
    }

    /**
     * Getter Angle
     *
     * @return Returns the angle.
     */
    public float getAngle() {
        return angle;
    }

    public Artist getArtist() {
        return artist;
    }

    public Polygon getPolygon() {
        // Created on first use and refreshed from the current bounds and rotation on every call,
        // so it matches the object's present state.
        if (polygon == null) {
            polygon = new Polygon(bounds, rotation);
        }
        polygon.update(bounds, rotation);
        return polygon;
    }

    @Override
    public SerializableRectF getBounds() {
        return bounds;
    }

    /**
     * Bounds, the work rectangles and the updater are the clone's own, so it moves on its own.
     * Other references come from the shallow super.clone. Returns null if cloning throws.
     */
    @Override
    public AndroidGameObject clone() {
        AndroidGameObject copy = null;
        try {
            copy = (AndroidGameObject) super.clone();
            copy.bounds = new SerializableRectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
            copy.extraBounds = null;
            copy.copyRect = null;
            copy.polygon = null;
            copy.setUpdater(new LinearUpdater(copy));
            copy.setAngle(this.getAngle());
            copy.rotation = rotation;
            copy.x = x;
            copy.y = y;
        } catch (Exception e) {
            copy = null;
        }

        return copy;
    }

    @Override
    public void setRotation(float rotation) {
        this.rotation = rotation;

    }

    @Override
    public boolean isOutlined() {
        return collidable;
    }

    /**
     * Setter for angle
     *
     * @param angle The angle to set.
     */
    public void setAngle(float angle) {
        // Only whole angles are taken; a fractional one, positive or negative, throws and leaves
        // the angle as it was.
        if (angle - (int) angle != 0) {
            throw new UnsupportedOperationException("Bad Angle");
        }
        this.angle = angle;
    }

    public final void setRotationSpeed(float rotationSpeed) {
        // Kept in the field scale.
        this.scale = rotationSpeed;
    }

    public final void setSpeed(float speed) {
        this.speed = speed;
        // Recomputes the velocities toward the current target with the new speed.
        if (bounds != null) {
            this.moveTowards(x, y);
        }
    }

    @Override
    public float getVelocityX() {
        return velocityX;
    }

    @Override
    public void setVelocityY(float velY) {
        this.velocityY = velY;
    }

    @Override
    public float getTargetY() {
        return y;
    }

    public void moveTowards(float x, float y) {
        this.y = y;
        this.x = x;
        // Velocity signs follow the direction to the target. The axis with the longer distance
        // keeps full speed, and the other is divided by the distance ratio. Example: speed 2,
        // bounds at (0, 0) and target (30, 10): both start at 2, movX 30 beats movY 10, so
        // velocityY becomes 2 / 3. A zero distance on the shorter axis makes the ratio infinite
        // and that velocity 0. Nothing changes when both distances are below one pixel.
        if ((int) Math.abs(x - bounds.left) > 0
                || (int) Math.abs(y - bounds.top) > 0) {
            if (this.x > bounds.left) {
                this.velocityX = speed;
            } else {
                this.velocityX = -speed;
            }
            if (this.y > bounds.top) {
                this.velocityY = speed;
            } else {
                this.velocityY = -speed;
            }
            float movY = Math.abs(this.y - bounds.top);
            float movX = Math.abs(this.x - bounds.left);
            if (movY > movX) {
                velocityX /= ratio(movY, movX);
            } else {
                velocityY /= ratio(movX, movY);
            }
        }
    }

    private float ratio(float x, float y) {
        return x / y;
    }

    @Override
    public RectF update(long deltaTime, AndroidGameObjectHolder holder) {
        // The returned rectangle is this object's reused copyRect, so the caller must use it
        // before the next update; null means there is nothing to repaint.
        RectF dirty = updater.update(deltaTime, holder);
        // Compute dirty bounds
        RectF extras = getExtraBounds();
        RectF result = null;
        if (dirty != null) {
            result = copyRect(dirty);
            if (!extras.isEmpty())
                result.union(extras);
        } else if (!extras.isEmpty()) {
            result = copyRect(extras);
        }
        // Emptied so each marked area is reported only once.
        extras.setEmpty();
        return result;
    }

    private transient RectF copyRect;

    public RectF copyRect(RectF rectF) {
        // Reuses one rectangle per object instead of allocating one each frame.
        if (this.copyRect == null) {
            copyRect = new RectF(rectF);
        } else {
            copyRect.set(rectF);
        }
        return copyRect;
    }

    public void setActionRunner(final AndroidActionRunner actionRunner) {
        this.actionRunner = actionRunner;
    }

    public void setOutlined(boolean outlined) {
        this.collidable = outlined;
    }

    /**
     * Degrees turned per millisecond on the way to the target angle, kept in the field scale.
     */
    @Override
    public float getRotationSpeed() {
        return scale;
    }

    @Override
    public void setVelocityX(float velX) {
        this.velocityX = velX;
    }

    public void setUpdater(final ObjectUpdater updater) {
        this.updater = updater;
    }

    public void setMargin(final int margin) {
        this.margin = margin;
    }

    public void setArtist(Artist artist) {
        this.artist = artist;
    }

}
