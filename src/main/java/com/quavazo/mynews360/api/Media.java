package com.quavazo.mynews360.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quavazo.mynews360.logic.Download;
import com.quavazo.mynews360.logic.DownloadOptions;
import com.quavazo.mynews360.logic.ImageSize;

/**
 * An image of a story, served by the media server at any pixel size.
 */
public abstract class Media {

    public abstract long getId();

    /**
     * Address of this image scaled to the given size in pixels.
     */
    protected abstract String getBitmapUrl(int size);

    /**
     * Gives the same address that downloadAsBitmap(size.toInt(), ...) fetches.
     */
    public String getBitmapPath(ImageSize size) {
        return getBitmapUrl(size.toInt());
    }

    /**
     * Downloads the image at the given pixel size as the options say (disc cache and/or network).
     * Returns null when nothing could be read or the data is not an image.
     */
    public Bitmap downloadAsBitmap(int size, DownloadOptions opts) {
        byte[] data = Download.stream(getBitmapUrl(size), opts);
        // An empty body counts as a failed download.
        if (data == null || data.length == 0) {
            return null;
        }
        // decodeByteArray returns null when the bytes are not an image it can decode.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
