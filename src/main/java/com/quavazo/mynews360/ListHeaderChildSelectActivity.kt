package com.quavazo.mynews360

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.core.view.ViewCompat

import com.quavazo.mynews360.api.NavItem
import com.quavazo.mynews360.logic.Device
import com.quavazo.mynews360.logic.Download
import com.quavazo.mynews360.logic.DownloadOptions
import com.quavazo.mynews360.logic.GTracker
import com.quavazo.mynews360.logic.Image
import com.quavazo.mynews360.logic.Tracking

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * The children of a LIST_HEADER nav item (ParentItemId extra) as blocks with their icons, two to a
 * row; a tap opens what the same block opens on the home screen.
 */
class ListHeaderChildSelectActivity : MyNewsActivity(), HomeScreenFragment.OnBlockClickedListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_list)
        // A missing extra reads as parent 0.
        val parentId = intent.getLongExtra("com.quavazo.mynews360.ParentItemId", 0)
        // A child of a type the app doesn't know is skipped, as on the home screen.
        val children = MyNewsApp.NavItems.orEmpty().filter { child ->
            child.parentId == parentId && NavItem.NavItemType.values().any { it.type == child.type }
        }
        val spacing = resources.getDimension(R.dimen.home_screen_block_spacing).toInt()
        // Blocks are sized as on the home screen: half the width less the spacing and 2 dip.
        val size = (Device.getScreenSize().width * 0.5f).toInt() - (spacing + Device.getDIPInt(2))
        doAsync {
            // HomeActivity.initialize saved the icons to the disc cache.
            val icons = children.map { child ->
                child.iconPath?.let { Image.getScaledBitmap(Download.stream(it, DownloadOptions.checkDisc().saveResponse()), size, size) }
            }
            uiThread { it.showBlocks(children, icons, size, spacing) }
        }
    }

    private fun showBlocks(children: List<NavItem>, icons: List<Bitmap?>, size: Int, spacing: Int) {
        // A commit after the state is saved would throw, so the blocks are not added then.
        if (isDestroyed || supportFragmentManager.isStateSaved) return
        val list = findViewById<LinearLayout>(R.id.llItems)
        val transaction = supportFragmentManager.beginTransaction()
        // The row is assigned before first use, because index 0 is even.
        lateinit var row: LinearLayout
        for ((i, child) in children.withIndex()) {
            // A new row starts every two children, so 5 children give rows of 2, 2 and 1.
            if (i % 2 == 0) {
                row = LinearLayout(this)
                // The row needs an id so that transaction.add can place a fragment in it.
                row.id = ViewCompat.generateViewId()
                row.orientation = LinearLayout.HORIZONTAL
                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                params.setMargins(0, spacing, 0, 0)
                list.addView(row, params)
            }
            // The data the home screen's block of this item carries.
            val data = Bundle()
            data.putSerializable("navItemType", NavItem.NavItemType.valueOf(child.type))
            data.putLong("navItemId", child.id)
            data.putString("navItemTitle", child.title)
            data.putString("navItemLink", child.link)
            val block = BlockFragment.newInstance(child.title, icons[i], size, size, 0, data)
            // The second block of a row gets the left spacing, applied in
            // HomeScreenFragment.onViewCreated.
            block.setSetLeftMargin(i % 2 == 1)
            transaction.add(row.id, block)
        }
        // There is one commit for all blocks. The rows are already in the layout, so the fragments
        // find their containers.
        transaction.commit()
        findViewById<View>(R.id.emptyText).visibility = if (children.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onBlockClicked(data: Bundle) {
        HomeActivity.openBlock(this, data)
    }

    override fun getTrackingName(): GTracker? {
        return GTracker.for360(Tracking.Name360.CATEGORY)
    }
}
