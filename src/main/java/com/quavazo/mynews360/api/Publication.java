package com.quavazo.mynews360.api;

import com.quavazo.mynews360.logic.Api360;
import com.quavazo.mynews360.logic.DownloadOptions;
import com.quavazo.mynews360.logic.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An eEdition publication. Each edition has a date (its rundate); a loaded edition holds its
 * sections, with their pages, and its stories.
 */
public class Publication {

    private static final String TAG = ":Publication:";
    private static final String EDITION_PATH = "eedition/edition/get/";

    // The rundate each publication's reader is to open, by publication id.
    private static final Map<String, String> _activeRundates = new ConcurrentHashMap<>();
    // The edition last loaded for each publication id.
    private static final Map<String, Publication> _lastLoaded = new ConcurrentHashMap<>();

    private final String _id;
    private volatile String _name;
    private volatile String _latestRundate;
    private volatile String _loadedRundate = null;
    /**
     * Empty defaults keep the getters from returning null before an edition is loaded.
     */
    private volatile List<Section> _sections = Collections.emptyList();
    private volatile Map<String, MyNewsStory> _stories = Collections.emptyMap();

    private Publication(String id, String name, String latestRundate) {
        _id = id;
        _name = name;
        _latestRundate = latestRundate;
    }

    /** Reads one publication of the publisher's list: "id", "name" and "latestRundate". */
    static Publication fromJson(JSONObject json) throws JSONException {
        // An entry without "id" throws. name and latestRundate default to "".
        return new Publication(json.getString("id"), json.optString("name", ""), json.optString("latestRundate", ""));
    }

    public static void setActiveRundate(String publicationId, String rundate) {
        // ConcurrentHashMap accepts no null keys or values, so a null id is ignored and a null
        // rundate clears the entry.
        if (publicationId == null) {
            return;
        }
        if (rundate == null) {
            _activeRundates.remove(publicationId);
        } else {
            _activeRundates.put(publicationId, rundate);
        }
    }

    /** The rundate set for the publication, or null when none was set. */
    public static String getActiveRundate(String publicationId) {
        // A null id would throw in ConcurrentHashMap.get, so null is checked first.
        return publicationId == null ? null : _activeRundates.get(publicationId);
    }

    /**
     * Downloads the publication's edition of rundate with its sections, pages and stories, or
     * returns null when it cannot be had. opts null downloads from the network. With makeActive the
     * rundate also becomes the publication's active rundate.
     */
    public static Publication download(String publicationId, String rundate, DownloadOptions opts, boolean makeActive) {
        if (Utils.isNEW(publicationId)) {
            return null;
        }
        // Made with an empty name and latest rundate. loadEdition sets the name when the edition
        // gives one; the latest rundate stays "".
        Publication publication = new Publication(publicationId, "", "");
        if (!publication.loadEdition(rundate, opts)) {
            return null;
        }
        if (makeActive) {
            // Set only after a successful load, so the active rundate is never one whose edition
            // failed.
            setActiveRundate(publicationId, rundate);
        }
        return publication;
    }

    /** The edition last loaded for the publication, or null when none was. */
    public static Publication getLastLoaded(String publicationId) {
        return publicationId == null ? null : _lastLoaded.get(publicationId);
    }

    /**
     * Loads the edition of rundate into this publication. The edition's JSON: "name", "sections"
     * (see Section) and "stories" (see MyNewsStory; each names its section). The pages' links are
     * stored for the reader.
     */
    boolean loadEdition(String rundate, DownloadOptions opts) {
        if (Utils.isNEW(rundate)) {
            return false;
        }
        Api360 api = new Api360(EDITION_PATH, 1, true, opts);
        api.addParam("publication_id", _id);
        api.addParam("rundate", rundate);
        JSONObject json = api.downloadAsJsonObject();
        if (json == null) {
            return false;
        }

        // Built in locals and assigned only once the whole edition has parsed, so a parse error
        // leaves the edition loaded before untouched.
        List<Section> sections = new ArrayList<>();
        Map<String, MyNewsStory> stories = new LinkedHashMap<>();
        List<Link> links = new ArrayList<>();
        try {
            // "sections" is required and its absence fails the load; "stories" is optional.
            JSONArray jsonSections = json.getJSONArray("sections");
            for (int i = 0; i < jsonSections.length(); i++) {
                Section section = Section.fromJson(jsonSections.getJSONObject(i), _id);
                sections.add(section);
                for (Page page : section.getPages()) {
                    links.addAll(page.getLinks());
                }
            }
            JSONArray jsonStories = json.optJSONArray("stories");
            if (jsonStories != null) {
                for (int i = 0; i < jsonStories.length(); i++) {
                    MyNewsStory story = MyNewsStory.fromJson(jsonStories.getJSONObject(i));
                    // Kept in JSON order. A duplicate id replaces the earlier story in the map but
                    // keeps the first one's position, and both are still added to sections.
                    stories.put(story.getId(), story);
                    for (Section section : sections) {
                        // Only the first section whose name matches gets the story. A story that
                        // matches no section is reachable only through the map.
                        if (section.getName().equals(story.getSection())) {
                            section.addStory(story);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Utils.log_e(TAG, "Unable to parse the edition " + _id + "/" + rundate + ": " + e.getMessage(), false);
            return false;
        }

        if (!links.isEmpty()) {
            // Links are stored only after the whole edition has parsed. On the main thread storing
            // is queued and may finish after this method returns.
            Page.storeLinks(links);
        }
        String name = json.optString("name", "");
        // A missing or empty name keeps the current one.
        if (!name.isEmpty()) {
            _name = name;
        }
        _sections = sections;
        _stories = stories;
        _loadedRundate = rundate;
        // Put last, so getLastLoaded never returns an edition whose fields are still being set.
        _lastLoaded.put(_id, this);
        return true;
    }

    public String getId() { return _id; }

    public String getName() { return _name; }

    /** The newest rundate known for the publication ("" when unknown). */
    public String getLatestRundate() { return _latestRundate; }

    /** The rundate of the loaded edition, or null when none is loaded. */
    public String getLoadedRundate() { return _loadedRundate; }

    /** The loaded edition's sections; empty when none is loaded. */
    public List<Section> getSections() { return _sections; }

    /** The loaded edition's stories by id. */
    public Map<String, MyNewsStory> storyList() { return _stories; }

    public boolean hasStories() { return !_stories.isEmpty(); }

    /** The active rundate set for this publication, or its latest rundate when none was set. */
    public String getActiveRundate() {
        String active = getActiveRundate(_id);
        return active != null ? active : _latestRundate;
    }

    /** Downloads the publication's rundates, newest first, and keeps the newest as its latest. */
    public List<String> downloadRundates() {
        return updateLatestRundate(Rundates.downloadLatest(_id));
    }

    /**
     * Updates the latest rundate from the rundates in the disc cache, never the network: the home
     * screen calls it on the UI thread, after downloadRundates() ran in the background.
     */
    public String downloadLatestRundate() {
        updateLatestRundate(Rundates.downloadLatest(_id, DownloadOptions.discOnly()));
        return _latestRundate;
    }

    private List<String> updateLatestRundate(List<String> rundates) {
        // Index 0 is the newest. An empty list keeps the previous latest rundate.
        if (!rundates.isEmpty()) {
            _latestRundate = rundates.get(0);
        }
        return rundates;
    }
}
