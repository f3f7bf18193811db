package com.quavazo.mynews360

import com.quavazo.mynews360.logic.GTracker

/**
 * Puzzles (opened from the Puzzles home block); an empty screen for now.
 */
class PuzzleActivity : MyNewsActivity() {

    override fun getTrackingName(): GTracker? {
        // No analytics screen name exists for it yet, so it is not tracked.
        return GTracker.doNotUseThis("Puzzles")
    }
}
