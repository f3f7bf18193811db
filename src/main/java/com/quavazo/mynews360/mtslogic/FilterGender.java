package com.quavazo.mynews360.mtslogic;

/**
 * Gender filter of sports, teams and stories; getIntValue() is the value sent as filter_gender.
 */
public enum FilterGender
{
	/**
	 * These numbers go to the API; renumbering changes the filter sent.
	 */
	NOT_FILTERED(0),
	MEN(1),
	WOMEN(2),
	COED(3);

	private final int mValue;

	FilterGender(int value)
	{
		mValue = value;
	}

	public int getIntValue() { return mValue; }

	/**
	 * From the Men/Women flags of an API object: one flag gives that gender, both give COED and
	 * neither gives NOT_FILTERED.
	 */
	public static FilterGender from(boolean women, boolean men)
	{
		// Checked first, or men alone would hide COED.
		if (women && men) return COED;
		if (men) return MEN;
		if (women) return WOMEN;
		return NOT_FILTERED;
	}
}
