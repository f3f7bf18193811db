package com.quavazo.mynews360.logic;

import android.content.Intent;
import android.os.Bundle;

/**
 * Describes a screen for analytics: a screen name with an optional detail (e.g. the category title).
 * It travels to the next activity in the launch extras (addTo, then from).
 */
public class GTracker {

    private static final String EXTRA_NAME = "com.quavazo.mynews360.TrackerName";
    private static final String EXTRA_DETAIL = "com.quavazo.mynews360.TrackerDetail";
    private static final String EXTRA_TRACK = "com.quavazo.mynews360.TrackerTrack";

    final String name;
    final String detail;
    final boolean track;

    private GTracker(String name, String detail, boolean track) {
        this.name = name;
        this.detail = detail;
        this.track = track;
    }

    public static GTracker for360(Tracking.Name360 name) {
        return for360(name, null);
    }

    public static GTracker for360(Tracking.Name360 name, String detail) {
        return new GTracker(name.toString(), detail, true);
    }

    public static GTracker forMyNews(Tracking.NameMyNews name) {
        return forMyNews(name, null);
    }

    public static GTracker forMyNews(Tracking.NameMyNews name, String detail) {
        return new GTracker(name.toString(), detail, true);
    }

    /** A tracker that is never sent; reason only shows in logs. */
    public static GTracker doNotUseThis(String reason) {
        return new GTracker(reason, null, false);
    }

    /** The tracker put into the intent's extras by addTo, or null if there is none. */
    public static GTracker from(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || !extras.containsKey(EXTRA_NAME)) return null;
        return new GTracker(extras.getString(EXTRA_NAME), extras.getString(EXTRA_DETAIL), extras.getBoolean(EXTRA_TRACK, true));
    }

    public void addTo(Bundle bundle) {
        bundle.putString(EXTRA_NAME, name);
        bundle.putString(EXTRA_DETAIL, detail);
        bundle.putBoolean(EXTRA_TRACK, track);
    }

    /** "NAME", or "NAME: detail" when there is a detail. */
    public String getScreenName() {
        return Utils.isNEW(detail) ? name : name + ": " + detail;
    }

    @Override
    public String toString() {
        return track ? getScreenName() : "(not tracked) " + name;
    }
}
