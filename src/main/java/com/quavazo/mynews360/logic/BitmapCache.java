package com.quavazo.mynews360.logic;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * In-memory bitmaps by id and size, held softly so the GC can reclaim them.
 */
public class BitmapCache {

    private static final Map<String, SoftReference<Bitmap>> _cache = new HashMap<>();

    private static String key(String id, ImageSize size) {
        return id + "|" + size.name();
    }

    /** The cached reference (its bitmap may have been reclaimed), or null when none was stored. */
    public static synchronized SoftReference<Bitmap> getBitmap(String id, ImageSize size) {
        return id == null ? null : _cache.get(key(id, size));
    }

    public static synchronized void putBitmap(String id, ImageSize size, Bitmap bitmap) {
        _cache.put(key(id, size), new SoftReference<>(bitmap));
    }
}
