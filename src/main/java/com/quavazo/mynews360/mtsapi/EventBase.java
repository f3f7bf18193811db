/*
 * Holds the state of one sporting event and turns it into display text. That state covers ids,
 * period and clock, the started, halftime and finished flags, final and per-period scores, the
 * start date and the win condition. A subclass either passes every value to the full constructor,
 * or builds an empty instance and fills it with parseFromJson, which copies only the keys the JSON
 * has. The nullable mIsScore flag, set on both paths, decides whether the final and time getters
 * show scores and periods or the scheduled start.
 */
package com.quavazo.mynews360.mtsapi;

import com.quavazo.mynews360.MyNewsApp;
import com.quavazo.mynews360.logic.MtsDate;
import com.quavazo.mynews360.logic.Utils;
import com.quavazo.mynews360.mtslogic.EventType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class EventBase
{
	private static final String TAG = ":EventBase:";
	protected static final String MTS_PORTAL_EVENTCOVERAGEPIN = "portal/schools/code";
	protected static final String MTS_PORTAL_EVENTSCOVERAGELIST = "portal/events/device/?";
	protected static final String MTS_PORTAL_SCORES_FEED_PATH = "portal/events/page/?";
	protected static final String MTS_PORTAL_SCORES_LOGGED_FEED_PATH = "portal/scores/get/?";
	protected static final String MTS_TEAM_SCORES_FEED_PATH = "user/teams/scores/?";
    /**
     * Formats shared by every instance: DATE_FORMAT writes the display date, and TIME_FORMAT
     * writes 12-hour times such as "7:30 PM".
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMM dd, yyyy");
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("h:mm aa");
    /**
     * Used only by timeIsTba to spot a start time of exactly midnight in 24-hour form.
     */
    public static final SimpleDateFormat DATE_TBA_CHECK_FORMAT = new SimpleDateFormat("HH:mm:ss");
	
	public abstract EventType getType();
	
	/**
	 * The score lists start empty because parseFromJson appends to them. mIsScore starts false, so
	 * the display shows the start time until a parse sets the flag.
	 */
	protected EventBase()
	{
		mHomeScores = new ArrayList<Integer>();
		mAwayScores = new ArrayList<Integer>();
		mIsScore = false;
	}

	/**
	 * The score lists are stored as given, not copied. A null isScore makes the getters infer
	 * score mode from the final scores.
	 */
	protected EventBase(long id, int sport_id, String period, String time, 
			boolean started, boolean halftime, boolean finished, 
			boolean exclude_standing, int home_final, int away_final, 
			ArrayList<Integer> home_scores, ArrayList<Integer> away_scores, 
			MtsDate startDate, int winCondition, Boolean isScore)
	{

		mId = id;
		mSportId = sport_id;
		mPeriod = period;
		mTime = time;
		mStarted = started;
		mHalftime = halftime;
		mFinished = finished;
		mExcludeStanding = exclude_standing;
		mHomeFinal = home_final;
		mAwayFinal = away_final;
		mHomeScores = home_scores;
		mAwayScores = away_scores;
		mStartDate = startDate;
        mWinCondition = winCondition;
        mIsScore = isScore;
	}

	/**
	 * Fills dest in place and returns it. It returns null for a null object, or when any present
	 * key has the wrong type (JSONException), and dest may then be partly filled. Absent keys keep
	 * dest's earlier values. Score lists must be non-null and are appended to, so parsing twice
	 * would duplicate the scores.
	 */
	protected static EventBase parseFromJson(EventBase dest, JSONObject jsonObj, Boolean isScore)
	{
		if (jsonObj == null)
		{
			return null;
		}

		try
		{
            // Set before any key is read, so it sticks even when the parse later fails.
            dest.mIsScore = isScore;
			if (jsonObj.has("Id"))
			{
				dest.mId = jsonObj.getLong("Id");
			}
			if (jsonObj.has("SportId"))
			{
				dest.mSportId = jsonObj.getInt("SportId");
			}
			if (jsonObj.has("Period"))
			{
				dest.mPeriod = jsonObj.getString("Period");
				// "final" in any case becomes "F", which getDisplayTime then shows with a suffix.
				if (dest.mPeriod.equalsIgnoreCase("final"))
				{
					dest.mPeriod = "F";
				}
			}
			if (jsonObj.has("Time"))
			{
				dest.mTime = jsonObj.getString("Time");
			}
			if (jsonObj.has("Started"))
			{
				dest.mStarted = jsonObj.getBoolean("Started");
			}
			if (jsonObj.has("Halftime"))
			{
				dest.mHalftime = jsonObj.getBoolean("Halftime");
			}
			if (jsonObj.has("Finished"))
			{
				dest.mFinished = jsonObj.getBoolean("Finished");
			}
			if (jsonObj.has("ExcludeStanding"))
			{
				dest.mExcludeStanding = jsonObj.getBoolean("ExcludeStanding");
			}
			if (jsonObj.has("HomeFinal"))
			{
				dest.mHomeFinal = jsonObj.getInt("HomeFinal");
			}
			if (jsonObj.has("AwayFinal"))
			{
				dest.mAwayFinal = jsonObj.getInt("AwayFinal");
			}

			if (jsonObj.has("HomeScores"))
			{
				JSONArray jsonArray = jsonObj.getJSONArray("HomeScores");
				for (int i = 0; i < jsonArray.length(); i++)
				{
					dest.mHomeScores.add(jsonArray.getInt(i));
				}
			}
			if (jsonObj.has("AwayScores"))
			{
				JSONArray jsonArray = jsonObj.getJSONArray("AwayScores");
				for (int i = 0; i < jsonArray.length(); i++)
				{
					dest.mAwayScores.add(jsonArray.getInt(i));
				}
			}
			if (jsonObj.has("StartDate"))
			{
				JSONObject startDateJson = jsonObj.getJSONObject("StartDate");
								
				String dateStr = "";
				
				Calendar calendar = Calendar.getInstance();
				
				// If Date is absent or fails to parse, the calendar keeps Calendar.getInstance()'s
				// current time. The ParseException is only printed.
				if (startDateJson.has("Date")) {
					dateStr = startDateJson.getString("Date");
					try {
						calendar.setTime(MyNewsApp.DATE_FORMAT.parse(dateStr));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				
				String zoneStr = "";
				if (startDateJson.has("ZoneId")) {
					zoneStr = startDateJson.getString("ZoneId");
				}
				
				dest.mStartDate = new MtsDate(dateStr, zoneStr, calendar);
			}
			else
			{
				// With no StartDate the calendar is null, so timeIsTba reports TBA and
				// getDisplayDate returns "".
				dest.mStartDate = new MtsDate("", "", null);
			}
            if (jsonObj.has("WinCondition"))
            {
                dest.mWinCondition = jsonObj.getInt("WinCondition");
            }
		}
		catch (JSONException e)
		{
			Utils.log_e(TAG, e.getMessage()+"", false);
			return null;
		}
		
		
		return dest;
	}
	
	/** Properties */
    protected long mId;
    protected int mSportId;
    protected String mPeriod;
    protected String mTime;
	protected boolean mStarted;
	protected boolean mHalftime;
	protected boolean mFinished;
	protected boolean mExcludeStanding;
	protected int mHomeFinal;
	protected int mAwayFinal;
	protected ArrayList<Integer> mHomeScores;
	protected ArrayList<Integer> mAwayScores;
	protected MtsDate mStartDate;
    protected int mWinCondition;
    protected Boolean mIsScore;
	
	public long getId() { return mId; }
	public int getSportId() { return mSportId; }
	public String getPeriod() { return mPeriod; }
	public String getTime() { return mTime; }
	public boolean hasStarted() { return mStarted; }
	public boolean isHalftime() { return mHalftime; }
	public boolean hasFinished() { return mFinished; }
	public boolean excludeStanding() { return mExcludeStanding; }
    /**
     * Returns "" when mIsScore is false. When it is true the value is always shown. When it is
     * null the value is shown only if both finals are non-zero: a 3–0 result gives "" on both
     * sides.
     */
    public String getHomeFinal() {
        String ret = "";
        if (mIsScore == null && (mHomeFinal == 0 || mAwayFinal == 0)) {
            // No final score to show yet
        }
        else if ( mIsScore == null || mIsScore )
        {
            ret = mHomeFinal + "";
        }
        return ret;
    }
    /**
     * Follows the same three-way rule as getHomeFinal, so the two sides are always blank or shown
     * together.
     */
    public String getAwayFinal() {

        String ret = "";
        if (mIsScore == null && (mHomeFinal == 0 || mAwayFinal == 0)) {
            // No final score to show yet
        }
        else if (mIsScore == null || mIsScore ) {
            ret = "" + mAwayFinal;
        }
        return ret;
    }
	public ArrayList<Integer> getHomeScores() { return mHomeScores; }
	public ArrayList<Integer> getAwayScores() { return mAwayScores; }
	public MtsDate getStartDate() { return mStartDate; }
	
	/**
	 * A start time of exactly 00:00:00, or no start date at all, means no time was given.
	 */
	public boolean timeIsTba() {
        boolean ret = false;
        // A null calendar returns true early, which also keeps format from seeing a null time.
        if (getStartDate().getCalendar() == null) return true;
        String dateForm = DATE_TBA_CHECK_FORMAT.format(getStartDate().getCalendar().getTime());
        if (dateForm.equals("00:00:00"))
        {
            ret = true;
        }
        return ret;
    }

    public String getDisplayDateTime() {
        return getDisplayDate() + " " + getDisplayTime();
    }

    public String getDisplayDate() {
        if (getStartDate().getCalendar() == null) return "";
        return DATE_FORMAT.format(getStartDate().getCalendar().getTime());
    }

    public String getDisplayTime() {
        // Score mode is mIsScore true, or mIsScore null with either final above zero. This is
        // looser than the getters above: with null and 2–0 this shows the period while both finals
        // are "".
        if ( (mIsScore == null && (mAwayFinal > 0 || mHomeFinal > 0)) || (mIsScore != null && mIsScore) )
        {
            String ret = mPeriod == null ? "" : mPeriod;
            // Both spellings of halftime display as "Half". The suffix that follows is computed
            // from the original mPeriod, not from ret.
            if (ret.toLowerCase().equals("half time") || ret.toLowerCase().equals("halftime")) {
                ret = "Half";
            }
            ret = ret + Utils.getOrdinalSuffix(mPeriod);
            return ret;
        }
        else if (timeIsTba() ) {
            return "TBA";
        }
        else {
            // The calendar is non-null here, because timeIsTba returned false.
            return TIME_FORMAT.format(getStartDate().getCalendar().getTime()) ;
        }
    }

    /**
     * Treats a null mIsScore as false, unlike the final-score getters, which infer score mode from
     * null.
     */
    public boolean isScore() { return Boolean.TRUE.equals(mIsScore); }

    public int getWinCondition() {
        return mWinCondition;
    }
	
}
