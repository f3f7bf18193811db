package com.quavazo.mynews360.logic;

/**
 * What a story tag links to; the server sends the code as the tag's "LinkType".
 */
public enum TagType {
    Category(1),
    Publication(2),
    AccessType(3);

    private final int _code;

    TagType(int code) {
        _code = code;
    }

    /**
     * The type with this code, or null for an unknown code.
     */
    public static TagType fromInt(int code) {
        for (TagType type : values()) {
            if (type._code == code) {
                return type;
            }
        }
        // Returns null rather than throwing, so callers must check the result before using it.
        return null;
    }
}
