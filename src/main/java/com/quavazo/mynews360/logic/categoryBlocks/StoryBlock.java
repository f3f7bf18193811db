package com.quavazo.mynews360.logic.categoryBlocks;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quavazo.mynews360.api.Story;
import com.quavazo.mynews360.logic.Device;
import com.quavazo.mynews360.logic.Dimensions;

import java.util.ArrayList;

/**
 * A row-level pattern of a category screen. createNew takes the stories it shows off the front of
 * the list; inflate lays out its StoryItem children (kept in _children) in _inflated.
 */
public abstract class StoryBlock {

    /**
     * The same light grey is used for both kinds of divider.
     */
    private static final int DIVIDER_COLOR = Color.rgb(0xDD, 0xDD, 0xDD);

    protected Context _context;
    protected Dimensions _layoutDims;
    protected ArrayList<StoryItem> _children;
    protected StoryItem.OnClickListener _onClickListener;
    protected ViewGroup _inflated;

    protected StoryBlock(Dimensions layoutDims) {
        _layoutDims = layoutDims;
    }

    public abstract StoryBlock createNew(Context context, ArrayList<Story> stories, boolean relax);

    public abstract int storiesConsumed();

    public abstract void inflate();

    public abstract void update();

    public abstract ViewGroup getView();

    /**
     * Receives the clicks of the block's items; set it before the view is first made.
     */
    public void setOnClickListener(StoryItem.OnClickListener l) {
        _onClickListener = l;
    }

    /**
     * A 1dp line between two items of a horizontal row, as tall as the row.
     */
    protected View verticalDivider() {
        // _context must be set before a divider is made, because the constructor leaves it null.
        View divider = new View(_context);
        divider.setLayoutParams(new LinearLayout.LayoutParams(Device.getDIPInt(1), ViewGroup.LayoutParams.MATCH_PARENT));
        divider.setBackgroundColor(DIVIDER_COLOR);
        return divider;
    }

    /**
     * A 1dp line between two rows of a vertical layout, as wide as the block.
     */
    protected View horizontalDivider() {
        // As with the vertical divider, this needs _context to be set first.
        View divider = new View(_context);
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Device.getDIPInt(1)));
        divider.setBackgroundColor(DIVIDER_COLOR);
        return divider;
    }
}
