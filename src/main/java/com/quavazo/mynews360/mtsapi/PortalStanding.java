/*
 * Builds a standing row from JSON. Shared fields go into a fresh instance through Standing.parse,
 * then this class adds the team name, league, level, gender and sport. A null result from that
 * base parse, or any of the six added keys missing or mistyped, gives null for the whole row.
 */
package com.quavazo.mynews360.mtsapi;

import com.quavazo.mynews360.mtslogic.FilterGender;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PortalStanding extends Standing
{
	/** Public Methods */

	public String getTeamName() { return mTeamName; }
	public long getLeagueId() { return mLeagueId; }
	public Sport getSport() { return mSport; }
	public short getLevelId() { return mLevelId; }
	public FilterGender getGender() { return mGender; }

	public static PortalStanding parse(JSONObject jro)
	{
		if(jro == null) return null;

		PortalStanding ps = new PortalStanding();
		ps = (PortalStanding)Standing.parse(jro, ps);
		if(ps == null) return null;

		String name = "";
		long leagueId = 0;
		int sportId = -1;
		short levelId = 0;
		boolean men = false;
		boolean women = false;

		// All six keys are required. The first one absent or mistyped throws, and no field on ps
		// is changed.
		try
		{
			name = jro.getString("Name");
			leagueId = jro.getLong("LeagueId");
			sportId = jro.getInt("SportId");
			levelId = (short)jro.getInt("LevelId");
			men = jro.getBoolean("Men");
			women = jro.getBoolean("Women");
		}
		catch(Exception e)
		{
			return null;
		}

		ps.mTeamName = name;
		ps.mLeagueId = leagueId;
		ps.mLevelId = levelId;
		// Gender is built from the Women and Men flags before the sport, because the sport lookup
		// takes the gender.
		ps.mGender = FilterGender.from(women, men);
		ps.mSport = Sport.getSportById(sportId, ps.mGender);
		return ps;
	}

	/** Variables */

	private String mTeamName = "";
	private long mLeagueId = 0;
	private Sport mSport = null;
	private short mLevelId = 0;
	private FilterGender mGender = FilterGender.NOT_FILTERED;

	/** Static Methods */

	public static ArrayList<PortalStanding> parse(JSONArray jsa)
	{
		// A null row from parse is still added to the list. The whole result is null only when jsa
		// is null or an element is not a JSON object.
		if(jsa == null) return null;

		ArrayList<PortalStanding> standings = new ArrayList<PortalStanding>();

		try
		{
			for(int i=0; i<jsa.length(); i++)
				standings.add(parse(jsa.getJSONObject(i)));
		}
		catch(Exception e) { return null; }

		return standings;
	}

}
