package com.quavazo.mynews360.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

/**
 * Image view that loads its own bitmap off the UI thread: from a URL (disc cache first, then the network), or
 * through a cache check and a download given by the caller. Each load clears the image first; a load started later
 * replaces an earlier one, whose result is then dropped.
 * It can crop to the top of the image (useTopCrop) or to its centre (useMtsCrop).
 */
public class SmartImageViewDl extends SmartImageView {

    private static final String TAG = ":SmartImageViewDl:";
    private static final long FADE_IN_MS = 300;

    public interface iCheckCache {
        /** The bitmap from a cache, or null. Called off the UI thread. */
        Bitmap checkCache();
    }

    public interface iDownload {
        /** The downloaded bitmap, or null. Called off the UI thread. */
        Bitmap download();
    }

    private final Handler _mainHandler = new Handler(Looper.getMainLooper());
    private ScaleType _layoutScaleType;
    private boolean _topCrop;
    private boolean _mtsCrop;
    /** Counts the loads started; a result is shown only if no later load has started. */
    private int _loadCount;

    public SmartImageViewDl(Context context) {
        super(context);
        // This is read after super(), so it holds the scaleType set by the layout, which applyCrop
        // restores when neither crop is on.
        _layoutScaleType = getScaleType();
    }

    public SmartImageViewDl(Context context, AttributeSet attrs) {
        super(context, attrs);
        _layoutScaleType = getScaleType();
    }

    public SmartImageViewDl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _layoutScaleType = getScaleType();
    }

    /**
     * Loads the image at url and shows it.
     *
     * @param fadeIn fade the image in when it is shown
     */
    public void setUrl(String url, boolean fadeIn) {
        setUrl(url, fadeIn, false, false);
    }

    /**
     * Loads the image at url (the disc cache first, then the network) and shows it. A null url just clears the
     * image.
     *
     * @param fadeIn           fade the image in when it is shown
     * @param hideWhileLoading keep the view invisible until the image is shown (it stays so if the load fails)
     * @param fitToView        decode the image no larger than needed for the view's current size (for thumbnails)
     */
    public void setUrl(final String url, final boolean fadeIn, final boolean hideWhileLoading, boolean fitToView) {
        // This runs before the null check, so a null url still clears the image and outdates any
        // earlier load.
        final int load = startLoad(hideWhileLoading);
        if (url == null) {
            return;
        }
        // The size is read now. Before layout it is 0, which switches off the size fitting in
        // decode.
        final int width = fitToView ? getWidth() : 0;
        final int height = fitToView ? getHeight() : 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = decode(Download.stream(url, DownloadOptions.checkDisc()), width, height);
                deliver(load, bitmap, fadeIn, hideWhileLoading);
            }
        }, "SmartImageViewDl").start();
    }

    /**
     * Shows the bitmap of checkCache, or else that of download, both called off the UI thread.
     *
     * @param fadeIn fade in a downloaded image (a cached one is shown at once)
     */
    public void setInterfaces(final iCheckCache checkCache, final iDownload download, final boolean fadeIn) {
        final int load = startLoad(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = checkCache.checkCache();
                boolean cached = bitmap != null;
                if (!cached) {
                    bitmap = download.download();
                }
                // A cached image is never faded in. The view is not unhidden here because this
                // load never hides it.
                deliver(load, bitmap, fadeIn && !cached, false);
            }
        }, "SmartImageViewDl").start();
    }

    /**
     * Scale the image to cover the view, keeping its top edge at the top of the view (centred across).
     */
    public void useTopCrop(boolean use) {
        _topCrop = use;
        applyCrop();
    }

    /**
     * Scale the image to cover the view, centred (the crop used for MTS story images).
     */
    public void useMtsCrop(boolean use) {
        _mtsCrop = use;
        applyCrop();
    }

    /**
     * Sets the view's layout height, in pixels.
     */
    public void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // This needs layout params, so the view must already have them from a layout or a parent.
        params.height = height;
        setLayoutParams(params);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Only the top crop depends on the image size, so only it is recomputed here.
        if (_topCrop) {
            applyCrop();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (_topCrop) {
            applyCrop();
        }
    }

    private int startLoad(boolean hide) {
        if (hide) {
            setVisibility(INVISIBLE);
        }
        // Clearing first means the old picture is never left showing while a new one loads.
        setImageDrawable(null);
        // This is the number of this load; deliver drops its result once a later load has taken a
        // newer number.
        return ++_loadCount;
    }

    private void deliver(final int load, final Bitmap bitmap, final boolean fadeIn, final boolean unhide) {
        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A failed load (null) leaves the image cleared and, if it was hidden, the view
                // invisible.
                if (load != _loadCount || bitmap == null) {
                    return;
                }
                setImageBitmap(bitmap);
                if (unhide) {
                    setVisibility(VISIBLE);
                }
                if (fadeIn) {
                    AlphaAnimation fade = new AlphaAnimation(0f, 1f);
                    fade.setDuration(FADE_IN_MS);
                    startAnimation(fade);
                }
            }
        });
    }

    private void applyCrop() {
        if (_topCrop) {
            setScaleType(ScaleType.MATRIX);
            // Computed now. Without a size or image this is the identity matrix, which is redone
            // by setImageDrawable or onSizeChanged.
            setImageMatrix(topCropMatrix());
        } else if (_mtsCrop) {
            setScaleType(ScaleType.CENTER_CROP);
        } else {
            setScaleType(_layoutScaleType);
        }
    }

    private Matrix topCropMatrix() {
        Matrix matrix = new Matrix();
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return matrix;
        }
        float imageWidth = drawable.getIntrinsicWidth();
        // The larger ratio makes the image cover both sides. For example, a 400x300 view and an
        // 800x800 image give max(0.5, 0.375) = 0.5, so 400x400, with 100 pixels cut off at the
        // bottom.
        float scale = Math.max(viewWidth / imageWidth, viewHeight / (float) drawable.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        // There is no vertical shift, so the top edge stays at the top and any overflow is cut at
        // the bottom.
        matrix.postTranslate((viewWidth - imageWidth * scale) / 2f, 0);
        return matrix;
    }

    /**
     * Decodes the image, sampled down by powers of two while it stays at least width x height (when both are set).
     */
    private static Bitmap decode(byte[] data, int width, int height) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (width > 0 && height > 0) {
                options.inJustDecodeBounds = true;
                // The bounds pass only reads outWidth and outHeight; it decodes no pixels.
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                int sample = 1;
                // Halving stops before either side would drop below its target. For example, a
                // 2000x1500 image for 400x300: 1000x750 and 500x375 pass, 250 fails, so the sample
                // is 4.
                while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                    sample *= 2;
                }
                options.inSampleSize = sample;
                options.inJustDecodeBounds = false;
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (OutOfMemoryError e) {
            Utils.log_e(TAG, "Unable to decode bitmap. | " + e.getMessage(), false);
            return null;
        }
    }
}
