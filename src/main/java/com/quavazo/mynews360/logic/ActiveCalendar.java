package com.quavazo.mynews360.logic;

import com.roomorama.caldroid.CaldroidFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The eEdition calendar: only the dates that have an edition (a rundate) can be picked.
 */
public class ActiveCalendar extends CaldroidFragment {

    private static final String TAG = ":ActiveCalendar:";
    private static final String RUNDATE_FORMAT = "yyyy-MM-dd";

    private final Set<String> _activeDates = new HashSet<String>();

    /**
     * Enables only these dates (rundates, "yyyy-MM-dd"); null enables none.
     */
    public void setActiveDates(List<String> rundates) {
        _activeDates.clear();
        if (rundates == null) {
            return;
        }
        // Locale.US keeps the digits ASCII. A new parser is made per call because SimpleDateFormat
        // is not thread-safe.
        SimpleDateFormat parser = new SimpleDateFormat(RUNDATE_FORMAT, Locale.US);
        for (String rundate : rundates) {
            try {
                // Parsed and formatted again, so "2024-5-1" or a trailing time still match their day.
                _activeDates.add(format(parser.parse(rundate)));
            } catch (ParseException e) {
                // A bad entry is logged and skipped; the others stay enabled.
                Utils.log_e(TAG, "Not a rundate: " + rundate, false);
            }
        }
    }

    /**
     * The rundate of a date, "yyyy-MM-dd".
     */
    public String format(Date date) {
        // Uses the default time zone, as the parsing does, so a rundate maps back to the same day.
        return new SimpleDateFormat(RUNDATE_FORMAT, Locale.US).format(date);
    }

    @Override
    protected boolean isDateEnabled(Date date) {
        // Compares by day string, so the time of day of the date does not matter.
        return _activeDates.contains(format(date));
    }
}
