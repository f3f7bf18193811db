package com.quavazo.mynews360.logic;

import com.fasterxml.jackson.core.JsonParser;

/**
 * Parses a downloaded response from a Jackson stream (see Api.downloadAsJackson).
 */
public interface iJackson<T> {
    /**
     * Called with the parser of the downloaded response; returns the parsed T.
     */
    T parseFromJackson(JsonParser parser);
}
