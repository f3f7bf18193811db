/*
 * Builds a grid of square sport tiles, two per horizontal row, with one BlockFragment for each
 * entry of Sport.getSportsList(). createRow appends each new row to llBlocks, and all tiles are
 * added in a single fragment transaction that is committed at the end of onCreate. Each tile
 * carries a bundle holding the parent item id, the sport id and the gender. A tap comes back
 * through onBlockClicked, which opens Stats3Activity when whereFrom is 1 and StandingsActivity
 * otherwise.
 */
package com.quavazo.mynews360

import android.graphics.Bitmap
import android.os.Bundle
import android.widget.LinearLayout

import androidx.core.view.ViewCompat

import com.quavazo.mynews360.logic.ActivityLauncher
import com.quavazo.mynews360.logic.Device
import com.quavazo.mynews360.logic.GTracker
import com.quavazo.mynews360.logic.Image
import com.quavazo.mynews360.logic.Tracking
import com.quavazo.mynews360.logic.Utils
import com.quavazo.mynews360.mtsapi.Sport

class SportsSelectViewActivity : MyNewsActivity(), HomeScreenFragment.OnBlockClickedListener {
    /**
     * Number of tiles already placed in the current row; it is reset to 0 whenever a new row
     * starts, so no row holds more than two tiles.
     */
    private var fragmentCount = 0
    private val TAG = ":SPORTSSELECTVIEW:"
    private var imageSize: Int = 0
    /**
     * Top margin of each row, in pixels; the default of 4 is replaced from the dimension resource
     * before the first row is created.
     */
    private var spacing = 4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sports_select_view)
        // A missing extra gives 1, which sends taps to Stats3Activity.
        val whereFrom = intent.getIntExtra("com.quavazo.mynews360.ParentItemId", 1)
        spacing = resources.getDimension(R.dimen.home_screen_block_spacing).toInt()
        findViewById<LinearLayout>(R.id.llBlocks).removeAllViews()
        val screenSize = Device.getScreenSize()
        // Tile side is half the screen width minus the spacing and Device.getDIPInt(2); e.g. a
        // width of 1080, spacing 8 and a return of 6 give 540 - 14 = 526.
        imageSize = (screenSize.width * 0.5f).toInt() - (spacing + Device.getDIPInt(2))
        // The first row exists before the loop so the first tile has a container.
        var current_ll = createRow()
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        for (sport in Sport.getSportsList()) {
            // The third tile opens a new row, so five sports give rows of 2, 2 and 1.
            if (fragmentCount == 2) {
                current_ll = createRow()
                fragmentCount = 0
            }
            var current_image: Bitmap? = null
            try {
                // The drawable name is built from internalName, lowercased with spaces turned into
                // underscores; a result of -1 falls back to sport_generic.
                val drawableId = Utils.getDrawableId("sport_" + sport.internalName.toLowerCase().replace(" ", "_"))
                current_image = if (drawableId == -1) {
                    Image.getScaledBitmap(resources, Utils.getDrawableId("sport_generic"), imageSize, imageSize)
                } else {
                    Image.getScaledBitmap(resources, drawableId, imageSize, imageSize)
                }
            } catch (e: OutOfMemoryError) {
                Utils.log_e(TAG, "OOM: " + e.message, false)
            } catch (e: Exception) {
                Utils.log_e(TAG, "Ex: " + e.message, e, false)
            }

            // The bundle is handed back unchanged to onBlockClicked when this tile is tapped.
            val data = Bundle()
            data.putInt("whereFrom", whereFrom)
            data.putLong("SPORTID", sport.sportId)
            data.putInt("SPORTGENDER", sport.genderInt)

            val blockFragment = BlockFragment.newInstance(sport.name, current_image, imageSize, imageSize, 0, data)
            // Fragments are placed by container id, so the row must already be attached to
            // llBlocks, which createRow guarantees.
            fragmentTransaction.add(current_ll.id, blockFragment)
            fragmentCount++
        }
        // Committing after the state is saved throws IllegalStateException, so in that case no
        // tiles are shown.
        if(!fragmentManager.isStateSaved) {
            fragmentTransaction.commit()
        }
    }

    /**
     * Makes a full-width horizontal row with a freshly generated id and a top margin of spacing,
     * then attaches it to llBlocks; spacing must be set before the first call.
     */
    fun createRow(): LinearLayout {
        val current_ll = LinearLayout(this)
        current_ll.id = ViewCompat.generateViewId()
        current_ll.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        current_ll.orientation = LinearLayout.HORIZONTAL
        val layoutParams = current_ll.layoutParams as LinearLayout.LayoutParams
        layoutParams.setMargins(0, spacing, 0, 0)
        findViewById<LinearLayout>(R.id.llBlocks).addView(current_ll)
        return current_ll
    }

    override fun getTrackingName(): GTracker {
        return GTracker.for360(Tracking.Name360.SPORTS_SELECT)
    }

    /**
     * whereFrom is the ParentItemId extra this activity received, copied into every tile's bundle.
     */
    override fun onBlockClicked(data: Bundle) {
        if (data.getInt("whereFrom") == 1) ActivityLauncher.launchMenuActivity(this, Stats3Activity::class.java, data)
        else ActivityLauncher.launchMenuActivity(this, StandingsActivity::class.java, data)
    }
}
