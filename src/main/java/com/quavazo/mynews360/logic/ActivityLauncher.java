package com.quavazo.mynews360.logic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts activities with a Bundle as the intent's extras.
 */
public class ActivityLauncher {

    /** A menu destination: an existing instance of it in the task is brought back, clearing those above it. */
    public static void launchMenuActivity(Activity from, Class<?> target, Bundle extras) {
        Intent intent = new Intent(from, target);
        // With null extras the intent carries none.
        if (extras != null) intent.putExtras(extras);
        // CLEAR_TOP without SINGLE_TOP: a standard-mode target found in the task is finished and
        // recreated with this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        from.startActivity(intent);
    }

    /** Pushes target on top of the current activity, so Back returns here. */
    public static void launchWithBackstack(Activity from, Class<?> target, Bundle extras) {
        Intent intent = new Intent(from, target);
        if (extras != null) intent.putExtras(extras);
        from.startActivity(intent);
    }

    public static void launchWithBackstack(Activity from, Class<?> target) {
        launchWithBackstack(from, target, null);
    }
}
