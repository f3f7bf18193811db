package com.quavazo.mynews360.logic;

import com.quavazo.mynews360.api.Rundates;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's subscription to one publication.
 */
public class Subscription {
    private final String _publicationId;

    public Subscription(String publicationId) {
        _publicationId = publicationId;
    }

    public String getPublicationId() {
        return _publicationId;
    }

    /**
     * The publication's edition dates, newest first; empty when they cannot be downloaded. Blocks,
     * so call it off the UI thread.
     */
    public List<String> downloadRundates() {
        List<String> rundates = Rundates.downloadLatest(_publicationId);
        // A null download becomes a fresh empty list, so callers never need to check for null.
        return rundates == null ? new ArrayList<String>() : rundates;
    }
}
