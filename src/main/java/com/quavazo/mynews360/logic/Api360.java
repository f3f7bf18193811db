package com.quavazo.mynews360.logic;

/**
 * A request to the MyNews 360 server (App360).
 */
public class Api360 extends Api {

    public Api360(String path, int version, boolean authenticated, DownloadOptions opts) {
        super(path, version, authenticated, opts);
    }

    public Api360(String path, boolean authenticated) {
        this(path, 0, authenticated, null);
    }

    @Override
    protected String getBaseUrl() {
        return App360.getUrlFormatted();
    }

    @Override
    protected long getPortalId() {
        return App360.getPortalId();
    }
}
