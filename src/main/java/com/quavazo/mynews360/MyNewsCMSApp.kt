/*
 * Reads a properties file bundled as a raw resource into private fields at application start. It
 * then applies those fields one by one to the app's shared settings objects before handing over to
 * the base class startup. onCreate calls readConfig first, and every later step only reads the
 * fields it filled; if the file is missing or unreadable, setup stops there. The app_type value
 * picks whether App360 or AppMts receives the portal and URL setup, and most other keys are on/off
 * switches that each enable one feature.
 */
package com.quavazo.mynews360

import android.content.res.Resources
import com.quavazo.mynews360.logic.AdSettings
import com.quavazo.mynews360.logic.App360
import com.quavazo.mynews360.logic.AppConfig
import com.quavazo.mynews360.logic.AppMts
import com.quavazo.mynews360.logic.PianoSignInUtils
import com.quavazo.mynews360.logic.PortalSettings
import com.quavazo.mynews360.logic.Syncronex
import com.quavazo.mynews360.logic.Tracking
import com.quavazo.mynews360.logic.Utils
import com.quavazo.mynews360.logic.offers.Offer
import java.io.IOException
import java.util.Properties

class MyNewsCMSApp: MyNewsApp(false) {
    private val TAG = ":MyNewsCMSApp:"

    private lateinit var appConfig: AppConfig

    /**
     * Each field below keeps its default until readConfig overwrites it from the matching key, so
     * these defaults are what a missing key leaves in place.
     */
    private var appType = ""
    private var portalId:Long = 0
    private var url = ""
    private var mediaUrl = ""
    private var betaUrl = ""
    private var betaMediaUrl = ""
    private var displayName = ""
    private var myNewsUrl = ""
    private var betaMyNewsUrl = ""
    private var publisherCode = ""
    private var publisherId = ""
    private var legacyMode = false
    private var defaultZipCode = ""
    private var forgotPwdUrl = ""
    private var privacyPolicyUrl = ""
    private var enableOffers = false
    private var currencyPrefix = ""
    private var disableStorySharing = false
    private var analyticsId = ""
    private var usesSyncronex = false
    private var enableBannerTakeover = false
    private var excludePhotos = false
    private var excludeVideos = false
    private var showTopBanner = false
    private var weatherBlockShowZipCode = false
    private var pianoApplicationId = ""
    private var pianoSecret = ""
    private var customNavItemNames = ""
    /**
     * Also the fallback for eedition_dpi, because readConfig passes this value's text form, 96.0,
     * as the default.
     */
    private var eeditionDpi = 96f
    private var coverageOnly = false
    private var enableFacebookLogin = false

    override fun onCreate() {
        appConfig = AppConfig.getInstance(this)

        // A false result means no value was read from the file, so none of the setup below runs.
        if (!readConfig()) {
            return
        }

        // Only the exact text MN360 selects App360; any other value, including an empty one from a
        // missing key, configures AppMts.
        if (appType == "MN360") {
            App360.setup(portalId, url, mediaUrl, betaUrl, betaMediaUrl, displayName, myNewsUrl, betaMyNewsUrl, publisherCode, publisherId)
        } else {
            AppMts.setup(portalId, url, mediaUrl, betaUrl, betaMediaUrl, displayName, enableFacebookLogin)
        }

        if (legacyMode) {
            enableLegacyMode()
        }

        if (defaultZipCode.isNotBlank()) {
            initializeMyNewsApp(defaultZipCode)
        }

        setForgotPasswordUrl(forgotPwdUrl)
        setPrivacyUrl(privacyPolicyUrl)

        if (enableOffers) {
            // The prefix gets a trailing space, so a prefix of $ is shown as "$ " before the
            // amount.
            Offer.setCurrencyFormat("$currencyPrefix ", "", true)
            Offer.enable()
        }

        if (disableStorySharing) {
            PortalSettings.disableStorySharing()
        }

        Tracking.setPublisherAnalyticsIds(analyticsId)

        if (usesSyncronex)
            Syncronex.initialize("https://syncaccess-po-etn.syncronex.com/po/etn/api/svcs/")

        if (enableBannerTakeover)
            AdSettings.enableBannerTakeover()

        if (excludePhotos)
            AppMts.excludePhotos()

        if (excludeVideos)
            AppMts.excludeVideos()

        if (showTopBanner)
            PortalSettings.showTopBanner(true)

        // The switch is applied inverted: turning weather_block_show_zip_code on sets the
        // show-city flag to false.
        if (weatherBlockShowZipCode) {
            MyNewsApp.setShowWeatherCity(false)
        }

        // Both values must be non-blank, and they are stored on appConfig before the token pull is
        // started.
        if (pianoApplicationId.isNotBlank() && pianoSecret.isNotBlank()) {
            appConfig.pianoApplicationId = pianoApplicationId
            appConfig.pianoSecret = pianoSecret
            PianoSignInUtils.pullTokens()
        }

        // Parses name,title pairs separated by semicolons, so "a,b;c,d" gives a to b and c to d.
        // Text after a second comma is dropped, spaces stay part of keys and titles, and a
        // repeated name keeps its last title.
        if (customNavItemNames.isNotBlank()) {
            var customNames = HashMap<String, String>()
            val itemNameSets = customNavItemNames.split(";")
            for (set in itemNameSets) {
                val nameVals = set.split(",")
                // An entry without a comma, such as the empty one after a trailing ";", is skipped.
                if (nameVals.size < 2) continue
                customNames[nameVals[0]] = nameVals[1]
            }

            setAppSpecificNaveItemTitles(customNames)
        }

        // Always applied, so a missing eedition_dpi key still sets 96.
        setDPI(eeditionDpi)

        if (coverageOnly) {
            AppMts.setCoverageOnly()
        }

        // Portal-specific ad page names
        if (portalId.toInt() == 37) {
            // Only this one portal id gets a lookup, and it replaces MyNewsApp.AdPageNameLookUp as
            // a whole; SCORES and SCHEDULES share the scoreboard name.
            val nameLookup = HashMap<String, String>()
            nameLookup[Tracking.Name360.PHOTOS.toString()] = "photos"
            nameLookup[Tracking.Name360.VIDEO.toString()] = "videos"
            nameLookup[Tracking.Name360.STANDINGS.toString()] = "standings"
            nameLookup[Tracking.Name360.STATS.toString()] = "stats"
            nameLookup[Tracking.Name360.NEWS.toString()] = "newsfeed"
            nameLookup[Tracking.Name360.SCORES.toString()] = "scoreboard"
            nameLookup[Tracking.Name360.SCHEDULES.toString()] = "scoreboard"

            MyNewsApp.AdPageNameLookUp = nameLookup
        }

        // Runs last, after every setting above has been applied.
        super.onCreate()
    }


