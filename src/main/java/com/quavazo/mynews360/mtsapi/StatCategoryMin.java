package com.quavazo.mynews360.mtsapi;

import java.util.List;

/**
 * A group of stats shown together as one table (e.g. "Offense"), reduced to its stat columns.
 */
public class StatCategoryMin
{
	private final List<Stat> mStats;

	public StatCategoryMin(List<Stat> stats)
	{
		// Kept as given, not copied; getStats returns this same list.
		mStats = stats;
	}

	public List<Stat> getStats() { return mStats; }
}
