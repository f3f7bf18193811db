/*
 * Robolectric tests for the category screen. The first drives the app from launch to home, taps
 * the Local News block, and checks which block classes hold the stories and in what order. It then
 * taps a headline and checks the reader's story list and its starting page. The second calls
 * createNew on an anonymous subclass of StoriesNoImages3x2 and compares how many stories it
 * consumes with the flag true and with it false. The click helper passes a tap from a matching
 * label up to the nearest view that listens for clicks.
 */
package com.quavazo.mynews360

import android.view.*
import android.widget.*
import androidx.viewpager.widget.ViewPager
import com.quavazo.mynews360.api.*
import com.quavazo.mynews360.logic.Dimensions
import com.quavazo.mynews360.logic.categoryBlocks.blocks.*
import org.junit.Assert.*
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CategoryBlockActivityTest {
    private val local = listOf("Route 62 Crash Snarls Morning Commute", "New Bakery Opens on Main Street", "School Board Picks New Superintendent")

    /**
     * Searches depth first for a shown TextView whose text matches exactly. The tap goes to that
     * view or to its first ancestor with a click listener, so a label inside a clickable block
     * still triggers the block. Returns false when nothing matches or no ancestor listens.
     */
    private fun click(v: View, text: String): Boolean {
        if (v is TextView && v.isShown && v.text.toString() == text) {
            var p: View? = v
            // The walk ends at the first parent that is not a View, such as the view root; p is
            // then null and the result is false.
            while (p != null && !p.hasOnClickListeners()) p = p.parent as? View
            return p?.performClick() ?: false
        }
        // Children are tried in order, and any stops at the first successful click, so at most one
        // matching label is tapped.
        return v is ViewGroup && (0 until v.childCount).any { click(v.getChildAt(it), text) }
    }

    @After
    fun close() = closeActivities()

    @Test
    fun categoryFromHomeShowsItsStoriesInBlocksAndATapOpensTheReader() {
        startStandIn()
        launchApp()
        val home = nextActivity(HomeActivity::class.java)
        waitFor("the Local News block") { click(home.window.decorView, "Local News") }
        val blocks = nextActivity(CategoryBlockActivity::class.java).findViewById<LinearLayout>(R.id.categoryBlocks)!!
        waitFor("the blocks") { blocks.childCount == 3 }
        assertEquals(listOf(StoriesPhone::class.java, StoriesPhonePortraitMode::class.java, StoriesPhoneSquarePhotoSlim::class.java),
                (0 until 3).map { blocks.getChildAt(it).tag.javaClass })
        // The filter drops every text that is not a local headline, so other labels may appear
        // anywhere, but the three headlines must be shown in list order.
        assertEquals(local, visibleTexts(blocks).filter { it in local })

        assertTrue(click(blocks, local[1]))
        val reader = nextActivity(StoryActivity::class.java)
        // The reader gets the whole list of the tapped block, while the pager starts at index 1,
        // the second headline that was tapped.
        assertEquals(listOf(1003L, 1004, 1005), MyNewsApp.getCurrentStoryReaderList().map { it?.getIdNum() })
        assertEquals(1, reader.findViewById<ViewPager>(R.id.pager).currentItem)
    }

    @Test
    fun aRelaxedSmallBlockLeavesItsPrototypeFillingToSix() {
        val prototype = object : StoriesNoImages3x2(Dimensions(0, 0)) {}
        fun stories(n: Int) = ArrayList<Story>(List(n) { MyNews360Story() })
        val context = RuntimeEnvironment.getApplication()
        // Given 4 stories with the flag true, the block consumes 3 rather than all 4. Given 10
        // with the flag false, it stops at 6.
        assertEquals(3, prototype.createNew(context, stories(4), true).storiesConsumed())
        assertEquals(6, prototype.createNew(context, stories(10), false).storiesConsumed())
    }
}
