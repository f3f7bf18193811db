package com.quavazo.mynews360.logic;

/**
 * A width and height in pixels; either may be a LayoutParams constant (MATCH_PARENT, WRAP_CONTENT).
 */
public class Dimensions {

    private final int _width;
    private final int _height;

    public Dimensions(int width, int height) {
        _width = width;
        _height = height;
    }

    public int getWidth() {
        return _width;
    }

    public int getHeight() {
        return _height;
    }
}
