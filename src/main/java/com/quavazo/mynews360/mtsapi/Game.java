package com.quavazo.mynews360.mtsapi;

import com.quavazo.mynews360.logic.ApiMts;
import com.quavazo.mynews360.mtslogic.EventType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A game between a home and an away team, as the portal's scores feed lists it.
 */
public class Game extends EventBase
{
	@Override
	public EventType getType() { return EventType.GAME; }

	/**
	 * The game in jsonObj, or null when it does not parse. isScore as EventBase's mIsScore: null lets the
	 * finals decide whether the score shows, true always shows it, false never does.
	 */
	public static Game parse(JSONObject jsonObj, Boolean isScore)
	{
		return (Game)parseFromJson(new Game(), jsonObj, isScore);
	}

	/**
	 * A page of the scores feed for the sport and gender (FilterGender's value), newest first: count games
	 * from the 1-based from. Games that do not parse are left out; null when the feed cannot be loaded.
	 * Blocking.
	 */
	public static List<Game> download(long sportId, int gender, int from, int count)
	{
		ApiMts api = new ApiMts(MTS_PORTAL_SCORES_FEED_PATH, false);
		// Sent under the API's names. Gender is FilterGender's value, 0 for no filter.
		api.addParam("sport_id", sportId);
		api.addParam("filter_gender", gender);
		api.addParam("from", from);
		api.addParam("count", count);
		JSONArray jsa = api.downloadAsJsonArray();
		// Null means the feed failed, which callers can tell apart from an empty page.
		if(jsa == null) return null;

		ArrayList<Game> games = new ArrayList<Game>();
		for(int i=0; i<jsa.length(); i++)
		{
			// Null for isScore lets each game's finals decide whether its score shows.
			Game game = parse(jsa.optJSONObject(i), null);
			if(game != null) games.add(game);
		}
		return games;
	}
}
