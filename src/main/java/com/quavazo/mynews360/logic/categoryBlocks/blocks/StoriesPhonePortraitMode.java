/*
 * Shows one story as a StoryRightPortraitMode item inside a block that fills its width and wraps
 * its height, followed by a vertical divider. createNew removes the first story from the caller's
 * list, or returns null if the list is null or empty. getView builds the view once; inflate passes
 * the block's dimensions and click listener to the item and keeps it in _children so update can
 * refresh it.
 */
package com.quavazo.mynews360.logic.categoryBlocks.blocks;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quavazo.mynews360.api.Story;
import com.quavazo.mynews360.logic.Dimensions;
import com.quavazo.mynews360.logic.categoryBlocks.StoryBlock;
import com.quavazo.mynews360.logic.categoryBlocks.StoryItem;
import com.quavazo.mynews360.logic.categoryBlocks.items.StoryRightPortraitMode;

import java.util.ArrayList;

public class StoriesPhonePortraitMode extends StoryBlock {

    protected Story _story;


    protected StoriesPhonePortraitMode(Dimensions layoutDims) {
        super(layoutDims);
    }

    @Override
    public StoryBlock createNew(Context context, ArrayList<Story> stories, boolean relax) {

        // make sure with have stuff to work with
        if (stories == null  ||  stories.size()==0 ) {
            // Nothing is consumed when there is no story to show.
            return null;
        }

        // create the new story block
        StoriesPhonePortraitMode block = new StoriesPhonePortraitMode(new Dimensions(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        block._context=context;
        // The story is removed so the next block starts after it.
        block._story = stories.remove(0);


        // return it
        return block;
    }

    @Override
    public int storiesConsumed() {
        // Reports 1 for a built block and 0 for the story-less prototype.
        return (_story==null ? 0 : 1);
    }

    @Override
    public void inflate() {
        LinearLayout inflated = new LinearLayout(_context);
        StoryRightPortraitMode leftItem = StoryRightPortraitMode.create(_context,_story);

        // add the left item
        leftItem.setLayoutDims(_layoutDims);
        leftItem.setOnClickListener(_onClickListener);
        leftItem.inflate();

        inflated.setLayoutParams(new LinearLayout.LayoutParams(_layoutDims.getWidth(), _layoutDims.getHeight()));

        inflated.setTag(this);
        inflated.addView(leftItem.getView());
        // The divider is added after the story, to its right in the horizontal layout.
        inflated.addView(verticalDivider());

        _children = new ArrayList<>();
        _children.add(leftItem);
        // The tree is stored last, once the child list is ready for update.
        _inflated = inflated;
    }

    @Override
    public void update() {

        // Nothing to refresh before the first inflate.
        if (_inflated == null || _children == null) {
            return;
        }

        for (StoryItem currentItem : _children) {
            currentItem.update();
        }
    }

    @Override
    public ViewGroup getView() {
        if (_inflated == null) {
            inflate();
        }
        return _inflated;
    }
}
