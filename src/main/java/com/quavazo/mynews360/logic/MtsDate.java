package com.quavazo.mynews360.logic;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.quavazo.mynews360.MyNewsApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A server date: its text (MyNewsApp.DATE_FORMAT), its zone id, and the Calendar read from it
 * (null when there is none).
 */
public class MtsDate {
    private static final String TAG = ":MtsDate:";

    private final String _date;
    private final String _zoneId;
    private final Calendar _calendar;

    public MtsDate(String date, String zoneId, Calendar calendar) {
        _date = date;
        _zoneId = zoneId;
        _calendar = calendar;
    }

    public Calendar getCalendar() {
        return _calendar;
    }

    /**
     * The date in the given SimpleDateFormat pattern, or null when there is no date.
     */
    public String getDateStr(String format) {
        if (_calendar == null) {
            return null;
        }
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        formatter.setTimeZone(_calendar.getTimeZone());
        return formatter.format(_calendar.getTime());
    }

    /**
     * Reads a date at the parser's current token: either an object {"Date": "...", "ZoneId": "..."}
     * (the parser is left on its END_OBJECT) or a plain date string. A fresh parser is advanced to
     * its first token. Returns null for a null parser, a JSON null or any other value, or a read
     * error.
     */
    public static MtsDate fromJson(JsonParser parser) {
        if (parser == null) {
            return null;
        }

        try {
            if (parser.currentToken() == null) {
                parser.nextToken();
            }

            JsonToken token = parser.currentToken();
            if (token == JsonToken.VALUE_STRING) {
                String date = parser.getValueAsString();
                return new MtsDate(date, "", parse(date));
            }
            if (token != JsonToken.START_OBJECT) {
                return null;
            }

            String date = "";
            String zoneId = "";
            while ((token = parser.nextToken()) != null && token != JsonToken.END_OBJECT) {
                if (token == JsonToken.START_OBJECT || token == JsonToken.START_ARRAY) {
                    parser.skipChildren();
                } else if (token.isScalarValue()) {
                    if ("Date".equals(parser.currentName())) {
                        date = parser.getValueAsString("");
                    } else if ("ZoneId".equals(parser.currentName())) {
                        zoneId = parser.getValueAsString("");
                    }
                }
            }
            return new MtsDate(date, zoneId, parse(date));
        } catch (Exception e) {
            Utils.log_e(TAG, "Unable to parse date: " + e.getMessage(), false);
            return null;
        }
    }

    // Like EventBase, the text is read in the device's time zone; the zone id is only kept.
    private static Calendar parse(String date) {
        if (Utils.isNullEmptyOrWhiteSpace(date)) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(MyNewsApp.DATE_FORMAT.toPattern(), Locale.US);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(date));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }
}
