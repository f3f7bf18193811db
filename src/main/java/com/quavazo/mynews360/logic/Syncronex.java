package com.quavazo.mynews360.logic;

/**
 * Stand-in for the Syncronex metering service: it records the service address given at start-up
 * and meters nothing by itself. Content access and the count of views left are only what a caller
 * sets (a test, or a future client of the service); until then access is refused and no views
 * remain.
 */
public class Syncronex {
    /**
     * These are volatile, so a value set on one thread is seen by other threads without locking.
     */
    private static volatile String _baseUrl = null;
    private static volatile boolean _canAccessContent = false;
    private static volatile int _viewsRemaining = 0;

    public static void initialize(String baseUrl) {
        _baseUrl = baseUrl;
    }

    public static String getBaseUrl() {
        return _baseUrl;
    }

    /**
     * True once initialize has been called: the portal meters through Syncronex.
     */
    public static boolean usingSycronex() {
        // Only a null address means Syncronex is not in use, so initialize(null) turns it back
        // off.
        return _baseUrl != null;
    }

    public static boolean canAccessContent() {
        return _canAccessContent;
    }

    public static void setCanAccessContent(boolean canAccessContent) {
        _canAccessContent = canAccessContent;
    }

    public static int getViewsRemaining() {
        return _viewsRemaining;
    }

    public static void setViewsRemaining(int viewsRemaining) {
        // The count is stored as given; nothing here clamps a negative value.
        _viewsRemaining = viewsRemaining;
    }
}
