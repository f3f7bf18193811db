package com.quavazo.mynews360.mtslogic;

/**
 * What a filter_id refers to; getIntValue() is the value sent as filter_type.
 */
public enum FilterType
{
	/**
	 * Values go to the API as filter_type; renumbering changes the requests.
	 */
	TEAM(1),
	LEAGUE(2),
	SPORT(3);

	private final int mValue;

	FilterType(int value)
	{
		mValue = value;
	}

	public int getIntValue() { return mValue; }
}
