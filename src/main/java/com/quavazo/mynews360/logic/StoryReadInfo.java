package com.quavazo.mynews360.logic;

/**
 * A story the user has read, and the day it was read ("MM/dd/yyyy").
 */
public class StoryReadInfo {
    private final long _storyId;
    private final String _dateRead;

    public StoryReadInfo(long storyId, String dateRead) {
        _storyId = storyId;
        // The date string is stored exactly as given; nothing here checks it against the
        // "MM/dd/yyyy" form.
        _dateRead = dateRead;
    }

    public long getStoryId() {
        return _storyId;
    }

    public String getDateRead() {
        return _dateRead;
    }
}
