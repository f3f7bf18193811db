package com.quavazo.mynews360.api;

import com.quavazo.mynews360.MyNewsApp;
import com.quavazo.mynews360.logic.Download;
import com.quavazo.mynews360.logic.Utils;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The current weather for a zip code, from the OpenWeatherMap service at MyNewsApp's weather url.
 */
public class Weather {

    private static final String TAG = ":Weather:";
    private static final String WEATHER_PATH = "weather";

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
        hmWeatherIcons = Collections.unmodifiableMap(icons);
    }

    private final String _icon;
    private final double _temp;
    private final String _description;
    private final String _name;

    private Weather(String icon, double temp, String description, String name) {
        _icon = icon;
        _temp = temp;
        _description = description;
        _name = name;
    }

    /** Whether the app has a weather service to ask. */
    public static boolean isEnabled() {
        return !Utils.isNEW(MyNewsApp.getWeatherURLFormatted());
    }

    /**
     * The current weather at a US zip code, in degrees Fahrenheit, or null when it cannot be had.
     * Reads {"weather": [{"icon", "description"}], "main": {"temp"}, "name"}.
     */
    public static Weather download(String zip) {
        if (Utils.isNEW(zip) || !isEnabled()) {
            return null;
        }
        String url = MyNewsApp.getWeatherURLFormatted() + WEATHER_PATH + "?zip=" + zip.trim() + ",us&units=imperial";
        byte[] data = Download.stream(url, null);
        if (data == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            JSONObject conditions = json.getJSONArray("weather").getJSONObject(0);
            return new Weather(conditions.optString("icon", ""), json.getJSONObject("main").getDouble("temp"),
                    conditions.optString("description", ""), json.optString("name", ""));
        } catch (Exception e) {
            Utils.log_e(TAG, "Unable to parse the weather: " + e.getMessage(), false);
            return null;
        }
    }

    public String getIcon() { return _icon; }

    public double getTemp() { return _temp; }

    public String getDescription() { return _description; }

    public String getName() { return _name; }
}
