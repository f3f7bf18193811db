package com.quavazo.mynews360.logic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap decoding and scaling.
 */
public class Image {

    /** The drawable resId scaled to width x height; null if it cannot be decoded. */
    public static Bitmap getScaledBitmap(Resources res, int resId, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, opts);
        opts.inSampleSize = sampleSize(opts, width, height);
        opts.inJustDecodeBounds = false;
        return scale(BitmapFactory.decodeResource(res, resId, opts), width, height);
    }

    /** The encoded image data scaled to width x height; null if there is none or it cannot be decoded. */
    public static Bitmap getScaledBitmap(byte[] data, int width, int height) {
        if (data == null) return null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        opts.inSampleSize = sampleSize(opts, width, height);
        opts.inJustDecodeBounds = false;
        return scale(BitmapFactory.decodeByteArray(data, 0, data.length, opts), width, height);
    }

    /** Decodes data and stores the bitmap in BitmapCache under id and size. */
    public static Bitmap convertToBitmap(byte[] data, String id, ImageSize size) {
        if (data == null) return null;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap != null && id != null) BitmapCache.putBitmap(id, size, bitmap);
        return bitmap;
    }

    // The largest power of two that keeps the decoded image at least width x height.
    private static int sampleSize(BitmapFactory.Options bounds, int width, int height) {
        int sample = 1;
        while (width > 0 && height > 0
                && bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) sample *= 2;
        return sample;
    }

    private static Bitmap scale(Bitmap bitmap, int width, int height) {
        if (bitmap == null || (bitmap.getWidth() == width && bitmap.getHeight() == height)) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
