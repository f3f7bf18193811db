package com.quavazo.mynews360.logic.offers;

import com.quavazo.mynews360.logic.Api;
import com.quavazo.mynews360.logic.Api360;
import com.quavazo.mynews360.logic.App360;
import com.quavazo.mynews360.logic.ApiMts;
import com.quavazo.mynews360.logic.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A subscription offer of the publisher, and the app-wide offer settings: whether offers are
 * enabled and how prices are written.
 * The API lists the offers as [{"Id": 1, "Title": "...", "Description": "...", "Price": 4.99}, ...].
 */
public class Offer {
    private static final String TAG = ":Offer:";
    private static final String OFFERS_PATH = "portal/offers/list/";

    /**
     * Volatile so that a value set on one thread is seen by readers on others.
     */
    private static volatile boolean _enabled = false;
    /**
     * With both empty and showCents true, 4.5 is written as a bare "4.50".
     */
    private static volatile String _currencyPrefix = "";
    private static volatile String _currencySuffix = "";
    private static volatile boolean _showCents = true;

    private long _id;
    private String _title = "";
    private String _description = "";
    private double _price;

    /**
     * How formatPrice writes amounts: prefix + number + suffix, the number with two decimals when
     * showCents is set, else rounded to whole units.
     */
    public static void setCurrencyFormat(String prefix, String suffix, boolean showCents) {
        // Null becomes "", so formatPrice never writes "null" around the number.
        _currencyPrefix = prefix == null ? "" : prefix;
        _currencySuffix = suffix == null ? "" : suffix;
        _showCents = showCents;
    }

    public static void enable() {
        _enabled = true;
    }

    public static boolean isEnabled() {
        return _enabled;
    }

    /**
     * For example 4.5 with prefix "USD " gives "USD 4.50", or "USD 5" without cents.
     */
    public static String formatPrice(double price) {
        // Locale.US keeps the dot as the decimal sign whatever the device language, never "4,50".
        String number = _showCents
                ? String.format(Locale.US, "%.2f", price)
                : String.format(Locale.US, "%.0f", price);
        return _currencyPrefix + number + _currencySuffix;
    }

    /**
     * Downloads the publisher's offers from the 360 API, or the MTS API when 360 is not enabled.
     * Blocks, so call it off the UI thread. Returns null when the list cannot be downloaded.
     */
    public static List<Offer> download() {
        Api api = App360.isEnabled() ? new Api360(OFFERS_PATH, false) : new ApiMts(OFFERS_PATH, false);
        JSONArray json = api.downloadAsJsonArray();
        if (json == null) {
            Utils.log_e(TAG, "Unable to download offers", false);
            return null;
        }

        List<Offer> offers = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            // Entries that are not objects are skipped. An empty array gives an empty list, not
            // null, so null always means a failed download.
            JSONObject item = json.optJSONObject(i);
            if (item != null) {
                offers.add(fromJson(item));
            }
        }
        return offers;
    }

    private static Offer fromJson(JSONObject json) {
        Offer offer = new Offer();
        offer._id = json.optLong("Id", 0);
        // isNull is checked first because optString would turn a JSON null into the text "null". A
        // missing text becomes "", and a missing Id or Price becomes 0.
        offer._title = json.isNull("Title") ? "" : json.optString("Title", "");
        offer._description = json.isNull("Description") ? "" : json.optString("Description", "");
        // A missing price is 0 and shows as "0.00" with cents.
        offer._price = json.optDouble("Price", 0);
        return offer;
    }

    public long getId() {
        return _id;
    }

    public String getTitle() {
        return _title;
    }

    public String getDescription() {
        return _description;
    }

    public double getPrice() {
        return _price;
    }
}
