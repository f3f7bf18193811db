package com.quavazo.mynews360.logic;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavazo.mynews360.MyNewsApp;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Portal-wide settings, downloaded from the publisher's API by download() and kept in memory, plus
 * the user's weather zip code, kept in the app's preferences.
 * The API answers with one object:
 * {"AuthProtection": 2, "AuthFreeCount": 5, "StoryReaderFontSize": 16, "EEditionMaxSize": "MEDIUM_96",
 *  "Unsorted": {"eedition_blocks_style_tablet": 2, ...}, "Ads": {... see AdSettings ...}}
 * Until the settings are downloaded the portal counts as PAID with no free reads.
 */
public class PortalSettings {
    private static final String TAG = ":PortalSettings:";
    private static final String SETTINGS_PATH = "portal/settings/get/";
    private static final String PREFS_NAME = "portal_settings";
    private static final String PREF_ZIP_CODE = "zip_code";

    /**
     * These are volatile so reads on any thread see the latest values. Each field is written
     * separately, not as one unit.
     */
    private static volatile AuthProtection _authProtection = AuthProtection.PAID;
    private static volatile int _authFreeCount = 0;
    private static volatile int _storyReaderFontSizeSP = 16;
    private static volatile ImageSize _eeditionMaxSize = ImageSize.MEDIUM_96;
    /**
     * The map is replaced as a whole and never changed in place, so a reader's map stays as it was
     * read.
     */
    private static volatile Map<String, String> _unsorted = new HashMap<>();
    private static volatile boolean _storySharingEnabled = true;
    private static volatile boolean _showTopBanner = false;

    /**
     * How the portal protects its stories; the server sends the code.
     */
    public enum AuthProtection {
        NONE(0),
        FREE(1),
        PAID(2);

        private final int _code;

        AuthProtection(int code) {
            _code = code;
        }

        /**
         * The protection with this code, or null for an unknown code.
         */
        public static AuthProtection valueOf(int code) {
            // Looks up by server code, not by name; for example, 1 gives FREE.
            for (AuthProtection protection : values()) {
                if (protection._code == code) {
                    return protection;
                }
            }
            return null;
        }
    }

    /**
     * Settings the server sends as free-form key/value pairs; value is the key.
     */
    public enum UnsortedPortalSetting {
        EEDITION_BLOCKS_STYLE_TABLET("eedition_blocks_style_tablet"),
        EEDITION_BLOCKS_STYLE_PHONE("eedition_blocks_style_phone"),
        OVERVIEW_BLOCKS_STYLE_TABLET("overview_blocks_style_tablet"),
        OVERVIEW_BLOCKS_STYLE_PHONE("overview_blocks_style_phone");

        public final String value;

        UnsortedPortalSetting(String value) {
            this.value = value;
        }
    }

    /**
     * Downloads the settings from the 360 API, or the MTS API when 360 is not enabled. Blocks, so
     * call it off the UI thread. On failure the settings in memory are kept and false is returned.
     */
    public static boolean download() {
        // The choice of API is made again on every download.
        Api api = App360.isEnabled() ? new Api360(SETTINGS_PATH, false) : new ApiMts(SETTINGS_PATH, false);
        JSONObject json = api.downloadAsJsonObject();
        if (json == null) {
            Utils.log_e(TAG, "Unable to download portal settings", false);
            return false;
        }

        load(json);
        return true;
    }

    /**
     * Takes the settings from the downloaded object; a missing field keeps its current value,
     * except the ads, which are replaced as a whole.
     */
    static void load(JSONObject json) {
        if (json.has("AuthProtection")) {
            // -1 matches no code, so a missing number or a non-numeric value also ends up as PAID.
            AuthProtection protection = AuthProtection.valueOf(json.optInt("AuthProtection", -1));
            // An unknown code is read as the strictest protection.
            _authProtection = protection == null ? AuthProtection.PAID : protection;
        }
        // Using the current value as the fallback keeps it when the field is missing or not a
        // number.
        _authFreeCount = json.optInt("AuthFreeCount", _authFreeCount);
        _storyReaderFontSizeSP = json.optInt("StoryReaderFontSize", _storyReaderFontSizeSP);

        // The name must match an ImageSize name exactly. A missing or unknown name matches no
        // size, and the current one stays.
        String maxSize = json.optString("EEditionMaxSize", "");
        for (ImageSize size : ImageSize.values()) {
            if (size.name().equals(maxSize)) {
                _eeditionMaxSize = size;
            }
        }

        JSONObject unsortedJson = json.optJSONObject("Unsorted");
        if (unsortedJson != null) {
            // A fresh map is filled and then swapped in, so readers never see it half built.
            // Values stay strings, and getUnsortedInt parses them on read.
            Map<String, String> unsorted = new HashMap<>();
            Iterator<String> keys = unsortedJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                unsorted.put(key, unsortedJson.optString(key));
            }
            _unsorted = unsorted;
        }

        // This is called even when "Ads" is missing, in which case AdSettings.load receives null.
        AdSettings.load(json.optJSONObject("Ads"));
    }

    public static AuthProtection getAuthProtection() {
        return _authProtection;
    }

    /**
     * Stories a user may read free each month on a PAID portal.
     */
    public static int getAuthFreeCount() {
        return _authFreeCount;
    }

    public static int getStoryReaderFontSizeSP() {
        return _storyReaderFontSizeSP;
    }

    /**
     * The largest size e-edition page images are downloaded at.
     */
    public static ImageSize getEeditionMaxSize() {
        return _eeditionMaxSize;
    }

    /**
     * The unsorted setting under this key as a number, or the default when it is missing or not a
     * number.
     */
    public static int getUnsortedInt(String key, int defaultValue) {
        String value = _unsorted.get(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            // The value is trimmed first, so " 2 " reads as 2.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static void disableStorySharing() {
        // Nothing in this class turns sharing back on.
        _storySharingEnabled = false;
    }

    public static boolean isStorySharingEnabled() {
        return _storySharingEnabled;
    }

    public static void showTopBanner(boolean show) {
        _showTopBanner = show;
    }

    public static boolean isTopBannerShown() {
        return _showTopBanner;
    }

    /**
     * The zip code for the weather: the one the user saved, else the app's default area
     * (MyNewsApp.getZip()); "" when there is neither.
     */
    public static String getZipCode() {
        // The default is passed as the fallback, so any saved value, even an empty one, wins over
        // it.
        String zip = MyNewsApp.getZip() == null ? "" : MyNewsApp.getZip();
        SharedPreferences prefs = getPreferences();
        // Without a context the saved zip cannot be read, so the default is returned.
        return prefs == null ? zip : prefs.getString(PREF_ZIP_CODE, zip);
    }

    public static void setZipCode(String zipCode) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            Utils.log_e(TAG, "No context to save the zip code", false);
            return;
        }
        if (zipCode == null) {
            // Removing the saved zip makes getZipCode fall back to the default again.
            prefs.edit().remove(PREF_ZIP_CODE).apply();
        } else {
            prefs.edit().putString(PREF_ZIP_CODE, zipCode).apply();
        }
    }

    private static SharedPreferences getPreferences() {
        Context context = Utils.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
