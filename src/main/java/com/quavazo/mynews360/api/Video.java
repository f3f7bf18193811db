/*
 * Fetches the portal's video list through an Api360 request and turns each JSON object in it into
 * an immutable Video holding an id, a title, a thumbnail url and a video url, which the getters
 * hand back unchanged.
 */
package com.quavazo.mynews360.api;

import com.quavazo.mynews360.logic.Api360;
import com.quavazo.mynews360.logic.DownloadOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A video of the portal.
 */
public class Video {

    private static final String VIDEOS_PATH = "publisher/videos/list/";

    private final long _id;
    private final String _title;
    private final String _thumbnailUrl;
    private final String _videoUrl;

    private Video(long id, String title, String thumbnailUrl, String videoUrl) {
        _id = id;
        _title = title;
        _thumbnailUrl = thumbnailUrl;
        _videoUrl = videoUrl;
    }

    /**
     * The portal's videos; empty when they cannot be had. The JSON is an array of {"id", "title",
     * "thumbnail" (image url), "url" (video url)}.
     */
    public static ArrayList<Video> download(DownloadOptions opts) {
        ArrayList<Video> videos = new ArrayList<>();
        // Version 1 and unauthenticated, so no token is sent; opts is handed to the request as its
        // download options.
        JSONArray json = new Api360(VIDEOS_PATH, 1, false, opts).downloadAsJsonArray();
        // A failed download or an unparsable body both come back as null, and are turned into an
        // empty list.
        if (json == null) {
            return videos;
        }
        for (int i = 0; i < json.length(); i++) {
            // Entries that are not objects are skipped; missing fields fall back to 0 or "".
            JSONObject video = json.optJSONObject(i);
            if (video != null) {
                videos.add(new Video(video.optLong("id", 0), video.optString("title", ""),
                        video.optString("thumbnail", ""), video.optString("url", "")));
            }
        }
        return videos;
    }

    public long getId() { return _id; }

    public String getTitle() { return _title; }

    public String getThumbnailUrl() { return _thumbnailUrl; }

    public String getVideoUrl() { return _videoUrl; }
}
