// Stand-in for the Piano ID SDK (io.piano.android.id): the token of a user signed in through Piano.
package io.piano.android.id;

public final class PianoIdToken {
    public final String userId;
    public final String accessToken;

    public PianoIdToken(String userId, String accessToken) {
        this.userId = userId;
        this.accessToken = accessToken;
    }
}
