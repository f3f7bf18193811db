/*
 * Shows the stories of the app-wide reader list in a swipeable ViewPager, opening at the story
 * whose id arrives in the intent or in the saved state. When the tablet interstitial setting
 * exists, the shared list is rebuilt with null entries as ad slots after every N stories and
 * stored back in MyNewsApp. The adapter and the page listener both index that same list by
 * position, so the rebuild must happen before the start position is searched. Selecting a page
 * marks a MyNews360Story as read, and metered ones as tracked, at most once per story. If the id
 * is not found, an error text replaces the pager.
 */
package com.quavazo.mynews360

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.quavazo.mynews360.api.MyNews360Story
import com.quavazo.mynews360.api.Story
import com.quavazo.mynews360.logic.AdSettings
import com.quavazo.mynews360.logic.GTracker

class StoryActivity : MyNewsActivity() {
    private val TAG = ":StoryReader:"
    private lateinit var viewPager: ViewPager
    private var storyId: String = ""
    /**
     * Stays -1 when no non-null entry has the wanted id.
     */
    private var currentPos = -1
    private var tracker: GTracker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_story)

        if (savedInstanceState != null) {
            storyId = savedInstanceState.getString("com.quavazo.mynews360.StoryId", "")
        } else {
            storyId = intent.getStringExtra("com.quavazo.mynews360.StoryId")
        }

        // The tracker may be null; this is only logged, and getTrackingName returns it as it is.
        tracker = GTracker.from(intent)

        if (tracker == null) {
            Log.e(TAG, "Tracker null for StoryId: " + storyId)
        }

        @Suppress("SENSELESS_COMPARISON") //Hello.. this could really be null...
        if (AdSettings.getTabletStoriesInterstitial(null) != null) {
            val newList: MutableList<Story?> = ArrayList()
            // Counts stories since the last ad slot; with 3 stories per ad, A..G become A B C null
            // D E F null G.
            var storiesSinceAd = 0
            for (x in MyNewsApp.getCurrentStoryReaderList().indices) {
                // The ad slots of an earlier opening (e.g. before a rotation) are placed again, so
                // reopening does not stack adjacent ad pages.
                if (MyNewsApp.getCurrentStoryReaderList()[x] == null) continue
                newList.add(MyNewsApp.getCurrentStoryReaderList()[x])
                storiesSinceAd++
                if (storiesSinceAd >= AdSettings.getStoriesPerAdInReader()) {
                    newList.add(null)
                    storiesSinceAd = 0
                }
            }
            // Later positions used by the adapter, by onPageSelected and by the fragments refer to
            // this rebuilt list.
            MyNewsApp.setCurrentStoryReaderList(newList)
        }

        // This runs after the rebuild because inserted ad slots shift the indices.
        for (x in MyNewsApp.getCurrentStoryReaderList().indices) {
            // Stories are matched by their string id, and null ad slots are skipped.
            if (MyNewsApp.getCurrentStoryReaderList()[x] != null && storyId.compareTo(MyNewsApp.getCurrentStoryReaderList()[x]!!.getId()) == 0) {
                currentPos = x
                break
            }
        }

        if (currentPos == -1) {
            (findViewById(R.id.storyError) as TextView).visibility = View.VISIBLE
            (findViewById(R.id.pager) as ViewPager).visibility = View.GONE
            return
        }

        viewPager = findViewById(R.id.pager) as ViewPager
        val fm = supportFragmentManager
        val readerAdapter = MyPagerAdapter(fm)
        viewPager.adapter = readerAdapter

        // Null ad slots and other Story types fail the type check, and the isStoryRead and
        // isStoryTracked checks keep repeat visits from recording the same story twice.
        val sopl = object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                val story = MyNewsApp.getCurrentStoryReaderList()[position]

                if (story is MyNews360Story) {
                    if (story.userAccess && !MyNewsApp.isStoryRead(story.getIdNum())) {
                        MyNewsApp.addReadStory(story.getIdNum())
                        if (story.trackMeteredRead && !MyNewsApp.isStoryTracked(story.getIdNum()))
                            MyNewsApp.trackStoryRead(story.getIdNum())
                    }
                }
            }
        }

        viewPager.addOnPageChangeListener(sopl)

        // Runs the handler directly for the opening page, so it does not depend on the listener
        // firing for the initial item.
        viewPager.post{ sopl.onPageSelected(currentPos) }

        viewPager.offscreenPageLimit = 0
        // false jumps straight to the story with no scroll animation.
        viewPager.setCurrentItem(currentPos, false)
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // Same key that onCreate reads, so a recreated reader reopens the same story.
        savedInstanceState.putString("com.quavazo.mynews360.StoryId", storyId)
    }

    /**
     * Count and items read the shared list on every call, and a fragment gets only its position;
     * with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed.
     */
    inner class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            return MyNewsApp.getCurrentStoryReaderList().size
        }

        override fun getItem(position: Int): Fragment {
            return StoryReaderFragment.newInstance(position)
        }
    }

    override fun getTrackingName(): GTracker? {
        return tracker
    }
}
