/*
 * Subclasses supply the base url and the portal id; a request is built, given params with
 * addParam, then fetched through one of the download methods. Every download method goes through
 * downloadBytes to Download.stream, then parses the bytes as Jackson, a JSONArray or a JSONObject,
 * with any parse error logged and turned into null. equals and hashCode compare the request itself
 * rather than the instance, so two identical requests match.
 */
package com.quavazo.mynews360.logic;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A REST request: base url + path, then the query "portal_id=..", the added params, "version=.." (when
 * the version is above 0) and, for an authenticated request of a signed-in user, "token=..".
 * Every network response is stored in the disc cache (keyed by the url without the token), so the same
 * request with DownloadOptions.discOnly() can read it again.
 */
public abstract class Api {

    private static final String TAG = ":Api:";
    private static final JsonFactory JSON_FACTORY = new JsonFactory();

    private final String _path;
    private final int _version;
    private final boolean _authenticated;
    /**
     * Insertion order keeps the query, and so the cache key, the same for the same calls; adding a
     * name again replaces its value but keeps its first position.
     */
    private final Map<String, String> _params = new LinkedHashMap<>();
    /**
     * Public and not final, so it can be changed after construction; each download reads it.
     */
    public DownloadOptions dlOptions;

    protected Api(String path, int version, boolean authenticated, DownloadOptions opts) {
        _path = path;
        _version = version;
        _authenticated = authenticated;
        dlOptions = opts;
    }

    protected abstract String getBaseUrl();

    protected abstract long getPortalId();

    public void addParam(String name, long value) {
        _params.put(name, String.valueOf(value));
    }

    public void addParam(String name, int value) {
        _params.put(name, String.valueOf(value));
    }

    public void addParam(String name, String value) {
        _params.put(name, value);
    }

    public String getUrl() {
        return buildUrl(true);
    }

    /**
     * With withToken false this builds the cache key. For example, with portal 7, a param a=b,
     * version 1 and a path without "?", the result is base + path + "?portal_id=7&a=b&version=1".
     */
    private String buildUrl(boolean withToken) {
        StringBuilder q = new StringBuilder("portal_id=").append(getPortalId());
        for (Map.Entry<String, String> p : _params.entrySet()) {
            q.append('&').append(encode(p.getKey())).append('=').append(encode(p.getValue()));
        }
        if (_version > 0) q.append("&version=").append(_version);
        // The token is added only when the request is authenticated and a user is signed in.
        if (withToken && _authenticated && User.isSignedIn()) q.append("&token=").append(encode(User.getToken()));

        String url = getBaseUrl() + _path;
        // A path that already has a query is joined with "&", unless it already ends in "?" or
        // "&".
        if (!url.contains("?")) return url + "?" + q;
        return url + (url.endsWith("?") || url.endsWith("&") ? "" : "&") + q;
    }

    /**
     * A null name or value is sent as empty. UTF-8 is a charset every Java runtime must support,
     * so the catch only satisfies the checked exception.
     */
    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The response body, or null on failure. */
    public byte[] downloadBytes() {
        // The first url, which may carry the token, is fetched; the second, built without it, keys
        // the disc cache.
        return Download.stream(buildUrl(true), buildUrl(false), dlOptions, true);
    }

    /** The response parsed by jackson, or null on error. */
    public <T> T downloadAsJackson(iJackson<T> jackson) {
        byte[] data = downloadBytes();
        if (data == null) return null;
        // try-with-resources closes the parser even when parsing throws.
        try (JsonParser parser = JSON_FACTORY.createParser(data)) {
            return jackson.parseFromJackson(parser);
        } catch (Exception e) {
            Utils.log_e(TAG, "Unable to parse " + _path + ": " + e.getMessage(), false);
            return null;
        }
    }

    public JSONArray downloadAsJsonArray() {
        byte[] data = downloadBytes();
        if (data == null) return null;
        try {
            return new JSONArray(new String(data, StandardCharsets.UTF_8));
        } catch (Exception e) {
            Utils.log_e(TAG, "Unable to parse " + _path + ": " + e.getMessage(), false);
            return null;
        }
    }

    public JSONObject downloadAsJsonObject() {
        byte[] data = downloadBytes();
        if (data == null) return null;
        try {
            return new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (Exception e) {
            Utils.log_e(TAG, "Unable to parse " + _path + ": " + e.getMessage(), false);
            return null;
        }
    }

    /** Same kind of request (class), path, version, authentication and params. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes keeps two different subclasses with the same path and params
        // unequal.
        if (o == null || o.getClass() != getClass()) return false;
        Api other = (Api) o;
        return _path.equals(other._path) && _version == other._version
                && _authenticated == other._authenticated && _params.equals(other._params);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal requests share a hash.
        return Objects.hash(getClass(), _path, _version, _authenticated, _params);
    }
}
