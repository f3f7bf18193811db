package com.quavazo.mynews360.logic;

/**
 * Configuration of "MTS" (high-school sports) mode, set from res/raw/config by MyNewsCMSApp. The beta
 * urls, when configured, replace the others in debug mode.
 */
public class AppMts {

    private static boolean _enabled;
    private static long _portalId;
    private static String _url, _mediaUrl, _betaUrl, _betaMediaUrl, _displayName;
    private static boolean _facebookLogin, _photosExcluded, _videosExcluded, _coverageOnly;

    public static void setup(long portalId, String url, String mediaUrl, String betaUrl, String betaMediaUrl,
                             String displayName, boolean enableFacebookLogin) {
        _portalId = portalId;
        _url = url;
        _mediaUrl = mediaUrl;
        _betaUrl = betaUrl;
        _betaMediaUrl = betaMediaUrl;
        _displayName = displayName;
        _facebookLogin = enableFacebookLogin;
        _enabled = true;
    }

    public static boolean isEnabled() { return _enabled; }

    public static long getPortalId() { return _portalId; }

    /** The server's base url ending in '/', or null when MTS mode is not set up. */
    public static String getUrlFormatted() { return _enabled ? Utils.formatUrl(App360.pick(_url, _betaUrl)) : null; }

    public static String getMediaUrlFormatted() { return _enabled ? Utils.formatUrl(App360.pick(_mediaUrl, _betaMediaUrl)) : null; }

    public static String getDisplayName() { return _displayName; }

    public static boolean isFacebookLoginEnabled() { return _facebookLogin; }

    public static void excludePhotos() { _photosExcluded = true; }

    public static boolean arePhotosExcluded() { return _photosExcluded; }

    public static void excludeVideos() { _videosExcluded = true; }

    public static boolean areVideosExcluded() { return _videosExcluded; }

    public static void setCoverageOnly() { _coverageOnly = true; }

    public static boolean isCoverageOnly() { return _coverageOnly; }
}
