/*
 * Fills a home-screen overview block with a publication's top stories. invoke reads the pubId from
 * the block; for any block that is not one of the two overview types it returns at once. The
 * publication lookup and story search run in the background; only their results reach the UI
 * thread. There the block is hidden or is filled through fillLargeImageBlock or
 * fillSmallImagesBlock, and both of these use showImage for pictures. The block's view is fetched
 * again at that point because the fragment may have lost it meanwhile.
 */
package com.quavazo.mynews360

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.quavazo.mynews360.api.Story
import com.quavazo.mynews360.logic.ImageSize
import com.quavazo.mynews360.logic.SmartImageViewDl
import com.quavazo.mynews360.logic.SubCategorySection
import com.quavazo.mynews360.logic.User
import com.quavazo.mynews360.logic.Utils
import com.quavazo.mynews360.logic.categoryBlocks.BlockData

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * The doAsync task of the overview blocks (OverviewBlock_LargeImage, OverviewBlock_SmallImages).
 * Off the UI thread it finds the top stories of the block's publication: those of the first
 * section of its latest edition that has stories. Then on the UI thread it fills the block: one
 * large image with its headline and smaller headlines below, or a row of small images with a
 * headline and maxLines lines of news each. A block whose publication has no stories is hidden.
 */
class UpdatePubTopStoriesTask(private val block: HomeScreenFragment) : (AnkoAsyncContext<HomeScreenFragment>) -> Unit {

    override fun invoke(context: AnkoAsyncContext<HomeScreenFragment>) {
        val pubId = when (val b = block) {
            is OverviewBlock_LargeImage -> b.pubId
            is OverviewBlock_SmallImages -> b.pubId
            else -> return
        }

        // A missing publication still leads to a search with a null rundate, and the title then
        // falls back to the section title.
        val publication = MyNewsApp.getPublisher(true)?.getPublicationById(pubId)
        val top = findTopStories(pubId, publication?.latestRundate)
        // The name is read here so the UI-thread code only uses values captured in the background.
        val publicationName = publication?.name

        context.uiThread {
            // The view is null if the fragment's view was destroyed before the download finished;
            // nothing is drawn then.
            val view = block.view ?: return@uiThread
            if (top == null) {
                view.visibility = View.GONE
                return@uiThread
            }
            val (section, stories) = top
            // A null or blank publication name falls back to the title of the section the stories
            // came from.
            val title = if (publicationName != null && !Utils.isNullEmptyOrWhiteSpace(publicationName)) publicationName else section.title
            when (val b = block) {
                is OverviewBlock_LargeImage -> fillLargeImageBlock(b, view, title, section, stories)
                is OverviewBlock_SmallImages -> fillSmallImagesBlock(b, view, title, section, stories)
            }
        }
    }

    /**
     * Walks the categories in order and returns the first SubCategorySection with any non-null
     * story. Other category types are skipped. Any exception is logged and ends the search with
     * null, which hides the block just as "no stories" does.
     */
    private fun findTopStories(pubId: String, rundate: String?): Pair<SubCategorySection, List<Story>>? {
        try {
            val categories = MyNewsLegacyActivity.buildCategoryListFromPublicationId(pubId, rundate)
            for (section in categories.orEmpty().filterIsInstance<SubCategorySection>()) {
                // Nulls are removed before the emptiness check, so a section holding only null
                // entries is passed over.
                val stories = section.downloadStories().filterNotNull()
                if (stories.isNotEmpty()) {
                    return Pair(section, stories)
                }
            }
        } catch (e: Exception) {
            Utils.log_e(TAG, "Unable to load the top stories of $pubId: ${e.message}", false)
        }
        return null
    }

    private fun fillLargeImageBlock(b: OverviewBlock_LargeImage, view: View, title: String,
                                    section: SubCategorySection, stories: List<Story>) {
        view.findViewById<TextView>(R.id.overviewTitle).text = title

        // findTopStories only returns a non-empty list, so index 0 exists.
        val lead = stories[0]
        val image = view.findViewById<SmartImageViewDl>(R.id.image)
        showImage(image, lead)
        image.setOnClickListener { b.storyClicked(lead, section) }
        val headline = view.findViewById<TextView>(R.id.storyTitle)
        headline.text = lead.title
        headline.setOnClickListener { b.storyClicked(lead, section) }

        val smallStories = view.findViewById<LinearLayout>(R.id.smallStories)
        // Clearing first keeps a repeated fill from stacking old rows under new ones.
        smallStories.removeAllViews()
        val inflater = LayoutInflater.from(view.context)
        // With six stories, story 1 is the lead and stories 2 to 4 become the rows; fewer stories
        // simply give fewer rows.
        for (story in stories.drop(1).take(SMALL_STORIES_UNDER_LARGE)) {
            val row = inflater.inflate(R.layout.overview_story_row, smallStories, false) as TextView
            row.text = story.title
            row.setOnClickListener { b.storyClicked(story, section) }
            smallStories.addView(row)
        }
    }

    private fun fillSmallImagesBlock(b: OverviewBlock_SmallImages, view: View, title: String,
                                     section: SubCategorySection, stories: List<Story>) {
        view.findViewById<TextView>(R.id.overviewTitle).text = title

        val wrapper = view.findViewById<LinearLayout>(R.id.storiesWrapper)
        // Cleared for the same reason as the small-story list, so a refill starts empty.
        wrapper.removeAllViews()
        val inflater = LayoutInflater.from(view.context)
        // A full-width block has room for three stories side by side, a half-width one for two.
        val count = if (b.numberOfColumns == 1) 3 else 2
        // take gives fewer items when the section has fewer stories than the columns allow.
        for (story in stories.take(count)) {
            val item = inflater.inflate(R.layout.overview_story_item, wrapper, false)
            showImage(item.findViewById(R.id.overviewItemImage), story)
            item.findViewById<TextView>(R.id.overviewItemTitle).text = story.title
            val summary = item.findViewById<TextView>(R.id.overviewItemSummary)
            summary.maxLines = b.maxLines
            summary.text = story.summary
            item.setOnClickListener {
                // A block whose fragment is no longer attached ignores the tap.
                val activity = b.activity ?: return@setOnClickListener
                // As in the large-image block: signed out, sign in first; nothing opens without it.
                Utils.promptToSignIn(activity, SignInActivity.OnComplete { success ->
                    if (!success) return@OnComplete
                    // Only after a successful sign-in is the subscription checked; without one,
                    // the popup is shown instead of the story.
                    if (User.hasSubscription(b.pubId)) {
                        section.onItemClick(activity, BlockData.story(story), true)
                    } else {
                        b.showNoSubscriptionPopup()
                    }
                })
            }
            wrapper.addView(item)
        }
    }

    private fun showImage(image: SmartImageViewDl, story: Story) {
        val url = story.getMedia()?.firstOrNull()?.getBitmapPath(ImageSize.MEDIUM_96)
        // The image is hidden when the story has no media or no usable path, so the layout closes
        // the gap.
        if (url == null || Utils.isNullEmptyOrWhiteSpace(url)) {
            image.visibility = View.GONE
        } else {
            image.visibility = View.VISIBLE
            image.setUrl(url, true)
        }
    }

    companion object {
        private const val TAG = ":UpdatePubTopStories:"
        /**
         * The number of headline rows shown under the large image's lead story.
         */
        private const val SMALL_STORIES_UNDER_LARGE = 3
    }
}
