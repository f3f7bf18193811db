package com.quavazo.mynews360.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of an eEdition (e.g. "Sports"): its pages, and the stories that run in it.
 */
public class Section {

    private final String _name;
    private final String _altName;
    private final List<Page> _pages;
    /**
     * Empty after parsing; filled through addStory, in the order the stories are added.
     */
    private final List<MyNewsStory> _stories = new ArrayList<>();

    private Section(String name, String altName, List<Page> pages) {
        _name = name;
        _altName = altName;
        _pages = pages;
    }

    /**
     * Reads one section of an edition's JSON: "name", "altName" (the title shown; the name when
     * absent) and "pages".
     */
    static Section fromJson(JSONObject json, String publicationId) throws JSONException {
        // getString throws when "name" is missing, so the whole section read fails with
        // JSONException.
        String name = json.getString("name");
        List<Page> pages = new ArrayList<>();
        JSONArray jsonPages = json.getJSONArray("pages");
        for (int i = 0; i < jsonPages.length(); i++) {
            // getJSONObject throws on an entry that is not an object, so a bad page fails the
            // section instead of being skipped.
            pages.add(Page.fromJson(jsonPages.getJSONObject(i), publicationId));
        }
        // altName falls back to the name, so getAltName always has a title to show.
        return new Section(name, json.optString("altName", name), pages);
    }

    public String getName() { return _name; }

    public String getAltName() { return _altName; }

    public List<Page> getPages() { return _pages; }

    /** The stories whose "section" is this section's name. */
    public List<MyNewsStory> getStories() { return _stories; }

    void addStory(MyNewsStory story) {
        _stories.add(story);
    }
}
