package com.quavazo.mynews360.logic;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * The editor of a story: the story's "EditorInfo" object {"Name": "..."}.
 */
public class EditorInfo {
    private static final String TAG = ":EditorInfo:";

    private final String _name;

    private EditorInfo(String name) {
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
    public static EditorInfo fromJackson(JsonParser parser) {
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
            return new EditorInfo(name);
        } catch (Exception e) {
            Utils.log_e(TAG, "Unable to parse editor: " + e.getMessage(), false);
            return null;
        }
    }
}
