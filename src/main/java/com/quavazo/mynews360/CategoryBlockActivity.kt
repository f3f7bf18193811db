package com.quavazo.mynews360

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.quavazo.mynews360.api.MyNews360Story
import com.quavazo.mynews360.api.Story
import com.quavazo.mynews360.logic.ActivityLauncher
import com.quavazo.mynews360.logic.Device
import com.quavazo.mynews360.logic.Dimensions
import com.quavazo.mynews360.logic.GTracker
import com.quavazo.mynews360.logic.Tracking
import com.quavazo.mynews360.logic.categoryBlocks.StoryBlock
import com.quavazo.mynews360.logic.categoryBlocks.blocks.StoriesAlterTwoOneAd
import com.quavazo.mynews360.logic.categoryBlocks.blocks.StoriesAlterTwoOneAd7
import com.quavazo.mynews360.logic.categoryBlocks.blocks.StoriesNoImages3x2
import com.quavazo.mynews360.logic.categoryBlocks.blocks.StoriesPhone
import com.quavazo.mynews360.logic.categoryBlocks.blocks.StoriesPhoneAd
import com.quavazo.mynews360.logic.categoryBlocks.blocks.StoriesPhonePortraitMode
import com.quavazo.mynews360.logic.categoryBlocks.blocks.StoriesPhoneSquarePhotoSlim
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * The stories of a CATEGORY or SUBCATEGORY nav item (ParentItemId extra), laid out by the category
 * blocks; a tapped story opens in the reader, which pages through the category's stories.
 */
class CategoryBlockActivity : MyNewsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_block)

        // Without the extra the id is -1. When no nav item has the id, or the nav items are not
        // loaded, the screen keeps its empty layout and no download starts.
        val navId = intent.getLongExtra("com.quavazo.mynews360.ParentItemId", -1)
        val navItem = MyNewsApp.NavItems?.firstOrNull { it.id == navId } ?: return
        findViewById<TextView>(R.id.categoryTitle).text = navItem.title

        doAsync {
            val stories = MyNews360Story.downloadTop25(navItem.id, navItem.linkItemId)
            uiThread {
                // The download can outlast the screen, so a finishing or destroyed activity is not
                // filled.
                if (!isFinishing && !isDestroyed) {
                    // A failed download (null) shows no blocks.
                    showBlocks(stories.orEmpty())
                }
            }
        }
    }

    /**
     * Goes round the device's pattern of blocks, each taking the stories it shows off the front of
     * what is left; a block that cannot be made from what is left gives way to the next.
     */
    private fun showBlocks(stories: List<Story>) {
        val container = findViewById<LinearLayout>(R.id.categoryBlocks)
        // The blocks shrink this copy as they take stories. The stories list stays whole for the
        // reader.
        val left = ArrayList<Story>(stories)
        val pattern = if (Device.isTablet()) tabletPattern() else phonePattern()
        var next = 0
        while (left.isNotEmpty()) {
            // next keeps counting past skipped blocks, so the pattern wraps. With three tablet
            // blocks, the fourth turn uses the first block again.
            val block = pattern[next++ % pattern.size].createNew(this, left, false) ?: continue
            // Every block opens its story in the full list, so the reader pages through all of the
            // category's stories, not only those of the block.
            block.setOnClickListener { data -> openStory(stories, data.Story) }
            container.addView(block.view)
        }
    }

    private fun openStory(stories: List<Story>, story: Story) {
        // The reader gets its own copy of the list.
        MyNewsApp.setCurrentStoryReaderList(ArrayList<Story>(stories))
        val b = Bundle()
        b.putString("com.quavazo.mynews360.StoryId", story.getId())
        GTracker.for360(Tracking.Name360.STORY).addTo(b)
        ActivityLauncher.launchWithBackstack(this, StoryActivity::class.java, b)
    }

    // Prototypes: createNew makes the real blocks. The last tablet block takes whatever is left.
    private fun tabletPattern(): List<StoryBlock> = listOf(
            object : StoriesAlterTwoOneAd(NO_DIMS) {},
            object : StoriesAlterTwoOneAd7(NO_DIMS) {},
            object : StoriesNoImages3x2(NO_DIMS) {})

    private fun phonePattern(): List<StoryBlock> = listOf(
            object : StoriesPhone(NO_DIMS) {},
            object : StoriesPhonePortraitMode(NO_DIMS) {},
            object : StoriesPhoneSquarePhotoSlim(NO_DIMS) {},
            object : StoriesPhoneAd(NO_DIMS) {})

    override fun getTrackingName(): GTracker? {
        // The launcher passes a tracker naming the category.
        return GTracker.from(intent) ?: GTracker.for360(Tracking.Name360.CATEGORY)
    }

    companion object {
        private val NO_DIMS = Dimensions(0, 0)
    }
}
