// Stand-in for the Piano ID SDK (io.piano.android.id): the client of the Piano sign-in service.
// It keeps the application id and secret it is started with and the token of the user signed in
// through Piano. It signs nobody in by itself: there is no token until a caller sets one, and none
// is handed out before init.
package io.piano.android.id;

public final class PianoId {
    private static String _applicationId = null;
    private static String _secret = null;
    private static PianoIdToken _token = null;

    private PianoId() {
    }

    public static synchronized void init(String applicationId, String secret) {
        _applicationId = applicationId;
        _secret = secret;
    }

    /**
     * The signed-in user's token, or null when the client is not started or nobody signed in.
     */
    public static synchronized PianoIdToken getToken() {
        if (_applicationId == null || _secret == null) {
            return null;
        }
        return _token;
    }

    public static synchronized void setToken(PianoIdToken token) {
        _token = token;
    }
}
