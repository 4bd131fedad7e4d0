package com.telvorix.androidgamesdk;

/**
 * Where a holder goes on screen, and its size.
 */
public class MapPoint {

    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public MapPoint(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Moves and sizes the holder through its setters, so its objects follow.
     */
    public void applyTo(AndroidGameObjectHolder holder) {
        holder.setX(x);
        holder.setY(y);
        holder.setWidth(width);
        holder.setHeight(height);
    }
}
