package com.quavazo.mynews360.logic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The eEdition page turner: watches every touch that reaches it or its children for a horizontal fling and reports
 * it as a swipe. When interceptTouchEvents is set, it also keeps the touches from its children.
 */
public class InterruptingRelativeLayout extends RelativeLayout {

    /** A swipe must move at least this far sideways (dp), and further sideways than up or down. */
    private static final int MIN_SWIPE_DP = 50;

    public interface iOnSwipe {
        /** The finger moved from right to left. */
        void fromRight();

        /** The finger moved from left to right. */
        void fromLeft();
    }

    /**
     * Sees every touch through dispatchTouchEvent. Children may pass their touches to it as well; an event it has
     * already seen is not counted again.
     */
    public GestureDetector mDetector;
    public boolean interceptTouchEvents;

    private iOnSwipe _onSwipe;
    private float _minSwipeDistance;
    /** The current gesture has had a second finger down (a pinch, not a swipe). */
    private boolean _multiTouch;

    public InterruptingRelativeLayout(Context context) {
        super(context);
        init(context);
    }

    public InterruptingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InterruptingRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        _minSwipeDistance = MIN_SWIPE_DP * getResources().getDisplayMetrics().density;
        mDetector = new OncePerEventDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || _multiTouch || _onSwipe == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                if (Math.abs(dx) < _minSwipeDistance || Math.abs(dx) <= Math.abs(dy)) {
                    return false;
                }
                if (dx < 0) {
                    _onSwipe.fromRight();
                } else {
                    _onSwipe.fromLeft();
                }
                return true;
            }
        });
    }

    public void setOnSwipe(iOnSwipe onSwipe) {
        _onSwipe = onSwipe;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            _multiTouch = false;
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            _multiTouch = true;
        }
        mDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptTouchEvents;
    }

    /** Takes the gestures no child takes, so the whole gesture keeps coming through dispatchTouchEvent. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * A GestureDetector that handles each event once: the same event handed in again (by a child's touch listener,
     * in the child's coordinates) gets the first answer.
     */
    private static class OncePerEventDetector extends GestureDetector {
        private long _lastEventTime = -1;
        private int _lastAction = -1;
        private boolean _lastResult;

        OncePerEventDetector(Context context, OnGestureListener listener) {
            super(context, listener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (ev.getEventTime() == _lastEventTime && ev.getAction() == _lastAction) {
                return _lastResult;
            }
            _lastEventTime = ev.getEventTime();
            _lastAction = ev.getAction();
            _lastResult = super.onTouchEvent(ev);
            return _lastResult;
        }
    }
}
