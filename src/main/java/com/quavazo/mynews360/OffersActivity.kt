package com.quavazo.mynews360

import com.quavazo.mynews360.logic.GTracker

/**
 * Subscription offers (opened from the PROMOTION home block); an empty screen for now.
 */
class OffersActivity : MyNewsActivity() {

    override fun getTrackingName(): GTracker? {
        // No analytics screen name exists for it yet, so it is not tracked.
        return GTracker.doNotUseThis("Offers")
    }
}
