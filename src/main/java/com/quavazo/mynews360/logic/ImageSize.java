package com.quavazo.mynews360.logic;

/**
 * Named image sizes. The number is the resolution (DPI) an image is requested and rendered at:
 * toInt() is sent to the server, toDpi() scales eEdition link rectangles.
 */
public enum ImageSize {
    THUMB_16(16),
    SMALL_48(48),
    MEDIUM_96(96);

    private final int _value;

    ImageSize(int value) {
        _value = value;
    }

    public int toInt() {
        return _value;
    }

    public float toDpi() {
        return _value;
    }
}
