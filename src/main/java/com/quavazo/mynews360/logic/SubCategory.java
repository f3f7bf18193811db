package com.quavazo.mynews360.logic;

import com.quavazo.mynews360.api.Story;

import java.util.List;

/**
 * A titled group of stories, shown as one section of a category listing.
 */
public abstract class SubCategory {

    private final String _title;

    /**
     * The title is fixed at construction, and subclasses choose it, such as a section's shown
     * name.
     */
    protected SubCategory(String title) {
        _title = title;
    }

    public String getTitle() {
        return _title;
    }

    /** The group's stories. */
    public abstract List<? extends Story> downloadStories();
}
