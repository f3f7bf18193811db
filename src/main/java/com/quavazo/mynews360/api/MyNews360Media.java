package com.quavazo.mynews360.api;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.quavazo.mynews360.logic.App360;
import com.quavazo.mynews360.logic.Utils;

import java.util.ArrayList;

/**
 * An image of a MyNews 360 story, from the story's "MediaList" array:
 * [{"Id": 123, ...}, ...]. Its bitmaps come from the 360 media server.
 */
public class MyNews360Media extends Media {
    private static final String TAG = ":MyNews360Media:";
    private static final String IMAGE_PATH = "media/get/?";

    private long _id;

    /**
     * Makes the media objects a parse fills, so a subclass can read the same array into its own
     * type.
     */
    public interface Factory<T extends MyNews360Media> {
        /**
         * Must return a new object on every call: each one is filled and added to the list as it
         * is.
         */
        T create();
    }

    @Override
    public long getId() {
        return _id;
    }

    /**
     * Root address of the media server that holds this image.
     */
    protected String getMediaUrl() {
        return App360.getMediaUrlFormatted();
    }

    @Override
    protected String getBitmapUrl(int size) {
        // Example: id 42 at size 300 ends in "media/get/?media_id=42&size=300".
        return getMediaUrl() + IMAGE_PATH + "media_id=" + _id + "&size=" + size;
    }

    /**
     * Reads the array the parser is on (or, on a fresh parser, the first token) and leaves the
     * parser on its END_ARRAY. Returns null for a null parser, a value that is not an array, or a
     * read error.
     */
    public static ArrayList<MyNews360Media> parse(JsonParser parser) {
        return parse(parser, MyNews360Media::new);
    }

    public static <T extends MyNews360Media> ArrayList<T> parse(JsonParser parser, Factory<T> factory) {
        if (parser == null) {
            return null;
        }

        ArrayList<T> ret = new ArrayList<>();
        try {
            // A fresh parser has no current token yet. A caller inside an object must already be
            // on the array's START_ARRAY, because a FIELD_NAME token fails the next check.
            if (parser.currentToken() == null) {
                parser.nextToken();
            }
            if (parser.currentToken() != JsonToken.START_ARRAY) {
                return null;
            }

            JsonToken token;
            // nextToken returns null at the end of input, so a cut-off array ends the loop.
            // Numbers, strings and nulls in the array are passed over.
            while ((token = parser.nextToken()) != null && token != JsonToken.END_ARRAY) {
                if (token == JsonToken.START_OBJECT) {
                    T media = factory.create();
                    readObject(parser, media);
                    ret.add(media);
                } else if (token == JsonToken.START_ARRAY) {
                    // Moves to the matching END_ARRAY, so objects in a nested array are not read
                    // as media.
                    parser.skipChildren();
                }
            }
        } catch (Exception e) {
            Utils.log_e(TAG, "Unable to parse media: " + e.getMessage(), false);
            // One bad item loses the whole list, and the parser's position is then unknown.
            return null;
        }

        return ret;
    }

    // Reads one media object up to its END_OBJECT; nested values are skipped.
    private static void readObject(JsonParser parser, MyNews360Media media) throws Exception {
        JsonToken token;
        // At a value token currentName is the field it belongs to. An object without "Id" keeps id
        // 0, and a later "Id" overwrites an earlier one.
        while ((token = parser.nextToken()) != null && token != JsonToken.END_OBJECT) {
            if (token == JsonToken.START_OBJECT || token == JsonToken.START_ARRAY) {
                // Any "Id" inside a nested value is skipped with it.
                parser.skipChildren();
            } else if (token.isScalarValue() && "Id".equals(parser.currentName())) {
                // getValueAsLong gives 0 for a value it cannot convert, such as a non-numeric
                // string.
                media._id = parser.getValueAsLong();
            }
        }
    }
}
