package com.quavazo.mynews360.logic.categoryBlocks;

import com.quavazo.mynews360.api.Story;

/**
 * Payload of a click on a category block: the story, and, for clicks on a part of an item (such
 * as its category title), the item class and the name of the part.
 */
public class BlockData
{
    public Story Story;
    public Class<?> BlockType;
    public String ClickedItem;

    /**
     * Only the story is set here; BlockType and ClickedItem stay null for a click on the whole
     * item.
     */
    public static BlockData story(Story story)
    {
        BlockData data = new BlockData();
        data.Story = story;
        return data;
    }
}
