/*
 * Draws a triangular arrow, filled white with a black outline, that points up or down at a chosen
 * horizontal spot in this layout. drawArrow stores the arrow's apex and direction, and clearArrow
 * hides it; both request a redraw. onMeasure records the height so the base can be placed near the
 * bottom edge. onDraw does nothing until drawArrow has run and a height has been measured.
 */
package com.quavazo.mynews360.stats2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.quavazo.mynews360.logic.PointF;

public class CatFragHeaderView extends RelativeLayout {
    public CatFragHeaderView(Context context) { super(context); }
    public CatFragHeaderView(Context context, AttributeSet attrs) { super(context, attrs);}
    public CatFragHeaderView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
    public CatFragHeaderView (Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) { super(context, attrs, defStyleAttr, defStyleRes); }

    /**
     * Half the arrow's base width, which is also its inset from the top and bottom edges.
     */
    private static final float _halfWidth = CatSize.MARGIN / 1.5f;
    private PointF _top;
    private float _bottom;
    private float _height;
    private boolean _up;
    private boolean _clear;

    public void drawArrow(float xPos, boolean left, boolean up)
    {
        _top = new PointF(xPos, _halfWidth);
        // Moves the apex half a base width off xPos: with xPos 100, a half width of 10 and left
        // true, the apex sits at x 90.
        _top.offset(left ? -_halfWidth : _halfWidth, 0f);
        _up = up;
        _clear = false;
        invalidate();
    }

    public void clearArrow()
    {
        _clear = true;
        invalidate();
    }

    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        _height = super.getMeasuredHeight();
        // The arrow's far end sits one half width above the bottom edge, giving the same inset as
        // at the top.
        _bottom = _height - _halfWidth;
    }

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Skips drawing while cleared, before the first measure, or before any drawArrow call.
        if (_clear || _height == 0 || _top == null) {
            return;
        }

        Paint paint = new Paint();
        paint.setAntiAlias (true);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#ffffff"));

        Path path;

        // An up arrow has its apex at the top inset and its base at _bottom; a down arrow flips
        // this, with its point at _bottom and its base along the top inset.
        if (_up) {
            PointF bottomLeft = new PointF(_top.getX() - _halfWidth, _bottom);
            PointF bottomRight = new PointF(_top.getX() + _halfWidth, _bottom);
            path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.moveTo(_top.getX(), _top.getY());
            path.lineTo(bottomLeft.getX(), bottomLeft.getY());
            path.lineTo(bottomRight.getX(), bottomRight.getY());
            path.lineTo(_top.getX(), _top.getY());
            path.close();
        } else {
            PointF topLeft = new PointF(_top.getX() - _halfWidth, _halfWidth);
            PointF topRight = new PointF(_top.getX() + _halfWidth, _halfWidth);
            path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.moveTo(_top.getX(), _bottom);
            path.lineTo(topLeft.getX(), topLeft.getY());
            path.lineTo(topRight.getX(), topRight.getY());
            path.lineTo(_top.getX(), _bottom);
            path.close();
        }

        canvas.drawPath(path, paint);

        // Strokes the same path in black over the fill to outline it.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#000000"));
        canvas.drawPath(path, paint);

        if (_clear) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }
}
