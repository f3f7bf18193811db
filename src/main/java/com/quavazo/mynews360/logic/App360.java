package com.quavazo.mynews360.logic;

import com.quavazo.mynews360.MyNewsApp;

/**
 * Configuration of "MyNews 360" mode, set from res/raw/config by MyNewsCMSApp. The beta urls, when
 * configured, replace the others in debug mode.
 */
public class App360 {

    private static boolean _enabled;
    private static long _portalId;
    private static String _url, _mediaUrl, _betaUrl, _betaMediaUrl, _displayName;
    private static String _myNewsUrl, _betaMyNewsUrl, _publisherCode, _publisherId;

    public static void setup(long portalId, String url, String mediaUrl, String betaUrl, String betaMediaUrl,
                             String displayName, String myNewsUrl, String betaMyNewsUrl, String publisherCode,
                             String publisherId) {
        _portalId = portalId;
        _url = url;
        _mediaUrl = mediaUrl;
        _betaUrl = betaUrl;
        _betaMediaUrl = betaMediaUrl;
        _displayName = displayName;
        _myNewsUrl = myNewsUrl;
        _betaMyNewsUrl = betaMyNewsUrl;
        _publisherCode = publisherCode;
        _publisherId = publisherId;
        _enabled = true;
    }

    static String pick(String url, String betaUrl) {
        return MyNewsApp.DEBUG && !Utils.isNEW(betaUrl) ? betaUrl : url;
    }

    public static boolean isEnabled() { return _enabled; }

    public static long getPortalId() { return _portalId; }

    /** The server's base url ending in '/', or null when 360 mode is not set up. */
    public static String getUrlFormatted() { return _enabled ? Utils.formatUrl(pick(_url, _betaUrl)) : null; }

    public static String getMediaUrlFormatted() { return _enabled ? Utils.formatUrl(pick(_mediaUrl, _betaMediaUrl)) : null; }

    public static String getMyNewsUrlFormatted() { return _enabled ? Utils.formatUrl(pick(_myNewsUrl, _betaMyNewsUrl)) : null; }

    public static String getDisplayName() { return _displayName; }

    public static String getPublisherCode() { return _publisherCode; }

    public static String getPublisherId() { return _publisherId; }
}
