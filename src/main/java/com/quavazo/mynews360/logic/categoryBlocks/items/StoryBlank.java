package com.quavazo.mynews360.logic.categoryBlocks.items;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quavazo.mynews360.logic.Dimensions;
import com.quavazo.mynews360.logic.categoryBlocks.StoryItem;

/**
 * Empty cell that fills an unused grid position, so the cells beside it keep their size. It takes
 * no story and is not clickable.
 */
public class StoryBlank extends StoryItem
{
    /**
     * The constructor is protected so instances come from create, which also sets the context.
     */
    protected StoryBlank(Dimensions dims)
    {
        super(dims);
    }

    public static StoryItem create(Context context)
    {
        // With no children, a FrameLayout that wraps its content has zero height unless a fixed
        // height or a weight is set later.
        StoryBlank block = new StoryBlank(new Dimensions(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        block._context = context;
        return block;
    }

    @Override public int storiesConsumed()
    {
        return 0;
    }

    @Override public void inflate()
    {
        ViewGroup view = new FrameLayout(_context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(_layoutDims.getWidth(), _layoutDims.getHeight());
        if (_useLayoutWeight) {
            layoutParams.weight = _layoutWeight;
        }
        view.setLayoutParams(layoutParams);

        _inflated = view;
    }

    public ViewGroup getView()
    {
        // The view is inflated on first request, and later calls return that same view.
        if (_inflated == null) {
            inflate();
        }

        return _inflated;
    }

    /**
     * Nothing to refresh in an empty cell.
     */
    public void update()
    {
    }
}
