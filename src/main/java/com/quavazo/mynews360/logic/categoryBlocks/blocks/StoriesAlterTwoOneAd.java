/*
 * Lays out three stories and an ad in two rows: the top row holds a wide story that preferably has
 * media beside a slim text-only story, and the bottom row holds a second text-only story beside an
 * ad, with dividers between them. create() makes a zero-sized prototype only to call createNew.
 * createNew removes the chosen stories from the caller's shared list and returns a new block that
 * is full width and 500 dip tall. Views are built lazily: getView runs inflate once, and inflate
 * records the children that update later refreshes and caches the tree in _inflated.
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

public class StoriesAlterTwoOneAd extends StoryBlock {

    /**
     * Second argument to setLayoutDims for the two top-row items; the wide and slim shares add up
     * to 1.
     */
    protected static final float WITH_IMAGE_RATIO = 0.67f;
    protected static final float WITHOUT_IMAGE_RATIO = 0.33f;

    protected Story[] _storiesWithMedia;
    protected Story[] _storiesWithoutMedia;




    protected StoriesAlterTwoOneAd(Dimensions layoutDims) {

        super(layoutDims);
    }



    @Override
    public StoryBlock createNew(Context context, ArrayList<Story> stories, boolean relax) {

        // If stories is empty or doesn't have enough stories, then we return early
        if (stories.size()<3) {
            // The list is left untouched here, so the caller can try another block type on the
            // same stories.
            return null;
        }

        // store data
        StoriesAlterTwoOneAd block = new StoriesAlterTwoOneAd(new Dimensions(ViewGroup.LayoutParams.MATCH_PARENT, Device.getDIPInt(500)));
        block._context=context;
        block._storiesWithMedia=new Story[1];
        block._storiesWithoutMedia=new Story[2];


        // If the first story DOESN'T have media
        if (!stories.get(0).hasMedia()) {

            // try to find a story with media
            for (int i=0; i<3; i++) {
                // Only the first three entries are searched, and the size check above makes each
                // index valid. Removing the match keeps the others in order: with [A no media, B
                // media, C no media], B goes wide and A, C become the slim stories.
                if (stories.get(i).hasMedia()) {
                    block._storiesWithMedia[0] = stories.remove(i);
                    break;
                }
            }

            // if no story was found with media, just grab the first one and continue
            if (block._storiesWithMedia[0]==null) {
                // With no media among the first three, the layout is kept and the item fallback in
                // inflate handles the missing image.
                block._storiesWithMedia[0] = stories.remove(0);
            }

            // take the next two stories for the slim columns
            block._storiesWithoutMedia[0]=stories.remove(0);
            block._storiesWithoutMedia[1]=stories.remove(0);
        }

        // otherwise, the first story has media
        else {
            block._storiesWithMedia[0]=stories.remove(0);
            block._storiesWithoutMedia[0]=stories.remove(0);
            block._storiesWithoutMedia[1]=stories.remove(0);
        }

        // return it
        return block;
    }
    public static StoriesAlterTwoOneAd create(Context context, ArrayList<Story> stories, boolean relax) {
        // Returns null when fewer than three stories are left; the relax flag is passed along but
        // has no effect on this block.
        return (StoriesAlterTwoOneAd) new StoriesAlterTwoOneAd(new Dimensions(0, 0)).createNew(context, stories, relax);
    }

    @Override
    public int storiesConsumed() {
        int count = 0;
        // This counts array slots, not filled entries, so a block built by createNew reports 3 and
        // the prototype, whose arrays are null, reports 0.
        count += _storiesWithMedia ==null ? 0 : _storiesWithMedia.length;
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
        StoryItem rightItem2 = StoryNoImage.create(_context,_storiesWithoutMedia[1]);
        StoryAd rightItemAd = new StoryAd(_context);

        // create the Dims we'll use for each wide and slim column
        Dimensions currentDims = new Dimensions(0, Math.max((int)Math.ceil(_layoutDims.getHeight()/2), Device.getDIPInt(250)));

        // StoryRightImage.create can return null, so the story is shown as text only and keeps its
        // slot and share of the row.
        if (leftItem==null) {
            leftItem = StoryNoImage.create(_context,_storiesWithMedia[0]);
        }

        // add references
        inflated.setTag(this);
        // Children are stored in display order; update walks this list, so the ad item is
        // refreshed too.
        _children = new ArrayList<>();
        _children.add(leftItem);
        _children.add(rightItem1);
        _children.add(rightItem2);
        _children.add(rightItemAd);


        // now define the top row
        topSection.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        topSection.setOrientation(LinearLayout.HORIZONTAL);

        // add the left item
        leftItem.setLayoutDims(currentDims, WITH_IMAGE_RATIO);
        // Both top items share currentDims, whose height is half the block height but at least 250
        // dip; with the 500 dip block that comes to 250 dip.
        rightItem1.setLayoutDims(currentDims, WITHOUT_IMAGE_RATIO);
        leftItem.setOnClickListener(_onClickListener);
        rightItem1.setOnClickListener(_onClickListener);
        topSection.addView(leftItem.getView());
        topSection.addView(verticalDivider());
        topSection.addView(rightItem1.getView());

        // now define the bottom row
        bottomSection.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bottomSection.setOrientation(LinearLayout.HORIZONTAL);
        // The text story gets a share of 1 while the ad gets a fixed width, so the story takes
        // what space the ad leaves.
        rightItem2.setLayoutDims(currentDims,1);
        // Ad width is fixed at 300 dip and its height matches the row.
        rightItemAd.setLayoutDims(new Dimensions(Device.getDIPInt(300),currentDims.getHeight()));
        rightItem2.setOnClickListener(_onClickListener);
        bottomSection.addView(rightItem2.getView());
        bottomSection.addView(verticalDivider());
        bottomSection.addView(rightItemAd.getView());

        // Width comes from the MATCH_PARENT set in createNew, and height wraps the two rows and
        // the divider.
        inflated.setLayoutParams(new LinearLayout.LayoutParams(_layoutDims.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        inflated.setOrientation(LinearLayout.VERTICAL);
        inflated.addView(topSection);
        inflated.addView(horizontalDivider());
        inflated.addView(bottomSection);


        // Assigned last so getView sees a non-null tree only after it is fully built.
        _inflated = inflated;
    }

    @Override
    public void update() {

        // Calling update before the first getView or inflate does nothing.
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
