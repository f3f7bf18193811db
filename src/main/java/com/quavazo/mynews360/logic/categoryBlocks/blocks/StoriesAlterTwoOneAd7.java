/*
 * Lays out two stories and an ad: a full-width top row holds one story that preferably has media,
 * and a bottom row holds a text-only story beside an ad. createNew takes the stories from the
 * front of the caller's list, favouring one with media for the top slot, and returns a block that
 * is full width with WRAP_CONTENT height. getView builds the view tree once through inflate, which
 * also fills _children for update.
 */
package com.quavazo.mynews360.logic.categoryBlocks.blocks;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quavazo.mynews360.api.Story;
import com.quavazo.mynews360.logic.Device;
import com.quavazo.mynews360.logic.Dimensions;
import com.quavazo.mynews360.logic.categoryBlocks.StoryBlock;
import com.quavazo.mynews360.logic.categoryBlocks.StoryItem;
import com.quavazo.mynews360.logic.categoryBlocks.items.StoryAd;
import com.quavazo.mynews360.logic.categoryBlocks.items.StoryNoImage;
import com.quavazo.mynews360.logic.categoryBlocks.items.StoryRightImage;

import java.util.ArrayList;

public class StoriesAlterTwoOneAd7 extends StoryBlock {

    protected static final float WITH_IMAGE_RATIO = 0.67f;
    protected static final float WITHOUT_IMAGE_RATIO = 0.33f;

    protected Story[] _storiesWithMedia;
    protected Story[] _storiesWithoutMedia;




    /**
     * Subclasses and the static create path can construct it; outside callers use create.
     */
    protected StoriesAlterTwoOneAd7(Dimensions layoutDims) {

        super(layoutDims);
    }



    @Override
    public StoryBlock createNew(Context context, ArrayList<Story> stories, boolean relax) {

        // If stories is empty or doesn't have enough stories, then we return early
        if (stories.size()<2) {
            // Fewer than two stories leaves the list unchanged and yields no block.
            return null;
        }

        // store data
        StoriesAlterTwoOneAd7 block = new StoriesAlterTwoOneAd7(new Dimensions(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        block._context=context;
        block._storiesWithMedia=new Story[1];
        block._storiesWithoutMedia=new Story[1];


        // If the first story DOESN'T have media
        if (!stories.get(0).hasMedia()) {

            // try to find a story with media
            for (int i=0; i<2; i++) {
                // Only indices 0 and 1 are checked; if index 1 has media it is removed, and index
                // 0 then becomes the bottom-row story.
                if (stories.get(i).hasMedia()) {
                    block._storiesWithMedia[0] = stories.remove(i);
                    break;
                }
            }

            // if no story was found with media, just grab the first one and continue
            if (block._storiesWithMedia[0]==null) {
                // No media in the first two stories: the first is used for the top row anyway.
                block._storiesWithMedia[0] = stories.remove(0);
            }

            // take the next story for the bottom row
            block._storiesWithoutMedia[0]=stories.remove(0);
        }

        // otherwise, the first story has media
        else {
            block._storiesWithMedia[0]=stories.remove(0);
            block._storiesWithoutMedia[0]=stories.remove(0);
        }

        // return it
        return block;
    }
    public static StoriesAlterTwoOneAd7 create(Context context, ArrayList<Story> stories, boolean relax) {
        // The zero-sized prototype only supplies createNew, and null passes through the cast when
        // too few stories remain.
        return (StoriesAlterTwoOneAd7) new StoriesAlterTwoOneAd7(new Dimensions(0, 0)).createNew(context, stories, relax);
    }

    @Override
    public int storiesConsumed() {
        int count = 0;
        count += _storiesWithMedia ==null ? 0 : _storiesWithMedia.length;
        // After createNew this is always 2, one slot in each array.
        count += _storiesWithoutMedia ==null ? 0 : _storiesWithoutMedia.length;
        return count;
    }

    @Override
    public void inflate() {

        LinearLayout inflated = new LinearLayout(_context);
        LinearLayout topSection = new LinearLayout(_context);
        LinearLayout bottomSection = new LinearLayout(_context);
        StoryItem leftItem = StoryRightImage.create(_context,_storiesWithMedia[0]);
        StoryItem rightItem1 = StoryNoImage.create(_context,_storiesWithoutMedia[0]);
        StoryAd rightItemAd = new StoryAd(_context);

        // create the Dims we'll use for each wide and slim column
        Dimensions currentDims = new Dimensions(0, Math.max((int)Math.ceil(_layoutDims.getHeight()/2), Device.getDIPInt(250)));

        // Falls back to a text-only item when the image item cannot be created for this story.
        if (leftItem==null) {
            leftItem = StoryNoImage.create(_context,_storiesWithMedia[0]);
        }

        // add references
        inflated.setTag(this);
        _children = new ArrayList<>();
        _children.add(leftItem);
        _children.add(rightItem1);
        // Three children, so update also refreshes the ad.
        _children.add(rightItemAd);


        // now define the top row
        topSection.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        topSection.setOrientation(LinearLayout.HORIZONTAL);

        // add the left item
        if (_storiesWithMedia[0].hasMedia()) {
            leftItem.setLayoutDims(currentDims, 1);
        }
        else {
            // Without media the same halving gives -1, the value of MATCH_PARENT, with no 250 dip
            // floor.
            leftItem.setLayoutDims(new Dimensions(0, (int)Math.ceil(_layoutDims.getHeight()/2)), 1);
        }
        leftItem.setOnClickListener(_onClickListener);
        topSection.addView(leftItem.getView());

        // now define the bottom row
        bottomSection.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bottomSection.setOrientation(LinearLayout.HORIZONTAL);
        // The bottom text story shares the 250 dip row height with the ad, which has a fixed width
        // of 300 dip.
        rightItem1.setLayoutDims(currentDims,1);
        rightItemAd.setLayoutDims(new Dimensions(Device.getDIPInt(300),currentDims.getHeight()));
        rightItem1.setOnClickListener(_onClickListener);
        bottomSection.addView(rightItem1.getView());
        bottomSection.addView(verticalDivider());
        bottomSection.addView(rightItemAd.getView());

        inflated.setLayoutParams(new LinearLayout.LayoutParams(_layoutDims.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        inflated.setOrientation(LinearLayout.VERTICAL);
        inflated.addView(topSection);
        inflated.addView(horizontalDivider());
        inflated.addView(bottomSection);


        // Cached so later getView calls reuse this tree instead of inflating again.
        _inflated = inflated;
    }

    @Override
    public void update() {

        // Before inflate there are no children to refresh.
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
