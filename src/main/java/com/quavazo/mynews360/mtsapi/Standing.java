package com.quavazo.mynews360.mtsapi;

import org.json.JSONObject;

/**
 * A team's season record: overall and league wins, losses and ties. Subclasses add what their
 * feed carries (see PortalStanding).
 */
public class Standing
{
	/** Public Methods */

	public long getTeamId() { return mTeamId; }
	public int getWins() { return mWins; }
	public int getLosses() { return mLosses; }
	public int getTies() { return mTies; }
	public int getLeagueWins() { return mLeagueWins; }
	public int getLeagueLosses() { return mLeagueLosses; }
	public int getLeagueTies() { return mLeagueTies; }

	/**
	 * Lets parse fill a fresh instance. All counts start at 0.
	 */
	public Standing() {}

	/**
	 * Reads the shared fields into dest and returns it. A missing or mistyped field gives null and
	 * leaves dest unchanged.
	 */
	public static Standing parse(JSONObject jro, Standing dest)
	{
		// Null input gives null, the same as a bad field, so callers check one result.
		if(jro == null || dest == null) return null;

		long teamId;
		int wins, losses, ties, leagueWins, leagueLosses, leagueTies;

		// Read into locals first so that a failure partway leaves dest untouched.
		try
		{
			teamId = jro.getLong("TeamId");
			wins = jro.getInt("Wins");
			losses = jro.getInt("Losses");
			ties = jro.getInt("Ties");
			leagueWins = jro.getInt("LeagueWins");
			leagueLosses = jro.getInt("LeagueLosses");
			leagueTies = jro.getInt("LeagueTies");
		}
		catch(Exception e)
		{
			return null;
		}

		dest.mTeamId = teamId;
		dest.mWins = wins;
		dest.mLosses = losses;
		dest.mTies = ties;
		dest.mLeagueWins = leagueWins;
		dest.mLeagueLosses = leagueLosses;
		dest.mLeagueTies = leagueTies;
		return dest;
	}

	/** Variables */

	private long mTeamId = 0;
	private int mWins = 0;
	private int mLosses = 0;
	private int mTies = 0;
	private int mLeagueWins = 0;
	private int mLeagueLosses = 0;
	private int mLeagueTies = 0;
}
