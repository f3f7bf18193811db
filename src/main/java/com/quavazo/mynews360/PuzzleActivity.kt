package com.quavazo.mynews360

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.quavazo.mynews360.logic.ActivityLauncher
import com.quavazo.mynews360.logic.Api360
import com.quavazo.mynews360.logic.GTracker
import com.quavazo.mynews360.logic.SmartImageViewDl

import org.json.JSONObject

/**
 * The portal's puzzles (opened from the Puzzles home block); a tap opens the puzzle's page. The API
 * lists them as [{"title", "url"}].
 */
class PuzzleActivity : ItemListActivity<JSONObject>() {

    override fun loadItems(): List<JSONObject>? {
        // No response gives null, so the empty note shows.
        val json = Api360(PUZZLES_PATH, false).downloadAsJsonArray() ?: return null
        // Entries that are not JSON objects are skipped.
        return (0 until json.length()).mapNotNull { json.optJSONObject(it) }
    }

    override fun bind(item: JSONObject, image: SmartImageViewDl, title: TextView, text: TextView) {
        image.visibility = View.GONE
        // opt reads do not throw, so a missing title leaves the row without a title.
        title.text = item.optString("title")
    }

    override fun onItemClicked(item: JSONObject) {
        val extras = Bundle()
        // A missing url does not throw here either; it is passed on to the web view as it reads.
        extras.putString("com.quavazo.mynews360.WebViewUrl", item.optString("url"))
        ActivityLauncher.launchWithBackstack(this, WebViewActivity::class.java, extras)
    }

    override fun getTrackingName(): GTracker? {
        // No analytics screen name exists for it yet, so it is not tracked.
        return GTracker.doNotUseThis("Puzzles")
    }

    companion object {
        private const val PUZZLES_PATH = "portal/puzzles/list/"
    }
}
