package com.quavazo.mynews360

import com.quavazo.mynews360.logic.GTracker
import com.quavazo.mynews360.logic.Tracking

/**
 * The portal's videos (opened from the VIDEOS home block); an empty screen for now.
 */
class VideoActivity : MyNewsActivity() {

    override fun getTrackingName(): GTracker? {
        return GTracker.for360(Tracking.Name360.VIDEO)
    }
}
