package com.quavazo.mynews360.mtsapi;

/**
 * A statistic kept for a sport, e.g. Id 12, Name "Points", Abbreviation "PTS".
 */
public class Stat
{
	/**
	 * Public with no checks. Name and Abbreviation are null until set.
	 */
	public long Id;
	public String Name;
	public String Abbreviation;
}
