package com.quavazo.mynews360.api;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.quavazo.mynews360.logic.Api360;
import com.quavazo.mynews360.logic.ApiMts;
import com.quavazo.mynews360.logic.App360;
import com.quavazo.mynews360.logic.DownloadOptions;
import com.quavazo.mynews360.logic.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A navigation item of the portal: a category, subcategory, photos, videos, promotion, weather,
 * custom link or page, or list header. It may have a parent, an icon and a link; categories and
 * subcategories carry their stories.
 */
public class NavItem {

    private static final String TAG = ":NavItem:";
    private static final String NAV_ITEMS_PATH = "publisher/navigation/list/";
    /**
     * One factory is shared by all parses; JsonFactory is thread-safe once configured.
     */
    private static final JsonFactory JSON_FACTORY = new JsonFactory();

    public enum NavItemType {
        CATEGORY("CATEGORY"),
        SUBCATEGORY("SUBCATEGORY"),
        PHOTOS("PHOTOS"),
        VIDEOS("VIDEOS"),
        PROMOTION("PROMOTION"),
        WEATHER("WEATHER"),
        CUSTOM_LINK("CUSTOM_LINK"),
        CUSTOM_PAGE("CUSTOM_PAGE"),
        LIST_HEADER("LIST_HEADER");

        // The value of a nav item's "type"; NavItemType.valueOf(type) relies on it being the name.
        private final String _type;

        NavItemType(String type) {
            _type = type;
        }

        public String getType() { return _type; }
    }

    private long _id;
    private long _parentId;
    private String _type;
    private String _title;
    private String _link;
    private long _linkItemId;
    private String _iconPath;
    private List<MyNews360Story> _stories;

    /**
     * Downloads the portal's nav items, or returns null when they cannot be had. The JSON is an
     * array of {"id", "parentId" (0: none), "type" (a NavItemType), "title", "link", "linkItemId",
     * "icon" (an image url), "stories" (360 stories, for categories and subcategories)}.
     */
    public static List<NavItem> download(DownloadOptions opts) {
        // With App360 enabled the list comes from Api360, otherwise from ApiMts.
        JSONArray json = (App360.isEnabled() ? new Api360(NAV_ITEMS_PATH, 1, false, opts) : new ApiMts(NAV_ITEMS_PATH, 1, false, opts))
                .downloadAsJsonArray();
        if (json == null) {
            // Unlike Beacon.download, a failure gives null, not an empty list, so callers can tell
            // it from a portal with no items.
            return null;
        }
        List<NavItem> items = new ArrayList<>();
        try {
            for (int i = 0; i < json.length(); i++) {
                // A non-object entry, or one without "id" or "type", throws here and drops the
                // whole list.
                items.add(fromJson(json.getJSONObject(i)));
            }
        } catch (Exception e) {
            Utils.log_e(TAG, "Unable to parse the nav items: " + e.getMessage(), false);
            return null;
        }
        return items;
    }

    private static NavItem fromJson(JSONObject json) throws Exception {
        NavItem item = new NavItem();
        item._id = json.getLong("id");
        // 0 means no parent. hasParentId tests > 0, so a negative value also counts as none.
        item._parentId = json.optLong("parentId", 0);
        item._type = json.getString("type");
        item._title = json.optString("title", "");
        // isNull is checked first because optString turns a JSON null into "null"; a null or
        // missing link or icon stays null.
        item._link = json.isNull("link") ? null : json.optString("link", null);
        item._linkItemId = json.optLong("linkItemId", 0);
        item._iconPath = json.isNull("icon") ? null : json.optString("icon", null);

        // The type is compared as a string, so an item of an unknown type is still kept. Only
        // categories and subcategories get a story list.
        if (NavItemType.CATEGORY.getType().equals(item._type) || NavItemType.SUBCATEGORY.getType().equals(item._type)) {
            // Set before parsing, so a category with no "stories", or with stories that fail to
            // parse, gets an empty list rather than null.
            item._stories = new ArrayList<>();
            JSONArray stories = json.optJSONArray("stories");
            if (stories != null) {
                // The stories are in the 360 story format, read by MyNews360Story's own parser.
                try (JsonParser parser = JSON_FACTORY.createParser(stories.toString())) {
                    List<MyNews360Story> parsed = MyNews360Story.Companion.parseFromJackson(parser);
                    if (parsed != null) {
                        item._stories = parsed;
                    }
                }
            }
        }
        return item;
    }

    public long getId() { return _id; }

    public long getParentId() { return _parentId; }

    public boolean hasParentId() { return _parentId > 0; }

    public String getType() { return _type; }

    public String getTitle() { return _title; }

    public String getLink() { return _link; }

    public long getLinkItemId() { return _linkItemId; }

    public String getIconPath() { return _iconPath; }

    /** The stories of a category or subcategory; null for other items. */
    public List<MyNews360Story> getStories() { return _stories; }
}
