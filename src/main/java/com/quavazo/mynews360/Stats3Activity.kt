package com.quavazo.mynews360

import com.quavazo.mynews360.logic.GTracker
import com.quavazo.mynews360.logic.Tracking

/**
 * Stats of the sport picked in SportsSelectViewActivity (SPORTID, SPORTGENDER extras); an empty screen for now.
 */
class Stats3Activity : MyNewsActivity() {

    override fun getTrackingName(): GTracker? {
        return GTracker.for360(Tracking.Name360.STATS)
    }
}
