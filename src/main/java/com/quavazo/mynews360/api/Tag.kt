package com.quavazo.mynews360.api

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.quavazo.mynews360.logic.TagType
import com.quavazo.mynews360.logic.Utils

/**
 * A tag of a story, from its "TagList" array: [{"Title": "Sports", "LinkType": 1, "LinkId": 42}].
 * linkId points to the tagged entity: a category, a publication (MTS id), or, for an AccessType
 * tag, a PortalSettings.AuthProtection code.
 */
class Tag {
    /**
     * null until a "LinkType" field is read.
     */
    var _linkType: TagType? = null
        private set
    var title: String = ""
        private set
    /**
     * 0 when the tag has no "LinkId".
     */
    var linkId: Long = 0
        private set

    companion object {
        private const val TAG = ":Tag:"

        /**
         * Reads the array the parser is on (or, on a fresh parser, the first token) and leaves the
         * parser on its END_ARRAY. Returns null for a null parser, a value that is not an array, or
         * a read error.
         */
        @JvmStatic
        fun parse(parser: JsonParser?): ArrayList<Tag>? {
            if (parser == null) {
                return null
            }

            val ret = ArrayList<Tag>()
            try {
                // A fresh parser has no current token yet; this moves it onto the first one.
                if (parser.currentToken() == null) {
                    parser.nextToken()
                }
                if (parser.currentToken() != JsonToken.START_ARRAY) {
                    return null
                }

                var token = parser.nextToken()
                // A null token means the input ended before END_ARRAY; the tags read so far are
                // returned.
                while (token != null && token != JsonToken.END_ARRAY) {
                    when (token) {
                        JsonToken.START_OBJECT -> ret.add(readTag(parser))
                        // Nested arrays are skipped whole, and bare scalars in the list are
                        // ignored.
                        JsonToken.START_ARRAY -> parser.skipChildren()
                        else -> { }
                    }
                    token = parser.nextToken()
                }
            } catch (e: Exception) {
                Utils.log_e(TAG, "Unable to parse tags: " + e.message, false)
                // Any exception drops every tag read so far, not just the bad one.
                return null
            }

            return ret
        }

        // Reads one tag object up to its END_OBJECT; nested values are skipped.
        private fun readTag(parser: JsonParser): Tag {
            val tag = Tag()
            var token = parser.nextToken()
            while (token != null && token != JsonToken.END_OBJECT) {
                // skipChildren moves to the matching end token, so fields of nested values are not
                // read as tag fields.
                if (token == JsonToken.START_OBJECT || token == JsonToken.START_ARRAY) {
                    parser.skipChildren()
                } else if (token.isScalarValue) {
                    // On a scalar value currentName is its field name. Unknown names are ignored,
                    // and a repeated name overwrites the earlier value.
                    when (parser.currentName()) {
                        "Title" -> tag.title = Utils.decodeAndUnescape(parser.valueAsString)
                        "LinkType" -> tag._linkType = TagType.fromInt(parser.valueAsInt)
                        "LinkId" -> tag.linkId = parser.valueAsLong
                    }
                }
                token = parser.nextToken()
            }
            return tag
        }
    }
}
