package com.quavazo.mynews360.logic.categoryBlocks.blocks;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quavazo.mynews360.api.Story;
import com.quavazo.mynews360.logic.Device;
import com.quavazo.mynews360.logic.Dimensions;
import com.quavazo.mynews360.logic.categoryBlocks.StoryBlock;
import com.quavazo.mynews360.logic.categoryBlocks.StoryItem;
import com.quavazo.mynews360.logic.categoryBlocks.items.StoryBlank;
import com.quavazo.mynews360.logic.categoryBlocks.items.StoryNoImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of text-only stories in up to two rows of three; storiesConsumed counts real stories, not
 * the null fillers.
 */
public class StoriesNoImages3x2 extends StoryBlock {

    protected List<Story> _stories;
    protected int _storiesConsumed;
    /**
     * Default target is six stories; a relaxed call with three to five available fills to three.
     */
    protected int _fillTo = 6;

    protected StoriesNoImages3x2(Dimensions layoutDims) {
        super(layoutDims);
    }

    @Override
    public StoryBlock createNew(Context context, ArrayList<Story> stories, boolean relax) {

        List<Story> temp = new ArrayList<>();
        int fillTo = _fillTo;


        // when relaxed, size the block to the stories available
        if (relax) {

            int total = stories.size();

            // not enough stories for even the small block
            if (total < 3) {
                return null;
            }

            // if relax is set and we have Enough for a minimum block, but not a large one, fill to small
            else if (total < 6) {
                // Lowered for this call only, so later createNew calls on the prototype fill to six.
                fillTo = 3;
            }
        }

        // add stories until we fill up to the limit or we're out of stories
        while (temp.size() < fillTo  &&  stories.size()!=0) {
            // Stories are removed from the caller's list as they are taken, so they are consumed
            // even if a later check rejects the block.
            temp.add(stories.remove(0));
        }

        // if we're over or have nothing, do NOT create the block
        if (temp.size() > fillTo  ||  temp.size()==0) {
            // The loop stops at fillTo, so only the empty case can reach this return.
            return null;
        }

        // we've filled up to the limit, so now build it
        else {

            // create the new story block
            StoriesNoImages3x2 block = new StoriesNoImages3x2(new Dimensions(ViewGroup.LayoutParams.MATCH_PARENT, Device.getDIPInt(500)));
            block._context=context;

            // store data
            block._storiesConsumed = temp.size();

            // fill up matrix
            if (temp.size() < 3) {
                while (temp.size() < 3) {
                    temp.add(null);
                }
            }
            else if (temp.size() > 3  &&  temp.size() < 6) {
                // The <= makes this pad to seven entries, not six; addStories never reads past
                // index five, so the seventh is ignored.
                while (temp.size() <= 6) {
                    temp.add(null);
                }
            }
            block._stories = temp;

            // return it
            return block;


        }
    }
    public static StoriesNoImages3x2 create(Context context, ArrayList<Story> stories, boolean relax) {
        return (StoriesNoImages3x2) new StoriesNoImages3x2(new Dimensions(0, 0)).createNew(context, stories, relax);
    }

    @Override
    public int storiesConsumed() {
        return _storiesConsumed;
    }

    @Override
    public void inflate() {

        LinearLayout inflated = new LinearLayout(_context);
        LinearLayout topSection = new LinearLayout(_context);
        LinearLayout bottomSection = new LinearLayout(_context);

        // create references container
        _children = new ArrayList<>();

        // define the container itself
        inflated.setTag(this);

        // now define the top row
        topSection.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        topSection.setOrientation(LinearLayout.HORIZONTAL);

        // add children while we're making it
        int filled = addStories(0, topSection);

        // now define the bottom row
        bottomSection.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bottomSection.setOrientation(LinearLayout.HORIZONTAL);

        // add children while we're making it
        addStories(filled, bottomSection);

        // inflated container
        inflated.setLayoutParams(new LinearLayout.LayoutParams(_layoutDims.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        inflated.setOrientation(LinearLayout.VERTICAL);
        inflated.addView(topSection);
        // A list of three or fewer shows only the top row; the bottom row is built but not
        // attached.
        if (_stories.size() > 3) {
            inflated.addView(horizontalDivider());
            inflated.addView(bottomSection);
        }

        _inflated = inflated;
    }

    /**
     * Adds up to three cells from index start and returns the index after the last cell added,
     * which is where the next row starts.
     */
    public int addStories(int start, ViewGroup inflated) {

        // create the Dims we'll use for this grid
        Dimensions currDims = new Dimensions(0, (int)Math.ceil(_layoutDims.getHeight()/2));

        StoryItem currentItem;
        int positionsFilled = Math.min(start+3, _stories.size());

        for (int i=start; i<positionsFilled; i++) {

            // add the vertical divider first (for formatting)
            if (i != start  &&  _stories.get(i-1)!=null) {
                inflated.addView(verticalDivider());
            }

            // add the story to it's position
            if (_stories.get(i) == null) {
                currentItem = StoryBlank.create(_context);
            }
            else {
                currentItem = StoryNoImage.create(_context, _stories.get(i));
            }

            // set children stuff
            currentItem.setLayoutDims(currDims, 33f/100);
            currentItem.setOnClickListener(_onClickListener);
            currentItem.inflate();

            // final house keeping per child
            inflated.addView(currentItem.getView());
            _children.add(currentItem);
        }

        return positionsFilled;
    }

    @Override
    public void update() {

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
