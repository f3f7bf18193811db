package com.quavazo.mynews360.logic;

import android.content.Context;

import com.quavazo.mynews360.MyNewsApp;

import io.piano.android.id.PianoId;
import io.piano.android.id.PianoIdToken;

/**
 * Sign-in through Piano ID, for portals configured with a Piano application id and secret.
 */
public class PianoSignInUtils {
    private static final String TAG = ":PianoSignInUtils:";

    /**
     * Starts the Piano client with the configured application id and secret and, when Piano holds
     * a signed-in user's token, signs that user in (User.signIn). Returns whether a user was signed
     * in; false when Piano is not configured or has no token.
     */
    public static boolean pullTokens() {
        // Runs from the application's onCreate, before Utils has a context.
        Context context = MyNewsApp.getReference() != null ? MyNewsApp.getReference() : Utils.getContext();
        // Without a context the config cannot be read, so no sign-in is tried.
        if (context == null) {
            return false;
        }

        AppConfig config = AppConfig.Companion.getInstance(context);
        String applicationId = config.getPianoApplicationId();
        String secret = config.getPianoSecret();
        // Piano counts as configured only when both the id and the secret are set.
        if (Utils.isNullEmptyOrWhiteSpace(applicationId) || Utils.isNullEmptyOrWhiteSpace(secret)) {
            return false;
        }

        // Init runs on every call, so the id and secret from the current config are always the
        // ones in use.
        PianoId.init(applicationId, secret);
        PianoIdToken token = PianoId.getToken();
        // Only the access token is checked; token.userId is passed on as it stands.
        if (token == null || Utils.isNullEmptyOrWhiteSpace(token.accessToken)) {
            Utils.log_i(TAG, "No Piano token", false);
            return false;
        }

        User.signIn(token.userId, token.accessToken);
        return true;
    }
}
