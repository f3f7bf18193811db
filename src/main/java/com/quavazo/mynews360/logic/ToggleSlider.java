package com.quavazo.mynews360.logic;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.quavazo.mynews360.R;

/**
 * On/off toggle with a sliding handle
 *
 */
public class ToggleSlider extends ImageView {

    private final int _handleOffColor = Color.parseColor("#eeeeee");
    private final int _channelOffColor = Color.parseColor("#cccccc");
    private int _handleSlidePos, _handleMinPos, _handleMaxPos, _handleCenterY, _handleRadius, _buttonColor;
    private Paint _handlePaint, _channelPaint;
    private int _channelWidth, _channelHeight, _channelLeft, _channelRight, _channelTop, _channelBottom, _channelRadius, _channelCenter, _channelColor;
    private boolean _channelSet, _handleSet, _downOnHandle, _isOn;
    private RectF _handleBounds;
    private MotionEvent _downEvent;
    private OnStateChangedListener _onStateChangedListener;

    public interface OnStateChangedListener {
        void onStateChanged(View view, boolean isOn);
    }

    public ToggleSlider(Context context) {
        super(context);
        init();
    }

    public ToggleSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToggleSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ToggleSlider(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        _buttonColor = ContextCompat.getColor(super.getContext(), R.color.app_button_color);
    }

    public boolean isOn() {
        return _isOn;
    }

    public void setOn(boolean on) {
        _isOn = on;
        // The next draw sets the handle's place and both colours again from the new state.
        _channelSet = _handleSet = false;
        super.invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
        _onStateChangedListener = onStateChangedListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (_downEvent != null) _downEvent.recycle();
                _downEvent = MotionEvent.obtain(event);
                // _handleBounds is only set by drawHandle, so a touch before the first draw would
                // find it null; returning true claims the gesture so MOVE and UP are delivered
                // here.
                if (_handleBounds.contains(event.getX(), event.getY())) {
                    _downOnHandle = true;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (_downOnHandle) {
                    // The handle centre follows the finger's x directly; drawHandle clamps it to
                    // _handleMinPos.._handleMaxPos on the next draw.
                    _handleSlidePos = (int) event.getX();
                    super.invalidate();
                }
                break;
            // Every release toggles the state, whether the press started on the handle or
            // elsewhere in the view.
            case MotionEvent.ACTION_UP:
                _downOnHandle = false;
                animateClick();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void animateColor(int duration, final Paint paint, int fromColor, int toColor) {
        final float[] from = new float[3];
        final float[] to = new float[3];
        final float[] hsv = new float[3];

        Color.colorToHSV(fromColor, from);
        Color.colorToHSV(toColor, to);
        final int fromAlpha = Color.alpha(fromColor), toAlpha = Color.alpha(toColor);

        // Only getAnimatedFraction is read, so the range just has to run from start to end.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1); // These values don't matter much

        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // Hue, saturation, value and alpha are each interpolated linearly between the two
                // colours, and the result is set on the shared Paint on every frame.
                hsv[0] = from[0] + (to[0] - from[0]) * animation.getAnimatedFraction();
                hsv[1] = from[1] + (to[1] - from[1]) * animation.getAnimatedFraction();
                hsv[2] = from[2] + (to[2] - from[2]) * animation.getAnimatedFraction();
                paint.setColor(Color.HSVToColor((int) (fromAlpha + (toAlpha - fromAlpha) * animation.getAnimatedFraction()), hsv));
            }
        });

