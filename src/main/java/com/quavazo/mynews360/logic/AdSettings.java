package com.quavazo.mynews360.logic;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Ad configuration, from the "Ads" object of the portal settings (PortalSettings.download):
 * {"EEditionInterstitial": {"UnitId": "/1234/eedition", "Sizes": ["320x480", "300x250"]},
 *  "PagesPerAdInEEdition": 4,
 *  "TabletStoriesInterstitial": {"UnitId": "/1234/stories", "Sizes": ["300x250"]},
 *  "StoriesPerAdInReader": 5}
 * An ad slot exists only when its unit id is configured; "Sizes" defaults to 300x250.
 */
public class AdSettings {
    private static final String TAG = ":AdSettings:";

    /**
     * Volatile, because load can run on another thread than the readers. Each field is visible on
     * its own, but a reader may see some old and some new values during a load.
     */
    private static volatile AdSlot _eeditionInterstitial = null;
    private static volatile AdSlot _tabletStoriesInterstitial = null;
    private static volatile int _pagesPerAdInEEdition = 0;
    private static volatile int _storiesPerAdInReader = 0;
    /**
     * Not touched by load, so once enabled it stays on for the life of the process.
     */
    private static volatile boolean _bannerTakeover = false;

    // A configured unit and its sizes; an Ad is built from it with a fresh request each time.
    private static class AdSlot {
        final String unitId;
        final AdSize[] sizes;

        AdSlot(String unitId, AdSize[] sizes) {
            this.unitId = unitId;
            this.sizes = sizes;
        }
    }

    /**
     * Replaces the ad configuration with the given "Ads" object; null removes every ad.
     */
    static void load(JSONObject ads) {
        if (ads == null) {
            // An empty object makes both slots null and both counts 0.
            ads = new JSONObject();
        }
        _eeditionInterstitial = readSlot(ads.optJSONObject("EEditionInterstitial"));
        _tabletStoriesInterstitial = readSlot(ads.optJSONObject("TabletStoriesInterstitial"));
        _pagesPerAdInEEdition = ads.optInt("PagesPerAdInEEdition", 0);
        _storiesPerAdInReader = ads.optInt("StoriesPerAdInReader", 0);
    }

    private static AdSlot readSlot(JSONObject json) {
        // A missing or blank unit id means no slot, whatever the sizes say.
        if (json == null || Utils.isNullEmptyOrWhiteSpace(json.optString("UnitId", ""))) {
            return null;
        }

        List<AdSize> sizes = new ArrayList<>();
        JSONArray sizesJson = json.optJSONArray("Sizes");
        if (sizesJson != null) {
            for (int i = 0; i < sizesJson.length(); i++) {
                // "WIDTHxHEIGHT" in dp, e.g. "300x250"
                String[] parts = sizesJson.optString(i, "").toLowerCase(Locale.US).split("x");
                try {
                    if (parts.length == 2) {
                        sizes.add(new AdSize(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())));
                    }
                } catch (NumberFormatException e) {
                    Utils.log_e(TAG, "Bad ad size: " + sizesJson.optString(i, ""), false);
                }
            }
        }
        if (sizes.isEmpty()) {
            // No usable size falls back to MEDIUM_RECTANGLE (300x250).
            sizes.add(AdSize.MEDIUM_RECTANGLE);
        }

        return new AdSlot(json.optString("UnitId"), sizes.toArray(new AdSize[0]));
    }

    /**
     * The slot as an Ad, or null when it is not configured. A page name, when given, is sent as
     * the "page" custom targeting value.
     */
    private static Ad toAd(AdSlot slot, String pageName) {
        if (slot == null) {
            return null;
        }
        // A new request each call, so the page targeting of one call never carries over to
        // another.
        PublisherAdRequest.Builder request = new PublisherAdRequest.Builder();
        if (pageName != null) {
            request.addCustomTargeting("page", pageName);
        }
        // Every Ad from this slot shares the slot's sizes array.
        return new Ad(slot.unitId, slot.sizes, request.build());
    }

    /**
     * The ad shown between e-edition pages, or null when none is configured.
     */
    public static Ad getEEditionInterstitial(String pageName) {
        return toAd(_eeditionInterstitial, pageName);
    }

    public static int getPagesPerAdInEEdition() {
        return _pagesPerAdInEEdition;
    }

    /**
     * The ad shown between stories in the reader and in category blocks, or null when none is
     * configured.
     */
    public static Ad getTabletStoriesInterstitial(String pageName) {
        return toAd(_tabletStoriesInterstitial, pageName);
    }

    public static int getStoriesPerAdInReader() {
        return _storiesPerAdInReader;
    }

    public static void enableBannerTakeover() {
        _bannerTakeover = true;
    }

    public static boolean isBannerTakeoverEnabled() {
        return _bannerTakeover;
    }
}
