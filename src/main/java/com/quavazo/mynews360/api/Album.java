/*
 * Reads the portal's photo albums from the albums endpoint into Album holders. download parses
 * leniently: a failed request gives an empty list, and entries that are not objects are skipped.
 * Missing fields take defaults instead of throwing.
 */
package com.quavazo.mynews360.api;

import com.quavazo.mynews360.logic.Api360;
import com.quavazo.mynews360.logic.DownloadOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A photo album of the portal.
 */
public class Album {

    private static final String ALBUMS_PATH = "publisher/albums/list/";

    private final long _id;
    private final String _title;
    private final List<String> _photoUrls;

    private Album(long id, String title, List<String> photoUrls) {
        _id = id;
        _title = title;
        _photoUrls = photoUrls;
    }

    /**
     * The portal's photo albums; empty when they cannot be had. The JSON is an array of {"id",
     * "title", "photos": [image urls]}.
     */
    public static ArrayList<Album> download(DownloadOptions opts) {
        ArrayList<Album> albums = new ArrayList<>();
        // A null array from the request returns the still-empty list instead of failing.
        JSONArray json = new Api360(ALBUMS_PATH, 1, false, opts).downloadAsJsonArray();
        if (json == null) {
            return albums;
        }
        for (int i = 0; i < json.length(); i++) {
            // optJSONObject gives null for entries that are not objects, and those are skipped.
            JSONObject album = json.optJSONObject(i);
            if (album == null) {
                continue;
            }
            List<String> photoUrls = new ArrayList<>();
            JSONArray photos = album.optJSONArray("photos");
            if (photos != null) {
                for (int p = 0; p < photos.length(); p++) {
                    // Missing or non-string photo entries become "", so positions are kept and
                    // blank URLs can appear in the list.
                    photoUrls.add(photos.optString(p, ""));
                }
            }
            // A missing id becomes 0 and a missing title "".
            albums.add(new Album(album.optLong("id", 0), album.optString("title", ""), photoUrls));
        }
        return albums;
    }

    public long getId() { return _id; }

    public String getTitle() { return _title; }

    /**
     * The stored list itself is returned, not a copy.
     */
    public List<String> getPhotoUrls() { return _photoUrls; }
}
