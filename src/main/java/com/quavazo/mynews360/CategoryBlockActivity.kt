package com.quavazo.mynews360

import com.quavazo.mynews360.logic.GTracker
import com.quavazo.mynews360.logic.Tracking

/**
 * The stories of a CATEGORY or SUBCATEGORY nav item (ParentItemId extra); an empty screen for now.
 */
class CategoryBlockActivity : MyNewsActivity() {

    override fun getTrackingName(): GTracker? {
        // The launcher passes a tracker naming the category.
        return GTracker.from(intent) ?: GTracker.for360(Tracking.Name360.CATEGORY)
    }
}
