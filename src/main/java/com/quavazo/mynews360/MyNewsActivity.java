package com.quavazo.mynews360;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.quavazo.mynews360.logic.ActiveCalendar;
import com.quavazo.mynews360.logic.GTracker;
import com.quavazo.mynews360.logic.Tracking;

/**
 * Base of every screen: remembers the last loaded activity, tracks the screen each time it is
 * resumed and shows the e-edition calendar.
 */
public abstract class MyNewsActivity extends FragmentActivity {

    private static final String CALENDAR_TAG = "com.quavazo.mynews360.Calendar";

    /**
     * The activity most recently created or resumed; helpers that need an Activity (input method,
     * dialogs) take it from here.
     */
    private static Activity _lastLoaded = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set in both onCreate and onResume, so returning to an earlier screen makes it
        // the last loaded again.
        _lastLoaded = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        _lastLoaded = this;

        // A screen without a tracker (e.g. a story opened without one) is simply not tracked.
        GTracker tracker = getTrackingName();
        if (tracker != null) {
            Tracking.trackScreenView(tracker);
        }
    }

    /**
     * The tracker this screen is reported under; may be null.
     */
    public abstract GTracker getTrackingName();

    /**
     * What ending the activity (back) does; screens that must not close on back override it.
     */
    public void onEndActivityOverride() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through onEndActivityOverride, so screens change back by overriding that
        // method, not onBackPressed.
        onEndActivityOverride();
    }

    public void showCalendar(ActiveCalendar calendar) {
        // The tag names the calendar dialog in the fragment manager.
        calendar.show(getSupportFragmentManager(), CALENDAR_TAG);
    }

    public static Activity getLastLoaded() {
        return _lastLoaded;
    }
}
