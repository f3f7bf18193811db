package com.quavazo.mynews360.logic;

/**
 * A request to the MTS (sports) server (AppMts).
 */
public class ApiMts extends Api {

    public ApiMts(String path, boolean authenticated) {
        this(path, 0, authenticated);
    }

    public ApiMts(String path, int version, boolean authenticated) {
        this(path, version, authenticated, null);
    }

    public ApiMts(String path, int version, boolean authenticated, DownloadOptions opts) {
        super(path, version, authenticated, opts);
    }

    @Override
    protected String getBaseUrl() {
        return AppMts.getUrlFormatted();
    }

    @Override
    protected long getPortalId() {
        return AppMts.getPortalId();
    }
}
