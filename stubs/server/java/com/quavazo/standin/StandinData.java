// Stand-in for the publisher's API server (and the weather API): the answers, computed from /standin/*.json.
package com.quavazo.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Answers computed from the request's parameters and the data files; null means not found. */
final class StandinData {
    static final String BASE = "http://127.0.0.1:" + PublisherApiServer.PORT;
    private static final JSONObject PORTAL = load("portal"), EEDITION = load("eedition"), STORIES = load("stories"), MTS = load("mts");

    private StandinData() {}

    private static JSONObject load(String name) {
        try (InputStream in = StandinData.class.getResourceAsStream("/standin/" + name + ".json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("Unable to load stand-in data " + name, e);
        }
    }

    static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.optJSONObject(i));
        return list;
    }

    private static JSONObject copy(JSONObject json) throws Exception { return new JSONObject(json.toString()); }

    private static String mediaUrl(long mediaId) { return BASE + "/media/media/get/?media_id=" + mediaId + "&size=96"; }

    // ---- portal ----

    static Object portal(String key) { return PORTAL.opt(key); }

    static String webPage(String name) { return PORTAL.optJSONObject("pages").optString(name, null); }

    static JSONObject weather(String zip) { return PORTAL.optJSONObject("weather").optJSONObject(zip); }

    /** The daily forecast at the zip, its first count days, or null for an unknown zip. */
    static JSONObject forecast(String zip, long count) throws Exception {
        JSONArray days = PORTAL.optJSONObject("forecast").optJSONArray(zip);
        // The answer object holds only the list of days, unlike the real daily forecast, which
        // also carries fields such as city, cod and cnt beside it.
        return days == null ? null : new JSONObject().put("list", slice(objects(days), 1, count));
    }

    static JSONArray alerts(String zip) {
        JSONArray alerts = PORTAL.optJSONObject("alerts").optJSONArray(zip);
        return alerts == null ? new JSONArray() : alerts;
    }

    // Albums and videos with their media ids made urls.
    static JSONArray albums() throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject album : objects(PORTAL.optJSONArray("albums"))) {
            JSONArray ids = album.getJSONArray("photos"), photos = new JSONArray();
            for (int i = 0; i < ids.length(); i++) photos.put(mediaUrl(ids.getLong(i)));
            out.put(copy(album).put("photos", photos));
        }
        return out;
    }

    static JSONArray videos() throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject v : objects(PORTAL.optJSONArray("videos"))) {
            out.put(copy(v).put("thumbnail", mediaUrl(v.getLong("thumbnail"))).put("url", BASE + "/media/videos/" + v.getLong("id") + ".mp4"));
        }
        return out;
    }

    // Puzzles with their pages made urls.
    static JSONArray puzzles() throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject p : objects(PORTAL.optJSONArray("puzzles"))) {
            out.put(new JSONObject().put("title", p.getString("title")).put("url", BASE + "/api/pages/" + p.getString("page") + "/"));
        }
        return out;
    }

    // ---- eEdition: page ids "101-20261211-A1" (publication-yyyyMMdd-page), story ids "1012026121101" ----

    private static JSONObject publication(String id) {
        for (JSONObject pub : objects(EEDITION.optJSONArray("publications"))) if (pub.optString("id").equals(id)) return pub;
        return null;
    }

    private static List<String> rundates(JSONObject pub) {
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < pub.optJSONArray("rundates").length(); i++) dates.add(pub.optJSONArray("rundates").optString(i));
        dates.sort(Collections.reverseOrder());
        return dates;
    }

    static JSONArray publications() throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject pub : objects(EEDITION.optJSONArray("publications"))) {
            out.put(new JSONObject().put("id", pub.getString("id")).put("name", pub.getString("name"))
                    .put("latestRundate", rundates(pub).get(0)));
        }
        return out;
    }

    static JSONArray rundates(String pubId) {
        JSONObject pub = publication(pubId);
        return pub == null ? null : new JSONArray(rundates(pub));
    }

    static boolean hasEdition(String pubId, String rundate) {
        JSONObject pub = publication(pubId);
        return pub != null && rundates(pub).contains(rundate);
    }

    private static String storyId(String pubId, String day, String n) {
        return pubId + day + String.format("%02d", Integer.parseInt(n));
    }

    static JSONObject edition(String pubId, String rundate) throws Exception {
        if (!hasEdition(pubId, rundate)) return null;
        JSONObject pub = publication(pubId);
        String day = rundate.replace("-", "");
        JSONArray sections = new JSONArray(), stories = new JSONArray();
        for (JSONObject section : objects(pub.getJSONArray("sections"))) {
            JSONArray pages = new JSONArray();
            for (JSONObject page : objects(section.getJSONArray("pages"))) {
                JSONArray links = new JSONArray();
                for (JSONObject link : objects(page.optJSONArray("links"))) {
                    String target = link.getString("target");
                    links.put(copy(link).put("target", link.getString("type").equals("STORY")
                            ? storyId(pubId, day, target) : pubId + "-" + day + "-" + target));
                }
                pages.put(new JSONObject().put("id", pubId + "-" + day + "-" + page.getString("n"))
                        .put("pdf", page.optBoolean("pdf")).put("links", links));
            }
            sections.put(new JSONObject().put("name", section.getString("name"))
                    .put("altName", section.optString("altName", section.getString("name"))).put("pages", pages));
        }
        for (JSONObject story : objects(pub.getJSONArray("stories"))) {
            JSONObject out = copy(story).put("id", storyId(pubId, day, story.getString("n"))).put("date", rundate + "T06:00:00");
            out.remove("n");
            stories.put(out);
        }
        return new JSONObject().put("name", pub.getString("name")).put("sections", sections).put("stories", stories);
    }

    /** The layout entry of the page with this id in the publication's editions, or null. */
    static JSONObject page(String pubId, String pageId) {
        String[] parts = pageId == null ? new String[0] : pageId.split("-", 3);
        if (parts.length != 3 || !parts[1].matches("\\d{8}")) return null;
        String d = parts[1];
        if (!parts[0].equals(pubId) || !hasEdition(pubId, d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6))) return null;
        for (JSONObject section : objects(publication(pubId).optJSONArray("sections"))) {
            for (JSONObject page : objects(section.optJSONArray("pages"))) if (page.optString("n").equals(parts[2])) return page;
        }
        return null;
    }

    // ---- 360 stories and nav items ----

    private static List<JSONObject> newestFirst(JSONObject data) {
        List<JSONObject> list = objects(data.optJSONArray("stories"));
        list.sort(Comparator.comparing((JSONObject s) -> s.optJSONObject("PostDate").optString("Date")).reversed());
        return list;
    }

    private static boolean tagged(JSONObject story, int linkType, long linkId, String title) {
        for (JSONObject tag : objects(story.optJSONArray("TagList"))) {
            if (title != null ? tag.optString("Title").equalsIgnoreCase(title)
                    : tag.optInt("LinkType") == linkType && tag.optLong("LinkId") == linkId) return true;
        }
        return false;
    }

    private static List<JSONObject> categoryStories(long categoryId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject story : newestFirst(STORIES)) if (tagged(story, 1, categoryId, null)) out.add(story);
        return out;
    }

    /** count items from the 1-based from. */
    static JSONArray slice(List<JSONObject> list, long from, long count) {
        JSONArray out = new JSONArray();
        for (long i = Math.max(from, 1) - 1; i < list.size() && i < from - 1 + count; i++) out.put(list.get((int) i));
        return out;
    }

    private static JSONObject navItem(String key, long value) {
        for (JSONObject item : objects(STORIES.optJSONArray("nav"))) if (item.optLong(key, -1) == value) return item;
        return null;
    }

    static boolean hasIcon(long navId) {
        JSONObject item = navItem("id", navId);
        return item != null && item.optBoolean("icon");
    }

    static JSONArray navItems() throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject item : objects(STORIES.optJSONArray("nav"))) {
            JSONObject nav = copy(item).put("parentId", item.optLong("parentId", 0));
            nav.remove("icon");
            if (item.optBoolean("icon")) nav.put("icon", BASE + "/media/icons/" + item.getLong("id") + ".png");
            if (item.getString("type").matches("(SUB)?CATEGORY")) nav.put("stories", slice(categoryStories(item.getLong("linkItemId")), 1, 10));
            out.put(nav);
        }
        return out;
    }

    static JSONArray top(long count) { return slice(newestFirst(STORIES), 1, count); }

    /** A category's stories, paged; without a category id, those of the nav item's category. */
    static JSONArray categoryList(long navId, long categoryId, long from, long count) {
        if (categoryId <= 0) {
            JSONObject nav = navItem("id", navId);
            categoryId = nav == null ? 0 : nav.optLong("linkItemId", 0);
        }
        return categoryId <= 0 ? null : slice(categoryStories(categoryId), from, count);
    }

    /** The top 5 stories of each subcategory of the category with that id. */
    static JSONArray overview(long categoryId) throws Exception {
        JSONObject parent = navItem("linkItemId", categoryId);
        if (parent == null) return null;
        JSONArray out = new JSONArray();
        for (JSONObject item : objects(STORIES.optJSONArray("nav"))) {
            if (item.optLong("parentId") == parent.getLong("id") && item.getString("type").equals("SUBCATEGORY")) {
                out.put(new JSONObject().put("categoryId", item.getLong("linkItemId")).put("categoryName", item.getString("title"))
                        .put("newsItems", slice(categoryStories(item.getLong("linkItemId")), 1, 5)));
            }
        }
        return out;
    }

    /** [the story] from the 360 or the MTS stories, or null. */
    static JSONArray story(long id) {
        for (JSONObject data : new JSONObject[] {STORIES, MTS}) {
            for (JSONObject story : objects(data.optJSONArray("stories"))) if (story.optLong("Id") == id) return new JSONArray().put(story);
        }
        return null;
    }

    // ---- MTS ----

    static JSONArray sports() { return MTS.optJSONArray("sports"); }

    private static boolean has(JSONArray ids, long id) {
        for (int i = 0; ids != null && i < ids.length(); i++) if (ids.optLong(i) == id) return true;
        return false;
    }

    /**
     * MTS stories, newest first. filterType 1 (team), 2 (league) or 3 (sport) keeps those of filterId (no
     * filter when either is 0 or less; another type keeps none); gender and teamId above 0 keep theirs;
     * featured true/false keeps only/no featured ones (null: both); category and subcategory, when not
     * empty, must be tag titles of the story.
     */
    static List<JSONObject> mtsStories(long filterType, long filterId, long gender, long teamId, Boolean featured,
                                       String category, String subcategory) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : newestFirst(MTS)) {
            boolean filtered = filterType <= 0 || filterId <= 0
                    || filterType == 1 && has(s.optJSONArray("TeamIds"), filterId)
                    || filterType == 2 && s.optLong("LeagueId") == filterId
                    || filterType == 3 && s.optLong("SportId") == filterId;
            if (filtered && (gender <= 0 || s.optLong("Gender") == gender)
                    && (teamId <= 0 || has(s.optJSONArray("TeamIds"), teamId))
                    && (featured == null || s.optBoolean("mIsFeatured") == featured)
                    && (category == null || category.isEmpty() || tagged(s, 0, 0, category))
                    && (subcategory == null || subcategory.isEmpty() || tagged(s, 0, 0, subcategory))) {
                out.add(s);
            }
        }
        return out;
    }
}
