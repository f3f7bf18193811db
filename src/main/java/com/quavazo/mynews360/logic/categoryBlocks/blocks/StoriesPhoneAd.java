/*
 * Wraps a single ad in a centered, full-width block that takes no stories. createNew ignores the
 * list and relax flag and never returns null, so this block can be placed whatever stories are
 * left. The ad view is built once on the first getView.
 */
package com.quavazo.mynews360.logic.categoryBlocks.blocks;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quavazo.mynews360.api.Story;
import com.quavazo.mynews360.logic.Dimensions;
import com.quavazo.mynews360.logic.categoryBlocks.StoryBlock;
import com.quavazo.mynews360.logic.categoryBlocks.items.StoryAd;

import java.util.ArrayList;

public class StoriesPhoneAd extends StoryBlock {


    protected StoriesPhoneAd(Dimensions layoutDims) {
        super(layoutDims);
    }

    @Override
    public StoryBlock createNew(Context context, ArrayList<Story> stories, boolean relax) {

        // create the new story block
        StoriesPhoneAd block = new StoriesPhoneAd(new Dimensions(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The stories list is not read or changed, so storiesConsumed stays 0.
        block._context=context;

        // return it
        return block;
    }

    @Override
    public void inflate() {
        LinearLayout inflated = new LinearLayout(_context);

        // Create and add the ad item
        StoryAd leftItem = new StoryAd(_context);

        // Centers the ad inside the full-width container.
        inflated.setGravity(Gravity.CENTER);
        inflated.setLayoutParams(new LinearLayout.LayoutParams(_layoutDims.getWidth(), _layoutDims.getHeight()));


        inflated.addView(leftItem.getView());

        // No _children list is set here, so update has nothing to refresh.
        _inflated = inflated;
    }

    @Override
    public int storiesConsumed() {
        // Consumes nothing, so the caller's position in the story list does not move.
        return 0;
    }

    @Override
    public void update() {
    }

    @Override
    public ViewGroup getView() {
        if (_inflated == null) {
            inflate();
        }
        return _inflated;
    }
}
