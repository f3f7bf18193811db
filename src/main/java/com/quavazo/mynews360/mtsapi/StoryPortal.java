package com.quavazo.mynews360.mtsapi;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.quavazo.mynews360.api.Media;
import com.quavazo.mynews360.api.MyNews360Story;
import com.quavazo.mynews360.logic.Api;
import com.quavazo.mynews360.logic.ApiMts;
import com.quavazo.mynews360.logic.Utils;
import com.quavazo.mynews360.logic.iJackson;
import com.quavazo.mynews360.mtslogic.FilterGender;
import com.quavazo.mynews360.mtslogic.FilterType;

import java.util.ArrayList;

public class StoryPortal extends MyNews360Story
{
    private static final String TAG = ":StoryPortal:";
    private static final String TOP_10_PATH = "portal/news/top10/?";
    private static final String FEATURED_PATH = "portal/news/featured/?";
    private static final String PORTAL_ITEM_PATH = "publisher/story/get";
    private static final String PAGED_PATH = "portal/news/all/?";
    public static final String TEAM_NEWS_PATH = "portal/teams/news/?";

    private StoryPortal() {}


    /**
     * Reads tokens until the parser closes, and parses each START_OBJECT as one story. Any
     * exception discards everything parsed so far and returns null. A null parser gives null, not
     * an empty list.
     */
    protected static ArrayList<StoryPortal> parseFromJackson(JsonParser jp) {

        ArrayList<StoryPortal> out = null;

        if (jp == null) {
            return out;
        }
        else
        {
            out = new ArrayList<StoryPortal>();
        }

        try
        {
            while (jp.isClosed() == false)
            {
                JsonToken jt = jp.nextToken();
                if (JsonToken.START_OBJECT.equals(jt))
                {
                    StoryPortal portal = new StoryPortal();
                    // The object's fields are read through the shared MyNews360Story parser into
                    // this instance.
                    MyNews360Story.Companion.parse(jp, portal);
                    out.add(portal);
                }
            };
        }
        catch (Exception e)
        {
            Utils.log_e(TAG, "Unable to parse StoryPortal: " + e.getMessage(), false);
            return null;
        }

        return out;
    }

    /**
     * Protected methods
     */
    @Override
    protected ArrayList<? extends Media> parseMedia(JsonParser jp) {
        return MtsMedia.Companion.parseMtsMedia(jp);
    }


    //////////////////////////////////
    //DOWNLOAD TOP 10 PORTAL STORIES//
    //////////////////////////////////

    public static ArrayList<StoryPortal> downloadTop10() {
        // An item of -1 with a null type adds no filter parameters.
        return downloadTop10(null,-1, null);
    }

    public static ArrayList<StoryPortal> downloadTop10(int from, int to) {
        return downloadTop10(null,-1,null, from, to);
    }

    public static ArrayList<StoryPortal> downloadTop10(FilterGender gender) {
        return downloadTop10(null,-1, gender);
    }
    public static ArrayList<StoryPortal> downloadTop10(FilterGender gender, int from, int to) {
        return downloadTop10(null, -1, gender, from, to);
    }

    public static ArrayList<StoryPortal> downloadTop10(FilterType type, int item) {
        return downloadTop10(type, item, null);
    }

    public static ArrayList<StoryPortal> downloadTop10(FilterType type, int item, int from, int to) {
        return downloadTop10(type, item, null, from, to);
    }

    public static ArrayList<StoryPortal> downloadTop10(FilterType type, int item, FilterGender gender) {
        // A from or to of -1 leaves out the paging range.
        return downloadTop10(type, item, gender,-1,-1);
    }

    /**
     * Download the top 10 portal stories
     *
     *
     * @return  The top 10 stories
     */
    public static ArrayList<StoryPortal> downloadTop10(FilterType type, int item, FilterGender gender, int from, int to)
    {
        Api api = new ApiMts(TOP_10_PATH, false);

        // Add the params if they exist
        if (type != null) {
            api.addParam("filter_type", type.getIntValue());
            api.addParam("filter_id", item);
        }
        if (gender != null) {
            api.addParam("filter_gender", gender.getIntValue());
        }
        if (from >= 0 && to >= 0) {
            api.addParam("from", from);
            api.addParam("to", to);
        }

        return (ArrayList<StoryPortal>) api.downloadAsJackson(_jackson);
    }

    /**
     * A single parser instance shared by every download in this class, all of which read a list of
     * stories.
     */
    private static iJackson _jackson = new iJackson<ArrayList<StoryPortal>> () {
        @Override
        public ArrayList<StoryPortal> parseFromJackson(JsonParser jp) {
            return StoryPortal.parseFromJackson(jp);
        }

    };


