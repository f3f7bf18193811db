package com.quavazo.mynews360.logic;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Google Analytics screen tracking: one screen-view hit per publisher analytics (property) id; with no
 * id configured nothing is sent.
 */
public class Tracking {

    public enum Name360 {
        PHOTOS, VIDEO, STANDINGS, STATS, NEWS, SCORES, SCHEDULES, SPORTS_SELECT,
        STORY, STORY_TEXT_SPEECH, STORY_SHARE, HOME, CATEGORY, GALLERY
    }

    public enum NameMyNews {
        STORIES, STORY_READER, EEdition
    }

    private static volatile List<String> _analyticsIds = Collections.emptyList();

    /** ids: one or more property ids, separated by commas. */
    public static void setPublisherAnalyticsIds(String ids) {
        List<String> list = new ArrayList<>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                // Blank entries from ",," or a trailing comma are skipped. For example, " A, ,B"
                // gives ["A", "B"].
                if (!Utils.isNEW(id)) list.add(id.trim());
            }
        }
        // The list is replaced whole, so trackScreenView always iterates one complete,
        // unmodifiable snapshot.
        _analyticsIds = Collections.unmodifiableList(list);
    }

    public static void trackScreenView(GTracker tracker) {
        trackScreenView(tracker, new HitBuilders.ScreenViewBuilder());
    }

    /** Sends the builder's hit with the tracker's screen name; a null or do-not-use tracker sends nothing. */
    public static void trackScreenView(GTracker tracker, HitBuilders.ScreenViewBuilder builder) {
        if (tracker == null || !tracker.track) return;
        // The screen name is set once, and only the property id changes from hit to hit.
        builder.set("&cd", tracker.getScreenName());
        for (String id : _analyticsIds) {
            builder.set("&tid", id);
            // One builder is reused for every hit: build is called after each "&tid" is set, so
            // each hit carries its own id.
            HitBuilders.send(builder.build());
        }
    }
}
