package com.quavazo.mynews360.logic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view for an eEdition page: pinch to zoom (enabled by default) and drag to scroll (once enabled), both on
 * the image matrix. Taps are reported in image (bitmap) coordinates, and an onDraw callback can draw over the image
 * with the matrix that maps image coordinates onto the view.
 */
public class PinchableImage extends ImageView {

    /** setDefaultScale value: fit the image's width to the view, top edge first. */
    private static final float FIT_WIDTH = -2f;
    /** How far pinching can zoom in, relative to the default scale. */
    private static final float MAX_ZOOM = 4f;

    public interface iOnDraw {
        /** Called after the image is drawn; matrix maps image coordinates to the canvas (a copy, free to use). */
        void onDraw(Canvas canvas, Matrix matrix);
    }

    public interface iOnImageTap {
        /** A single tap, with its coordinates moved into image (bitmap) coordinates. */
        void onImageTap(MotionEvent event);
    }

    private Matrix _matrix;
    private ScaleGestureDetector _scaleDetector;
    private GestureDetector _gestureDetector;
    /**
     * Pinch zoom is on from the start, while dragging stays off until enableScrolling.
     */
    private boolean _pinchZoom = true;
    private boolean _scrolling;
    private Float _defaultScale;
    /** Scale of the default view of the image; zooming stays between it and MAX_ZOOM times it. */
    private float _minScale = 1f;
    private iOnDraw _onDraw;
    private iOnImageTap _onImageTap;

    public PinchableImage(Context context) {
        super(context);
        init(context);
    }

    public PinchableImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PinchableImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls this. Until it runs, _matrix is null, which setImageDrawable checks
     * for.
     */
    private void init(Context context) {
        _matrix = new Matrix();
        // ImageView draws through setImageMatrix only with MATRIX, so without it _matrix would
        // have no effect.
        setScaleType(ScaleType.MATRIX);
        _scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // The target scale stays between _minScale and 4 times _minScale. For example,
                // with _minScale 0.5 a pinch can reach at most 2.0. Scaling by target/scale
                // instead of the raw factor keeps the result inside that range.
                float target = Math.max(_minScale, Math.min(_minScale * MAX_ZOOM, scale * detector.getScaleFactor()));
                // The focus has the padding taken off because _matrix maps image coordinates to
                // the content area, not to the view.
                _matrix.postScale(target / scale, target / scale,
                        detector.getFocusX() - getPaddingLeft(), detector.getFocusY() - getPaddingTop());
                clampAndApply();
                return true;
            }
        });
        _gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!_scrolling) {
                    return false;
                }
                // distanceX and distanceY are the previous position minus the current one. They
                // are negated so the image moves with the finger.
                _matrix.postTranslate(-distanceX, -distanceY);
                clampAndApply();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (_onImageTap == null) {
                    return false;
                }
                Matrix inverse = new Matrix();
                _matrix.invert(inverse);
                // Padding is taken off before inverting, matching the content-area coordinates
                // _matrix maps to.
                float[] point = {e.getX() - getPaddingLeft(), e.getY() - getPaddingTop()};
                inverse.mapPoints(point);
                // The copy is recycled once the callback returns, so a listener must not keep the
                // event.
                MotionEvent imageEvent = MotionEvent.obtain(e);
                imageEvent.setLocation(point[0], point[1]);
                _onImageTap.onImageTap(imageEvent);
                imageEvent.recycle();
                return true;
            }
        });
    }

    /** Stops pinch zooming and goes back to the default scale. */
    public void disablePinchZoom() {
        _pinchZoom = false;
        // Only disabling resets the zoom; enablePinchZoom leaves the image as it is.
        resetToDefault();
    }

    public void enablePinchZoom() {
        _pinchZoom = true;
    }

    /** Lets a drag move the image (where it is larger than the view). */
    public void enableScrolling() {
        _scrolling = true;
    }

    /**
     * How the image is first shown: a positive value is a fixed scale (1 = one image pixel per screen pixel), -2
     * fits the image's width to the view, and null or any other value fits the whole image in the view.
     */
    public void setDefaultScale(Float scale) {
        _defaultScale = scale;
        resetToDefault();
    }

    public void setonDraw(iOnDraw onDraw) {
        _onDraw = onDraw;
        invalidate();
    }

    public void setOnImageTap(iOnImageTap onImageTap) {
        _onImageTap = onImageTap;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Also called from ImageView's constructor, before init.
        if (_matrix != null) {
            resetToDefault();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes the fit scale, so any zoom or scroll is dropped.
        resetToDefault();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (_pinchZoom) {
            _scaleDetector.onTouchEvent(event);
        }
        _gestureDetector.onTouchEvent(event);
        // The touch is always consumed, so the detectors receive every event of the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (_onDraw == null || getDrawable() == null) {
            return;
        }
        // ImageView draws the image inside the padding, so the overlay does the same.
        int save = canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // This is a copy shifted by the padding, so the overlay maps image coordinates onto the
        // canvas and cannot alter _matrix.
        Matrix matrix = new Matrix(_matrix);
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        _onDraw.onDraw(canvas, matrix);
        canvas.restoreToCount(save);
    }

    private float getScale() {
        float[] values = new float[9];
        _matrix.getValues(values);
        // Scaling is always uniform (equal x and y), so MSCALE_X stands for both.
        return values[Matrix.MSCALE_X];
    }

    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int contentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private void resetToDefault() {
        _matrix.reset();
        Drawable drawable = getDrawable();
        int viewWidth = contentWidth();
        int viewHeight = contentHeight();
        // With no image, or a view not yet laid out, the identity matrix is applied and _minScale
        // keeps its previous value.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            setImageMatrix(_matrix);
            return;
        }
        float imageWidth = drawable.getIntrinsicWidth();
        float imageHeight = drawable.getIntrinsicHeight();
        if (_defaultScale != null && _defaultScale > 0) {
            _minScale = _defaultScale;
        } else if (_defaultScale != null && _defaultScale == FIT_WIDTH) {
            // For example, a 2000-pixel-wide page in a 1000-pixel content area gets 0.5 and may
            // run taller than the view.
            _minScale = viewWidth / imageWidth;
        } else {
            // The smaller ratio wins. For example, a 1000x800 content area and a 2000x2000 image
            // give min(0.5, 0.4) = 0.4.
            _minScale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
        }
        _matrix.setScale(_minScale, _minScale);
        // Top-left first; clamping centres the image along any side where it is smaller than the view.
        clampAndApply();
    }

    /** Keeps the image covering the view along each side where it is larger, centred where it is smaller. */
    private void clampAndApply() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            _matrix.mapRect(bounds);
            _matrix.postTranslate(clampShift(bounds.left, bounds.right, contentWidth()),
                    clampShift(bounds.top, bounds.bottom, contentHeight()));
        }
        setImageMatrix(_matrix);
    }

    /**
     * This is the shift along one axis for an image spanning start..end in a view of this size. If
     * the image fits, it is centred: start 10, end 410, size 1000 gives (1000 - 400) / 2 - 10 =
     * 290. If the image is larger, a gap at either edge is closed; otherwise the shift is 0.
     */
    private static float clampShift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
