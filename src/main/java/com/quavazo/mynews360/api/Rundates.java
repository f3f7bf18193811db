package com.quavazo.mynews360.api;

import com.quavazo.mynews360.logic.Api360;
import com.quavazo.mynews360.logic.DownloadOptions;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The dates (rundates) of a publication's editions.
 */
public class Rundates {

    /**
     * Relative path, joined to Api360's base url; version 1, unauthenticated.
     */
    private static final String RUNDATES_PATH = "eedition/rundates/list/";

    /** The publication's rundates as the server lists them, newest first; empty when unavailable. */
    public static List<String> downloadLatest(String publicationId) {
        return downloadLatest(publicationId, null);
    }

    /**
     * opts goes to Api360 unchanged; the public overload passes null.
     */
    static List<String> downloadLatest(String publicationId, DownloadOptions opts) {
        List<String> rundates = new ArrayList<>();
        Api360 api = new Api360(RUNDATES_PATH, 1, false, opts);
        api.addParam("publication_id", publicationId);
        JSONArray json = api.downloadAsJsonArray();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                // Every entry is added, so positions and count match the server's array.
                rundates.add(json.optString(i, ""));
            }
        }
        return rundates;
    }
}
