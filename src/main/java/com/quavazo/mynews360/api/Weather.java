package com.quavazo.mynews360.api;

import com.quavazo.mynews360.MyNewsApp;
import com.quavazo.mynews360.logic.Download;
import com.quavazo.mynews360.logic.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The current weather for a zip code, from the OpenWeatherMap service at MyNewsApp's weather url.
 */
public class Weather {

    private static final String TAG = ":Weather:";
    private static final String WEATHER_PATH = "weather";
    private static final String FORECAST_PATH = "forecast/daily";
    /**
     * Sent as "cnt", the number of days asked for.
     */
    private static final int FORECAST_DAYS = 7;

    /** OpenWeatherMap icon codes to the names of the drawables that show them. */
    public static final Map<String, String> hmWeatherIcons;

    static {
        Map<String, String> icons = new HashMap<>();
        icons.put("01d", "weather_clear_day");
        icons.put("01n", "weather_clear_night");
        icons.put("02d", "weather_partly_cloudy_day");
        icons.put("02n", "weather_partly_cloudy_night");
        icons.put("03d", "weather_cloudy");
        icons.put("03n", "weather_cloudy");
        icons.put("04d", "weather_cloudy");
        icons.put("04n", "weather_cloudy");
        icons.put("09d", "weather_showers");
        icons.put("09n", "weather_showers");
        icons.put("10d", "weather_rain");
        icons.put("10n", "weather_rain");
        icons.put("11d", "weather_thunderstorm");
        icons.put("11n", "weather_thunderstorm");
        icons.put("13d", "weather_snow");
        icons.put("13n", "weather_snow");
        icons.put("50d", "weather_fog");
        icons.put("50n", "weather_fog");
        // Shared by every caller, so it is made read-only.
        hmWeatherIcons = Collections.unmodifiableMap(icons);
    }

    private final String _icon;
    private final double _temp;
    private final String _description;
    private final String _name;
    private final long _time;

    private Weather(String icon, double temp, String description, String name, long time) {
        _icon = icon;
        _temp = temp;
        _description = description;
        _name = name;
        _time = time;
    }

    /** Whether the app has a weather service to ask. */
    public static boolean isEnabled() {
        // When Utils.isNEW holds for the formatted url, download and downloadForecast return null
        // without making a request.
        return !Utils.isNEW(MyNewsApp.getWeatherURLFormatted());
    }

    /**
     * The current weather at a US zip code, in degrees Fahrenheit, or null when it cannot be had.
     * Reads {"dt", "weather": [{"icon", "description"}], "main": {"temp"}, "name"}.
     */
    public static Weather download(String zip) {
        if (Utils.isNEW(zip) || !isEnabled()) {
            return null;
        }
        // ",us" makes the zip a US one, and "units=imperial" gives Fahrenheit. For zip "10001" the
        // url is the base + "weather?zip=10001,us&units=imperial".
        String url = MyNewsApp.getWeatherURLFormatted() + WEATHER_PATH + "?zip=" + zip.trim() + ",us&units=imperial";
        byte[] data = Download.stream(url, null);
        if (data == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            // Only the first conditions entry is used. An empty "weather" array throws here, and
            // the method returns null.
            JSONObject conditions = json.getJSONArray("weather").getJSONObject(0);
            // A missing "main" or "temp" throws, and the method returns null. A missing icon,
            // description or name becomes "". "dt" is in seconds: 1700000000 becomes 1700000000000
            // ms, and a missing "dt" gives 0.
            return new Weather(conditions.optString("icon", ""), json.getJSONObject("main").getDouble("temp"),
                    conditions.optString("description", ""), json.optString("name", ""), json.optLong("dt") * 1000);
        } catch (Exception e) {
            Utils.log_e(TAG, "Unable to parse the weather: " + e.getMessage(), false);
            return null;
        }
    }

    /**
     * The daily forecast at a US zip code, one Weather a day (with the day's temperature), or null
     * when it cannot be had. Reads {"list": [{"dt", "temp": {"day"}, "weather": [{"icon", "description"}]}]}.
     */
    public static List<Weather> downloadForecast(String zip) {
        if (Utils.isNEW(zip) || !isEnabled()) {
            return null;
        }
        // With FORECAST_DAYS at 7 the query ends "&units=imperial&cnt=7".
        String url = MyNewsApp.getWeatherURLFormatted() + FORECAST_PATH + "?zip=" + zip.trim() + ",us&units=imperial&cnt=" + FORECAST_DAYS;
        byte[] data = Download.stream(url, null);
        if (data == null) {
            return null;
        }
        try {
            JSONArray list = new JSONObject(new String(data, StandardCharsets.UTF_8)).getJSONArray("list");
            List<Weather> days = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                // One malformed day makes the whole forecast null rather than partial.
                JSONObject day = list.getJSONObject(i);
                JSONObject conditions = day.getJSONArray("weather").getJSONObject(0);
                // Takes the "day" temperature of each entry. The name is left "" because forecast
                // entries are not read for one.
                days.add(new Weather(conditions.optString("icon", ""), day.getJSONObject("temp").getDouble("day"),
                        conditions.optString("description", ""), "", day.optLong("dt") * 1000));
            }
            return days;
        } catch (Exception e) {
            Utils.log_e(TAG, "Unable to parse the forecast: " + e.getMessage(), false);
            return null;
        }
    }

    public String getIcon() { return _icon; }

    public double getTemp() { return _temp; }

    public String getDescription() { return _description; }

    public String getName() { return _name; }

    /** The time it is for, in milliseconds since 1970 (the service gives seconds); 0 if not given. */
    public long getTime() { return _time; }
}
