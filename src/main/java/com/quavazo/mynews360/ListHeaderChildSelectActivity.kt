package com.quavazo.mynews360

import com.quavazo.mynews360.logic.GTracker
import com.quavazo.mynews360.logic.Tracking

/**
 * The children of a LIST_HEADER nav item (ParentItemId extra); an empty screen for now.
 */
class ListHeaderChildSelectActivity : MyNewsActivity() {

    override fun getTrackingName(): GTracker? {
        return GTracker.for360(Tracking.Name360.CATEGORY)
    }
}
