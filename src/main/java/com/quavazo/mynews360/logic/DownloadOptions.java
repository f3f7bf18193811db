package com.quavazo.mynews360.logic;

/**
 * How a download uses the disc cache. Without options (null) a download goes to the network only.
 */
public class DownloadOptions {

    final boolean readDisc;
    final boolean useNetwork;
    boolean save;
    private boolean _parse = true;

    private DownloadOptions(boolean readDisc, boolean useNetwork) {
        this.readDisc = readDisc;
        this.useNetwork = useNetwork;
    }

    /** Read the disc cache only, never the network. */
    public static DownloadOptions discOnly() {
        return new DownloadOptions(true, false);
    }

    /** Read the disc cache first, then the network. */
    public static DownloadOptions checkDisc() {
        return new DownloadOptions(true, true);
    }

    /** Persist the downloaded response in the disc cache. */
    public DownloadOptions saveResponse() {
        save = true;
        return this;
    }

    /** The response is only to be fetched (to warm the cache), not parsed. */
    public DownloadOptions dontParse() {
        _parse = false;
        return this;
    }

    /** True when the response is to be parsed, i.e. dontParse() was not called. */
    public boolean shouldParse() {
        return _parse;
    }
}
