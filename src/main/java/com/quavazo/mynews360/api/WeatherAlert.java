package com.quavazo.mynews360.api;

import com.quavazo.mynews360.logic.Api360;
import com.quavazo.mynews360.logic.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A weather alert in force at a zip code.
 */
public class WeatherAlert {

    private static final String ALERTS_PATH = "weather/alerts/list/";

    private final String _title;
    private final String _description;

    private WeatherAlert(String title, String description) {
        _title = title;
        _description = description;
    }

    /**
     * The alerts in force at the zip code; empty when there are none or they cannot be had. The JSON
     * is an array of {"title", "description"}.
     */
    public static ArrayList<WeatherAlert> download(String zip) {
        ArrayList<WeatherAlert> alerts = new ArrayList<>();
        // A null or blank zip makes no request.
        if (Utils.isNEW(zip)) {
            return alerts;
        }
        // Version 1, unauthenticated, and null DownloadOptions.
        Api360 api = new Api360(ALERTS_PATH, 1, false, null);
        api.addParam("zip", zip.trim());
        JSONArray json = api.downloadAsJsonArray();
        // A failed download or parse looks the same as no alerts.
        if (json == null) {
            return alerts;
        }
        for (int i = 0; i < json.length(); i++) {
            // Entries that are not objects are skipped; missing fields become "".
            JSONObject alert = json.optJSONObject(i);
            if (alert != null) {
                alerts.add(new WeatherAlert(alert.optString("title", ""), alert.optString("description", "")));
            }
        }
        return alerts;
    }

    public String getTitle() { return _title; }

    public String getDescription() { return _description; }
}
