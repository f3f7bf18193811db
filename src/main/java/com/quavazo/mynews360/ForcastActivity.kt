package com.quavazo.mynews360

import com.quavazo.mynews360.logic.GTracker

/**
 * The weather forecast (opened from the weather block once weather is loaded); an empty screen for now.
 */
class ForcastActivity : MyNewsActivity() {

    override fun getTrackingName(): GTracker? {
        // No analytics screen name exists for it yet, so it is not tracked.
        return GTracker.doNotUseThis("Forecast")
    }
}
