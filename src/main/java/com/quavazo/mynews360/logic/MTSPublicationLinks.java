package com.quavazo.mynews360.logic;

import com.quavazo.mynews360.MyNewsApp;
import com.quavazo.mynews360.api.Publication;
import com.quavazo.mynews360.api.Publisher;

/**
 * Links MTS publication ids (as found in story tags) to the publisher's e-edition publications.
 */
public class MTSPublicationLinks {

    /**
     * The loaded publisher's publication with this id, or null when the publisher is not loaded
     * or has no such publication.
     */
    public static Publication getPublication(long publicationId) {
        Publisher publisher = MyNewsApp.getPublisher(false);
        if (publisher == null) {
            return null;
        }
        return publisher.getPublicationById(String.valueOf(publicationId));
    }
}
