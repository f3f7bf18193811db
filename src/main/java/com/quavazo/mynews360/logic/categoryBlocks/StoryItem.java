package com.quavazo.mynews360.logic.categoryBlocks;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quavazo.mynews360.logic.Dimensions;

/**
 * One cell of a category block. Subclasses inflate their view into _inflated, sized from
 * _layoutDims (plus _layoutWeight when _useLayoutWeight is set), and report clicks through
 * _onClickListener.
 */
public abstract class StoryItem
{
    protected Context _context;
    protected Dimensions _layoutDims;
    /**
     * When this is false, inflate ignores _layoutWeight.
     */
    protected boolean _useLayoutWeight;
    protected float _layoutWeight;
    protected ViewGroup _inflated;
    protected OnClickListener _onClickListener;

    protected StoryItem(Dimensions layoutDims)
    {
        _layoutDims = layoutDims;
    }

    public abstract int storiesConsumed();

    public abstract void inflate();

    public abstract ViewGroup getView();

    public abstract void update();

    public void setOnClickListener(OnClickListener l)
    {
        _onClickListener = l;
    }

    /**
     * Fixed size, no weight. Takes effect at the next inflate.
     */
    public void setLayoutDims(Dimensions dims)
    {
        _layoutDims = dims;
        // The weight flag is cleared so that an earlier weighted call does not carry over to the
        // next inflate.
        _useLayoutWeight = false;
    }

    /**
     * Size plus a LinearLayout weight, e.g. a width of 0 with weights 0.67 and 0.33 splits a row
     * two to one. Takes effect at the next inflate.
     */
    public void setLayoutDims(Dimensions dims, float weight)
    {
        _layoutDims = dims;
        _useLayoutWeight = true;
        _layoutWeight = weight;
    }

    /**
     * Makes a click on the whole inflated view report data to the current listener. Does nothing
     * before inflation or without a listener; items call it again when the listener is set.
     */
    protected void addOnClickToInflated(final BlockData data)
    {
        if (_inflated == null || _onClickListener == null) {
            return;
        }

        // This replaces any earlier click listener on the view, so calling it again does no harm.
        _inflated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one replaced after this call still
                // receives the click, and a cleared one is skipped.
                if (_onClickListener != null) {
                    _onClickListener.onClick(data);
                }
            }
        });
    }

    public interface OnClickListener
    {
        void onClick(BlockData data);
    }
}
