/*
 * Holds a float x and y that offset moves in place, so every holder of this instance sees the
 * change.
 */
package com.quavazo.mynews360.logic;

/**
 * A mutable 2-D point.
 */
public class PointF {

    private float _x;
    private float _y;

    public PointF(float x, float y) {
        _x = x;
        _y = y;
    }

    /**
     * Adds each delta to its coordinate, e.g. (1, 2) offset by (3, -1) becomes (4, 1).
     */
    public void offset(float dx, float dy) {
        _x += dx;
        _y += dy;
    }

    public float getX() {
        return _x;
    }

    public float getY() {
        return _y;
    }
}
