package com.quavazo.mynews360.api;

import com.quavazo.mynews360.logic.Api360;
import com.quavazo.mynews360.logic.ApiMts;
import com.quavazo.mynews360.logic.App360;
import com.quavazo.mynews360.logic.DownloadOptions;
import com.quavazo.mynews360.logic.Utils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The publisher (newspaper group) and its eEdition publications.
 */
public class Publisher {

    private static final String TAG = ":Publisher:";
    private static final String PUBLICATIONS_PATH = "publisher/publications/list/";

    private final List<Publication> _publications;

    private Publisher(List<Publication> publications) {
        _publications = publications;
    }

    /**
     * Downloads the publisher's publications (a JSON array, see Publication.fromJson) and loads the
     * latest edition of each. Returns null when the list cannot be had.
     */
    public static Publisher download(DownloadOptions opts) {
        // With App360 enabled the list comes from Api360, otherwise from ApiMts.
        JSONArray json = (App360.isEnabled() ? new Api360(PUBLICATIONS_PATH, 1, false, opts) : new ApiMts(PUBLICATIONS_PATH, 1, false, opts))
                .downloadAsJsonArray();
        if (json == null) {
            return null;
        }
        List<Publication> publications = new ArrayList<>();
        try {
            for (int i = 0; i < json.length(); i++) {
                // A non-object entry or one without "id" throws JSONException, and the whole list
                // is lost.
                publications.add(Publication.fromJson(json.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Utils.log_e(TAG, "Unable to parse the publications: " + e.getMessage(), false);
            return null;
        }
        for (Publication publication : publications) {
            // Editions load one after another with the same options. A failed load is ignored and
            // leaves that publication with no sections and no stories.
            publication.loadEdition(publication.getLatestRundate(), opts);
        }
        return new Publisher(publications);
    }

    public List<Publication> getPublications() { return _publications; }

    /** The publications that have a current edition, i.e. a latest rundate. */
    public List<Publication> getLatestPublications() {
        List<Publication> latest = new ArrayList<>();
        for (Publication publication : _publications) {
            if (!Utils.isNEW(publication.getLatestRundate())) {
                latest.add(publication);
            }
        }
        return latest;
    }

    /** The publication with that id (ignoring case), or null. */
    public Publication getPublicationById(String publicationId) {
        for (Publication publication : _publications) {
            // The first match wins. equalsIgnoreCase returns false for null, so a null id finds
            // nothing.
            if (publication.getId().equalsIgnoreCase(publicationId)) {
                return publication;
            }
        }
        return null;
    }
}
