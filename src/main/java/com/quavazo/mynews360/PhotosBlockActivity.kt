package com.quavazo.mynews360

import com.quavazo.mynews360.logic.GTracker
import com.quavazo.mynews360.logic.Tracking

/**
 * The portal's photo albums (opened from the PHOTOS home block); an empty screen for now.
 */
class PhotosBlockActivity : MyNewsActivity() {

    override fun getTrackingName(): GTracker? {
        return GTracker.for360(Tracking.Name360.PHOTOS)
    }
}
