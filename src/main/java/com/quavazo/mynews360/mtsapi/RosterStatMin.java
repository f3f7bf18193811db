package com.quavazo.mynews360.mtsapi;

import java.util.Map;

/**
 * One player's row of a stats table: the names shown in the roster column and a value per stat
 * id, already formatted for display.
 */
public class RosterStatMin
{
	private final String mFirstName;
	private final String mLastName;
	private final Map<Long, String> mStats;

	public RosterStatMin(String firstName, String lastName, Map<Long, String> stats)
	{
		mFirstName = firstName;
		mLastName = lastName;
		// Kept as given, not copied.
		mStats = stats;
	}

	public String getFirstNameForStats() { return mFirstName; }
	public String getLastNameForStats() { return mLastName; }

	/**
	 * The value of the stat, or "" when the player has none.
	 */
	public String getStatString(long statId)
	{
		// A stat that is missing or mapped to null gives "", so a cell never shows "null".
		String value = mStats.get(statId);
		return value == null ? "" : value;
	}
}
