package com.quavazo.mynews360

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.quavazo.mynews360.api.Beacon
import com.quavazo.mynews360.api.NavItem
import com.quavazo.mynews360.api.Publisher
import com.quavazo.mynews360.logic.AppMts
import com.quavazo.mynews360.logic.DownloadOptions
import com.quavazo.mynews360.logic.GTracker
import com.quavazo.mynews360.logic.PortalSettings
import com.quavazo.mynews360.mtsapi.Sport

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * The launcher screen: loads the portal settings, the publisher and the nav items (and what the
 * home screen preloads), then opens the home screen. When something cannot be loaded it stays
 * and says so.
 */
class SplashActivity : MyNewsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        doAsync {
            // The stories read, and this month's metered reads, as saved on disc.
            MyNewsApp.getListOfReadStories()
            MyNewsApp.getListOfTrackedReadStories()
            // The publishers are loaded even when the settings fail, so both downloads are always
            // attempted.
            val settingsLoaded = PortalSettings.download()
            val publishersLoaded = initializePublishers(null)
            val loaded = settingsLoaded && publishersLoaded
            if (loaded) {
                // Nav icons and trending stories; neither is required to show the home screen.
                HomeActivity.initialize()
                // Cached for the next start, whose beacon scanning reads the list from the disc (Beacons).
                Beacon.download(null)
                // Kept in memory for the sports screen, which reads it on the UI thread.
                if (AppMts.isEnabled()) Sport.getSportsList()
            }
            uiThread {
                // A splash closed (or recreated) meanwhile does not open the home screen.
                if (isFinishing || isDestroyed) {
                    return@uiThread
                }
                if (loaded) {
                    // Set only when everything loaded, just before the home screen starts.
                    MyNewsApp.SplashRan = true
                    startActivity(Intent(this@SplashActivity, HomeActivity::class.java))
                    // finish keeps the splash out of the back stack, so back from the home screen
                    // does not return to it.
                    finish()
                } else {
                    findViewById<View>(R.id.splashProgress).visibility = View.GONE
                    val message = findViewById<TextView>(R.id.splashMessage)
                    message.text = "Unable to load the news. Please check your connection and try again."
                    message.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun getTrackingName(): GTracker? {
        // The splash is not a tracked screen.
        return GTracker.doNotUseThis("Splash")
    }

    companion object {
        /**
         * Loads the publisher and the nav items as opts says (discOnly re-reads what an earlier
         * download cached) and makes them the app's. Whatever cannot be loaded keeps its current
         * value. Returns true when both were loaded. Blocking.
         */
        @JvmStatic
        fun initializePublishers(opts: DownloadOptions?): Boolean {
            val publisher = Publisher.download(opts)
            // A failed download keeps the current publisher, so a reload that misses does not
            // clear it.
            if (publisher != null) {
                MyNewsApp.setPublisher(publisher)
            }
            // The nav items are tried even when the publisher failed, and they too keep their
            // current value on failure.
            val navItems = NavItem.download(opts)
            if (navItems != null) {
                MyNewsApp.NavItems = navItems
            }
            return publisher != null && navItems != null
        }
    }
}
