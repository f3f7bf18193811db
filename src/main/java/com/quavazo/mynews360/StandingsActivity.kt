package com.quavazo.mynews360

import com.quavazo.mynews360.logic.GTracker
import com.quavazo.mynews360.logic.Tracking

/**
 * Standings of the sport picked in SportsSelectViewActivity (SPORTID, SPORTGENDER extras); an empty screen for now.
 */
class StandingsActivity : MyNewsActivity() {

    override fun getTrackingName(): GTracker? {
        return GTracker.for360(Tracking.Name360.STANDINGS)
    }
}
