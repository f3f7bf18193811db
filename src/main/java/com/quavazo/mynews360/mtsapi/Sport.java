package com.quavazo.mynews360.mtsapi;

import com.quavazo.mynews360.logic.ApiMts;
import com.quavazo.mynews360.logic.Utils;
import com.quavazo.mynews360.mtslogic.FilterGender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A high-school sport for one gender (e.g. "Boys Basketball"), as listed by the MTS portal. The
 * list is downloaded once and then kept in memory.
 */
public class Sport
{
	private static final String TAG = ":Sport:";
	private static final String MTS_SPORTS_LIST_PATH = "portal/sports/list/?";

	/** The "no sport filter" entry; it is not part of the downloaded list. */
	private static final Sport DEFAULT = new Sport(0, "All Sports", "All Sports", FilterGender.NOT_FILTERED);

	/**
	 * Set only in getSportsList under the class lock. It stays null until a download succeeds.
	 */
	private static List<Sport> sSports = null;

	/** Public Methods */

	public long getSportId() { return mSportId; }
	public String getName() { return mName; }
	public String getInternalName() { return mInternalName; }
	public FilterGender getGender() { return mGender; }
	public int getGenderInt() { return mGender.getIntValue(); }

	public static Sport getDefault() { return DEFAULT; }

	/**
	 * The portal's sports, downloaded on the first call. A failed download gives an empty list and
	 * is tried again on the next call.
	 */
	public static synchronized List<Sport> getSportsList()
	{
		if(sSports == null)
		{
			List<Sport> sports = download();
			// Not cached, so the next call downloads again. An empty list that downloaded is
			// cached and not retried.
			if(sports == null) return Collections.emptyList();
			// Unmodifiable because every caller shares this one list.
			sSports = Collections.unmodifiableList(sports);
		}
		return sSports;
	}

	/**
	 * The listed sport with this id and gender; NOT_FILTERED (or null) matches any gender. Null
	 * when the portal has no such sport.
	 */
	public static Sport getSportById(int sportId, FilterGender gender)
	{
		// May download on the first call, so this can block too.
		for(Sport sport : getSportsList())
		{
			// The default entry is not searched, so id 0 matches only if the portal lists such a
			// sport.
			if(sport.mSportId == sportId
					&& (gender == null || gender == FilterGender.NOT_FILTERED || sport.mGender == gender))
				return sport;
		}
		return null;
	}

	/** Variables */

	private final long mSportId;
	private final String mName;
	private final String mInternalName;
	private final FilterGender mGender;

	private Sport(long sportId, String name, String internalName, FilterGender gender)
	{
		mSportId = sportId;
		mName = name;
		mInternalName = internalName;
		mGender = gender;
	}

	/** Static Methods */

	private static List<Sport> download()
	{
		JSONArray jsa;
		try
		{
			// Anything the download throws is logged and handled like a failed download: null,
			// tried again on the next call.
			jsa = new ApiMts(MTS_SPORTS_LIST_PATH, false).downloadAsJsonArray();
		}
		catch(Exception e)
		{
			Utils.log_e(TAG, "Unable to download sports: " + e.getMessage(), false);
			return null;
		}
		if(jsa == null) return null;

		ArrayList<Sport> sports = new ArrayList<Sport>();
		for(int i=0; i<jsa.length(); i++)
		{
			// An entry with a missing or mistyped field is skipped, the rest are kept.
			try
			{
				sports.add(parse(jsa.getJSONObject(i)));
			}
			catch(Exception e)
			{
				Utils.log_e(TAG, "Unable to parse sport: " + e.getMessage(), false);
			}
		}
		return sports;
	}

	private static Sport parse(JSONObject jro) throws Exception
	{
		// All five fields are required. A missing Women or Men flag throws, so the entry is
		// dropped.
		return new Sport(jro.getLong("SportId"), jro.getString("Name"), jro.getString("InternalName"),
				FilterGender.from(jro.getBoolean("Women"), jro.getBoolean("Men")));
	}
}