    /**
     * Loads the config into the fields and reports whether the file could be found and read.
     * properties.load finishes before any field is assigned, so a failure leaves all fields at
     * their defaults.
     */
    private fun readConfig(): Boolean {
        try {
            val rawRes = resources.openRawResource(R.raw.config)

            val properties = Properties()
            // use closes the resource stream whether or not load throws.
            rawRes.use { properties.load(it) }

            appType = properties.getProperty("app_type", "")
            // portal_id must be an integer, because toLong throws NumberFormatException and
            // neither catch handles it; eedition_dpi follows the same rule for toFloat.
            portalId = properties.getProperty("portal_id", "0").toLong()
            url = properties.getProperty("url", "")
            mediaUrl = properties.getProperty("media_url", "")
            betaUrl = properties.getProperty("beta_url", "")
            betaMediaUrl = properties.getProperty("beta_media_url", "")
            displayName = properties.getProperty("display_name", "")
            myNewsUrl = properties.getProperty("my_news_url", "")
            betaMyNewsUrl = properties.getProperty("beta_my_news_url", "")
            publisherCode = properties.getProperty("publisher_code", "")
            publisherId = properties.getProperty("publisher_id", "")
            // toBoolean yields true only for "true" in any letter case, so other text such as yes
            // or 1 reads as false.
            val legacyModeText = properties.getProperty("legacy_mode", "false")
            legacyMode = (legacyModeText != null && legacyModeText.toBoolean())
            defaultZipCode = properties.getProperty("default_zip_code", "")
            forgotPwdUrl = properties.getProperty("forgot_password_url", "")
            privacyPolicyUrl = properties.getProperty("privacy_policy_url", "")
            enableOffers = properties.getProperty("enable_offers", "false")?.toBoolean() ?: false
            currencyPrefix = properties.getProperty("currency_prefix", "")
            disableStorySharing = properties.getProperty("disable_story_sharing", "false")?.toBoolean() ?: false
            analyticsId = properties.getProperty("analytics_id", "")
            usesSyncronex = properties.getProperty("uses_syncronex", "false")?.toBoolean() ?: false
            enableBannerTakeover = properties.getProperty("enable_banner_takeover", "false")?.toBoolean() ?: false
            excludePhotos = properties.getProperty("exclude_photos", "false")?.toBoolean() ?: false
            excludeVideos = properties.getProperty("exclude_videos", "false")?.toBoolean() ?: false
            showTopBanner = properties.getProperty("show_top_banner", "false")?.toBoolean() ?: false
            weatherBlockShowZipCode = properties.getProperty("weather_block_show_zip_code", "false")?.toBoolean() ?: false
            pianoApplicationId = properties.getProperty("piano_application_id", "")
            pianoSecret = properties.getProperty("piano_secret", "")
            customNavItemNames = properties.getProperty("custom_nav_item_names", "")
            // Written to the companion field, so the value belongs to the class rather than to
            // this instance.
            trendingNewsHeaderText = properties.getProperty("trending_news_header_text", "")
            eeditionDpi = properties.getProperty("eedition_dpi", eeditionDpi.toString()).toFloat()
            coverageOnly = properties.getProperty("coverage_only", "false")?.toBoolean() ?: false
            enableFacebookLogin = properties.getProperty("enable_facebook_login", "false")?.toBoolean() ?: false
        } catch (e: Resources.NotFoundException) {
            Utils.log_e(TAG, "App config file not found", false)
            return false
        }
        catch (e: IOException) {
            Utils.log_e(TAG, "Unable to read app config", false)
            return false
        }

        return true
    }

    companion object {
        var trendingNewsHeaderText = ""
    }
}
