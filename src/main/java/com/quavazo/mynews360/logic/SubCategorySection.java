package com.quavazo.mynews360.logic;

import android.app.Activity;
import android.os.Bundle;

import com.quavazo.mynews360.MyNewsApp;
import com.quavazo.mynews360.StoryActivity;
import com.quavazo.mynews360.api.MyNewsStory;
import com.quavazo.mynews360.api.Section;
import com.quavazo.mynews360.api.Story;
import com.quavazo.mynews360.logic.categoryBlocks.BlockData;

import java.util.ArrayList;
import java.util.List;

/**
 * A sub-category backed by a section of a loaded eEdition; its title is the section's shown name.
 */
public class SubCategorySection extends SubCategory {

    private final Section _section;

    public SubCategorySection(Section section) {
        super(section.getAltName());
        _section = section;
    }

    public Section getSection() {
        return _section;
    }

    /** The section's stories, which come with the edition's download (no further request). */
    @Override
    public List<MyNewsStory> downloadStories() {
        return _section.getStories();
    }

    /**
     * Opens the clicked story in the story reader, which pages through the section's stories.
     * withBackstack keeps the current screen to return to.
     */
    public void onItemClick(Activity activity, BlockData data, boolean withBackstack) {
        Story clicked = data.Story;
        // This is a copy, so adding the clicked story below leaves the section's own story list
        // unchanged.
        List<Story> stories = new ArrayList<Story>(downloadStories());
        boolean found = false;
        for (Story story : stories) {
            // Stories are matched by id, not by identity, so an equal story from a separate
            // download still counts as present.
            if (story.getId().equals(clicked.getId())) {
                found = true;
                break;
            }
        }
        if (!found) {
            // A story that is not in the section goes first, so the reader can still open it and
            // page on from there.
            stories.add(0, clicked);
        }
        // The reader list is set before the activity starts; the bundle carries only the clicked
        // story's id.
        MyNewsApp.setCurrentStoryReaderList(stories);

        Bundle b = new Bundle();
        b.putString("com.quavazo.mynews360.StoryId", clicked.getId());
        GTracker.forMyNews(Tracking.NameMyNews.STORY_READER).addTo(b);
        if (withBackstack) {
            ActivityLauncher.launchWithBackstack(activity, StoryActivity.class, b);
        } else {
            ActivityLauncher.launchMenuActivity(activity, StoryActivity.class, b);
        }
    }
}
