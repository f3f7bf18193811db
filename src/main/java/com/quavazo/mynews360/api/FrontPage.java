/*
 * Builds the address of an edition's front-page image from the publication id and rundate, passed
 * as request parameters, without downloading it.
 */
package com.quavazo.mynews360.api;

import com.quavazo.mynews360.logic.Api360;

/**
 * The front-page image of a publication's edition.
 */
public class FrontPage {

    private static final String FRONT_PAGE_PATH = "eedition/frontpage/image/";

    public static String getUrl(String publicationId, String rundate) {
        // Download options are null because only the address is read.
        Api360 api = new Api360(FRONT_PAGE_PATH, 1, false, null);
        api.addParam("publication_id", publicationId);
        api.addParam("rundate", rundate);
        return api.getUrl();
    }
}