    /////////////////////////////////////
    //DOWNLOAD MULTIPLE PORTAL STORIES //
    /////////////////////////////////////
    /**
     * Download multiple stories from the Portal feed. Teams, sports, and leagues
     * are all considered differently based on the method used. This singleton
     * method is for decision only.
     *
     * @param from      The start index value
     * @param to        The end index value
     * @param teamId    The team ID
     * @param leagueId  The league ID
     * @param sportGender   The gender to filter by
     * @param sport_id  The sport ID
     */

    public static ArrayList<StoryPortal> downloadPaged(int from, int to, long teamId, long leagueId, int sportGender, int sport_id) {

        if (teamId > 0) {
            return downloadPagedTeam(from, to, teamId);
        }
        else {
            return downloadPagedPortal(from, to, leagueId, sportGender, sport_id);
        }
    }
    /**
     * Download multiple stories from the Portal feed
     *
     * @param from      The start index value
     * @param to        The end index value
     * @param teamId    The team ID
     */
    public static ArrayList<StoryPortal> downloadPagedTeam(int from, int to, long teamId)
    {
        Api api = new ApiMts(TEAM_NEWS_PATH, false);

        api.addParam("team_id", Long.toString(teamId));
        api.addParam("from", from);
        api.addParam("to", to);

        return (ArrayList<StoryPortal>) api.downloadAsJackson(_jackson);
    }

    /**
     * Download multiple stories from the Portal feed
     *
     * @param from      The start index value
     * @param to        The end index value
     * @param leagueId  The League ID
     * @param gender The gender id
     * @param sport_id  The sport ID
     */
    public static ArrayList<StoryPortal> downloadPagedPortal(int from, int to, long leagueId, int gender, int sport_id)
    {
        Api api = new ApiMts(PAGED_PATH, 1, false);

        // Every parameter is always sent here, including zero or negative ids.
        api.addParam("from", from);
        api.addParam("to", to);
        api.addParam("filter_type", Integer.toString(sport_id));
        api.addParam("filter_id", Long.toString(leagueId));
        api.addParam("includeFeatured", "true");
        api.addParam("filter_gender", Integer.toString(gender));

        return (ArrayList<StoryPortal>) api.downloadAsJackson(_jackson);
    }

    /**
     * Download multiple stories from the Portal feed
     *
     * @param from      The start index value
     * @param to        The end index value
     * @param filterType  The type of secondary filtering. This value has only a few options
     *                     determined by the class FilterType
     * @param filterId  The filter value. Could be team ID, league ID, or sport ID
     * @param category  Main category of the story
     * @param subcategory   Subcategory of the story
     */
    public static ArrayList<StoryPortal> downloadRecent(int from, int to, int filterType, long filterId, String category, String subcategory)
    {
        Api api = new ApiMts(PAGED_PATH, 1,false);

        api.addParam("from", from);
        api.addParam("to", to);
        if (Integer.toString(filterType).length() > 0) {
            api.addParam("filter_type", Integer.toString(filterType));
        }
        if (Long.toString(filterId).length() > 0) {
            api.addParam("filter_id", Long.toString(filterId));
        }
        if (category.length() > 0) {
            api.addParam("category", category);
        }
        if (subcategory.length() > 0) {
            api.addParam("subcategory", subcategory);
        }

        return (ArrayList<StoryPortal>) api.downloadAsJackson(_jackson);
    }

    /////////////////////
    //DOWNLOAD BY ID////
    ////////////////////

    public static StoryPortal downloadById(long storyId) {

        Api api = new ApiMts(PORTAL_ITEM_PATH, false);

        // The endpoint returns a list, so the story comes back as a list.
        api.addParam("story_id", storyId);

        ArrayList<StoryPortal> stories = (ArrayList<StoryPortal>) api.downloadAsJackson(_jackson);

        // Only a response with exactly one story counts; an empty or larger list gives null.
        if (stories != null && stories.size() == 1) {
            return stories.get(0);
        }

        return null;
    }


    ///////////////////////////////////
    //////DOWNLOAD FEATURED STORIES ///
    ///////////////////////////////////

    public static ArrayList<StoryPortal> downloadFeatured(long teamId, int sportGender, int sport_id)
    {
        Api api = new ApiMts(FEATURED_PATH, false);

        // teamId is sent as filter_id together with the sport id as filter_type.
        api.addParam("filter_type", Integer.toString(sport_id));
        api.addParam("filter_id", Long.toString(teamId));
        api.addParam("filter_gender", Integer.toString(sportGender));

        return (ArrayList<StoryPortal>) api.downloadAsJackson(_jackson);
    }
}
