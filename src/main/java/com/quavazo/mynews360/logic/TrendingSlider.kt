package com.quavazo.mynews360.logic

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView

import com.quavazo.mynews360.MyNewsApp
import com.quavazo.mynews360.MyNewsCMSApp
import com.quavazo.mynews360.R
import com.quavazo.mynews360.StoryActivity
import com.quavazo.mynews360.api.MyNews360Story

/**
 * The trending stories at the top of the home screen, one at a time, moving on to the next every
 * few seconds while the screen is resumed (resume/pause). A tap opens the shown story in the
 * reader, which pages through the trending stories. The stories are those downloaded by
 * initialize.
 */
class TrendingSlider(private val activity: Activity) {
    /**
     * The handler runs on the main looper, so the timed show calls always touch the views on the
     * UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var stories: List<MyNews360Story> = emptyList()
    private var view: View? = null
    private var current = 0

    private val advance = object : Runnable {
        override fun run() {
            // With zero or one story there is nothing to move to, but the timer keeps rescheduling
            // itself.
            if (stories.size > 1) {
                // The index wraps to the first story: with 5 stories, index 4 moves to 0.
                show((current + 1) % stories.size)
            }
            handler.postDelayed(this, ADVANCE_MS)
        }
    }

    fun inflate(): View {
        // This takes the list from the last initialize; a later download replaces the shared list
        // but does not change this slider's list.
        stories = trending
        val v = activity.layoutInflater.inflate(R.layout.trending_slider, null, false)
        // Without a configured header the layout's default stays.
        val header = MyNewsCMSApp.trendingNewsHeaderText
        if (!Utils.isNullEmptyOrWhiteSpace(header)) {
            v.findViewById<TextView>(R.id.trendingHeader).text = header
        }
        v.findViewById<View>(R.id.trendingStory).setOnClickListener { openCurrent() }
        view = v
        show(0)
        return v
    }

    fun resume() {
        // The pending callback is removed first, so a repeated resume does not queue a second
        // timer that would double the pace.
        handler.removeCallbacks(advance)
        handler.postDelayed(advance, ADVANCE_MS)
    }

    fun pause() {
        handler.removeCallbacks(advance)
    }

    private fun show(index: Int) {
        val v = view ?: return
        // This also covers an empty list, where show(0) leaves the inflated views as they are.
        if (index >= stories.size) {
            return
        }
        current = index
        val story = stories[index]
        v.findViewById<TextView>(R.id.trendingTitle).text = story.title
        // A story without media clears the image.
        v.findViewById<SmartImageViewDl>(R.id.trendingImage).setUrl(story.getDisplayMediaUrl(ImageSize.MEDIUM_96), true)
    }

    private fun openCurrent() {
        val story = stories.getOrNull(current) ?: return
        // The reader gets a copy of the list, so it does not share the slider's list.
        MyNewsApp.setCurrentStoryReaderList(ArrayList(stories))
        val b = Bundle()
        b.putString("com.quavazo.mynews360.StoryId", story.getId())
        GTracker.for360(Tracking.Name360.STORY).addTo(b)
        ActivityLauncher.launchWithBackstack(activity, StoryActivity::class.java, b)
    }

    companion object {
        private const val TRENDING_COUNT = 5
        private const val ADVANCE_MS = 5000L

        @Volatile
        private var trending: List<MyNews360Story> = emptyList()

        /**
         * Downloads the trending stories; blocking, so call it off the UI thread. True when there
         * are any. Nothing is downloaded in legacy mode, where the slider is not shown.
         */
        @JvmStatic
        fun initialize(): Boolean {
            if (MyNewsApp.inLegacyMode()) {
                return false
            }
            trending = MyNews360Story.downloadTrendingStories(TRENDING_COUNT)
            return trending.isNotEmpty()
        }

        /** The slider is not shown without trending stories, nor in legacy mode. */
        @JvmStatic
        fun isHidden(): Boolean {
            return MyNewsApp.inLegacyMode() || trending.isEmpty()
        }
    }
}
