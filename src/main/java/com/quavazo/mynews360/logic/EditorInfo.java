package com.quavazo.mynews360.logic;

import com.fasterxml.jackson.core.JsonParser;

/**
 * The editor of a story: the story's "EditorInfo" object {"Name": "..."}, read as AuthorInfo reads
 * its object.
 */
public class EditorInfo extends AuthorInfo {

    private EditorInfo(String name) {
        super(name);
    }

    public static EditorInfo fromJackson(JsonParser parser) {
        AuthorInfo info = AuthorInfo.fromJackson(parser);
        return info == null ? null : new EditorInfo(info.getName());
    }
}