        valueAnimator.start();
    }

    private void animateClick() {
        // The cast requires the view to be hosted directly in an Activity context, since
        // runOnUiThread is needed below.
        final Activity context = (Activity)super.getContext();
        // The state before the flip decides the direction: when it was on, the handle slides to
        // _handleMinPos and the colours fade to the off colours.
        final boolean wasOn = _isOn;
        _isOn = !_isOn;

        if (_onStateChangedListener != null) {
            // The listener is told the new state at once, before any animation has run.
            _onStateChangedListener.onStateChanged(this, _isOn);
        }

        // Do the color change animations
        animateColor(250, _channelPaint, wasOn ? _channelColor : _channelOffColor, wasOn ? _channelOffColor : _channelColor);
        animateColor(250, _handlePaint, wasOn ? _buttonColor : _handleOffColor, wasOn ? _handleOffColor : _buttonColor);

        // Animate the ball toggle
        // The distance is taken from wherever the handle sits now, so a partial drag still ends
        // at the matching end.
        final int start = _handleSlidePos;
        final int pixels = (wasOn ? _handleMinPos : _handleMaxPos) - start;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                int steps = 10;

                for (int i=0; i<steps; i++) {
                    // Each step's place is worked out here, the last one at the end itself, and
                    // set on the UI thread, where onDraw and touches read it; each step waits
                    // 25 ms, so the slide takes about 250 ms, matching the colour fades.
                    final int position = start + pixels * (i + 1) / steps;
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            _handleSlidePos = position;
                            ToggleSlider.super.invalidate();
                        }
                    });

                    try {
                        Thread.sleep(25);
                    }
                    catch (Exception e) {
                    }
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Draw the on/off channel
     * @param canvas The canvas to draw to
     */
    private void drawChannel(Canvas canvas) {
        if (!_channelSet) {
            _channelSet = true;
            _channelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Sizes are fixed at the first draw, so a later resize does not move the channel; it
            // is inset by 5 dip on each side.
            _channelWidth = super.getWidth() - Device.getDIPInt(10);
            _channelHeight = super.getHeight() - Device.getDIPInt(10);
            _channelRadius = (int)(_channelHeight / 2f);
            _channelTop = (int)((super.getHeight() - _channelHeight) / 2f);
            _channelLeft = (int)((super.getWidth() - _channelWidth) / 2f);
            _channelRight = super.getWidth() - _channelLeft;
            _channelBottom = super.getHeight() - _channelTop;
            _channelCenter = _channelTop + _channelRadius;
            // The channel uses the button colour at alpha 230 of 255, slightly see-through, so it
            // reads apart from the opaque handle.
            _channelColor = Color.argb(230, Color.red(_buttonColor), Color.green(_buttonColor), Color.blue(_buttonColor));
            _channelPaint.setColor(_isOn ? _channelColor : _channelOffColor);
        }

        _channelPaint.setStyle(Paint.Style.FILL);

        // Left rounded corner
        canvas.drawCircle(_channelLeft + _channelRadius, _channelCenter, _channelRadius, _channelPaint);

        // Right rounded corner
        canvas.drawCircle(_channelRight - _channelRadius, _channelCenter, _channelRadius, _channelPaint);

        // Middle section
        _channelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(_channelLeft + _channelRadius, _channelTop, _channelRight - _channelRadius, _channelBottom, _channelPaint);
        _channelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        canvas.drawRect(_channelLeft + _channelRadius, _channelTop, _channelRight - _channelRadius, _channelBottom, _channelPaint);

        // A zero-length animation from the current colour to itself, started on every draw.
        animateColor(0, _channelPaint, _channelPaint.getColor(), _channelPaint.getColor());
    }

    /**
     * Draw the on/off handle
     * @param canvas The canvas to draw to
     */
    private void drawHandle(Canvas canvas) {
        if (!_handleSet) {
            _handleSet = true;
            // The handle's diameter is the full view height, so it sits over the inset channel and
            // overhangs it by 5 dip.
            _handleCenterY = (int)(super.getHeight() / 2f);
            _handleRadius = _handleCenterY;
            _handleMinPos = _handleRadius;
            _handleMaxPos = super.getWidth() - _handleRadius;
            _handleSlidePos = _isOn ? _handleMaxPos : _handleMinPos;
            _handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            _handlePaint.setColor(_isOn ? _buttonColor : _handleOffColor);
        }

        // Bound the handle position to the min and max points
        if (_handleSlidePos < _handleMinPos)
            _handleSlidePos = _handleMinPos;
        if (_handleSlidePos > _handleMaxPos)
            _handleSlidePos = _handleMaxPos;

        // Get the bounds of the handle
        _handleBounds = new RectF(_handleSlidePos - _handleRadius, _handleCenterY - _handleRadius, _handleSlidePos + _handleRadius, _handleCenterY + _handleRadius);
        _handlePaint.setStyle(Paint.Style.FILL);

        // Draw the handle
        canvas.drawCircle(_handleSlidePos, _handleCenterY, _handleRadius, _handlePaint);
    }

    /**
     * Channel first, then the handle on top, then the ImageView's own drawable over both.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Put a try/catch around any calls to the canvas, just in case
        try {
            drawChannel(canvas);
            drawHandle(canvas);
            super.onDraw(canvas);
        }
        catch (Exception e) {
            // Ignore any exceptions, there was something wrong in drawing this view
        }
    }
}
