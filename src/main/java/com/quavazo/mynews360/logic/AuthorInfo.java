package com.quavazo.mynews360.logic;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * The author of a story: the story's "AuthorInfo" object {"Name": "..."}, or an e-edition byline.
 */
public class AuthorInfo {
    private static final String TAG = ":AuthorInfo:";

    private final String _name;

    public AuthorInfo(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    /**
     * Reads the object the parser is on (a fresh parser is advanced to its first token) and leaves
     * the parser on its END_OBJECT. Returns null for a null parser, a value that is not an object,
     * or a read error.
     */
    public static AuthorInfo fromJackson(JsonParser parser) {
        if (parser == null) {
            return null;
        }

        try {
            if (parser.currentToken() == null) {
                parser.nextToken();
            }
            if (parser.currentToken() != JsonToken.START_OBJECT) {
                return null;
            }

            String name = null;
            JsonToken token;
            while ((token = parser.nextToken()) != null && token != JsonToken.END_OBJECT) {
                if (token == JsonToken.START_OBJECT || token == JsonToken.START_ARRAY) {
                    parser.skipChildren();
                } else if (token.isScalarValue() && "Name".equals(parser.currentName())) {
                    name = parser.getValueAsString();
                }
            }
            return new AuthorInfo(name);
        } catch (Exception e) {
            Utils.log_e(TAG, "Unable to parse author: " + e.getMessage(), false);
            return null;
        }
    }
}
