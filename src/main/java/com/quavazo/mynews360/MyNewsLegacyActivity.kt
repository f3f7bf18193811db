/*
 * Takes the publication id and optional rundate from the intent, then, on a background thread,
 * builds the edition's sections and downloads each section's stories before drawing them on the UI
 * thread. buildCategoryListFromPublicationId chooses the rundate through a chain of fallbacks and
 * reuses an edition already loaded for it. showSections draws a title per section and a row per
 * story. showUnavailable takes the list's place when the id is blank, the edition cannot be had or
 * no section has stories. A tracker passed in the intent is used in preference to one named by the
 * publication.
 */
package com.quavazo.mynews360

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.quavazo.mynews360.api.Publication
import com.quavazo.mynews360.api.Rundates
import com.quavazo.mynews360.api.Story
import com.quavazo.mynews360.logic.GTracker
import com.quavazo.mynews360.logic.SubCategory
import com.quavazo.mynews360.logic.SubCategorySection
import com.quavazo.mynews360.logic.Tracking
import com.quavazo.mynews360.logic.Utils
import com.quavazo.mynews360.logic.categoryBlocks.BlockData

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * The stories of an e-edition (the "PublicationId" extra, and "Rundate" if given, else the active
 * edition) listed by section; a tap opens the story in the reader, paging through its section.
 */
class MyNewsLegacyActivity : MyNewsActivity() {
    /**
     * Kept in a field because getTrackingName, called on each resume after onCreate, names the
     * default tracker by it.
     */
    private var publicationId: String? = null
    private var tracker: GTracker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mynews_legacy)

        publicationId = intent.getStringExtra("com.quavazo.mynews360.PublicationId")
        val rundate = intent.getStringExtra("com.quavazo.mynews360.Rundate")
        tracker = GTracker.from(intent)

        // A local copy lets the compiler treat the id as non-null inside the background lambda,
        // which a mutable property would not allow.
        val pubId = publicationId
        // With no usable id, nothing is downloaded and the note replaces the list at once.
        if (pubId == null || Utils.isNullEmptyOrWhiteSpace(pubId)) {
            showUnavailable()
            return
        }

        doAsync {
            // Any failure while building the list is logged and becomes null, which orEmpty turns
            // into no sections, so the screen ends on the unavailable note.
            val categories = try {
                buildCategoryListFromPublicationId(pubId, rundate)
            } catch (e: Exception) {
                Utils.log_e(TAG, "Unable to load the sections of $pubId: ${e.message}", false)
                null
            }
            // Only sections that have stories are listed.
            val lists = ArrayList<Pair<SubCategorySection, List<Story>>>()
            for (category in categories.orEmpty().filterIsInstance<SubCategorySection>()) {
                // Sections are fetched one after another on this thread, so nothing shows until
                // all are done; null stories are dropped before the emptiness check.
                val stories = category.downloadStories().filterNotNull()
                if (stories.isNotEmpty()) {
                    lists.add(Pair(category, stories))
                }
            }
            uiThread {
                showSections(lists)
            }
        }
    }

    private fun showSections(lists: List<Pair<SubCategorySection, List<Story>>>) {
        // The progress view is hidden whichever way the load ends.
        findViewById<View>(R.id.legacyProgress).visibility = View.GONE
        if (lists.isEmpty()) {
            showUnavailable()
            return
        }

        val container = findViewById<LinearLayout>(R.id.legacySections)
        container.removeAllViews()
        for ((section, stories) in lists) {
            val title = layoutInflater.inflate(R.layout.legacy_section_title, container, false) as TextView
            title.text = section.title
            container.addView(title)
            for (story in stories) {
                val row = layoutInflater.inflate(R.layout.legacy_story_title, container, false) as TextView
                row.text = story.title
                row.setOnClickListener {
                    // The tapped story is handed to its own section, whose click handling opens
                    // the reader.
                    section.onItemClick(this, BlockData.story(story), true)
                }
                container.addView(row)
            }
        }
        // The list is only revealed once at least one section has been added.
        findViewById<View>(R.id.legacyScroll).visibility = View.VISIBLE
    }

    private fun showUnavailable() {
        findViewById<View>(R.id.legacyProgress).visibility = View.GONE
        findViewById<View>(R.id.legacyScroll).visibility = View.GONE
        findViewById<View>(R.id.legacyUnavailable).visibility = View.VISIBLE
    }

    override fun getTrackingName(): GTracker? {
        // The fallback tracker is named by publicationId, which is null when the extra was
        // missing.
        return tracker ?: GTracker.forMyNews(Tracking.NameMyNews.STORIES, publicationId)
    }

    companion object {
        private const val TAG = ":MyNewsLegacy:"

        /**
         * One SubCategorySection per section of the publication's edition of rundate that has pages.
         * A blank rundate means the publication's active edition, else its newest one. Returns null
         * when the edition cannot be had. Blocking (it may download the edition).
         */
        @JvmStatic
        fun buildCategoryListFromPublicationId(publicationId: String?, rundate: String?): ArrayList<SubCategory>? {
            if (publicationId == null || Utils.isNullEmptyOrWhiteSpace(publicationId)) {
                return null
            }

            // Null when there is no publisher or it does not list this publication.
            val known = MyNewsApp.getPublisher(true)?.getPublicationById(publicationId)
            var date = rundate
            if (Utils.isNullEmptyOrWhiteSpace(date)) {
                // With no rundate, known's activeRundate is tried, then the stored active rundate;
                // for example, an unknown publication goes straight to
                // Publication.getActiveRundate.
                date = known?.activeRundate ?: Publication.getActiveRundate(publicationId)
            }
            if (Utils.isNullEmptyOrWhiteSpace(date)) {
                // Still blank means the newest rundate from the server; an empty list gives null,
                // which ends the build below.
                date = Rundates.downloadLatest(publicationId).firstOrNull()
            }
            // The null check also lets the later calls take date as a non-null String.
            if (date == null || Utils.isNullEmptyOrWhiteSpace(date)) {
                return null
            }

            // An edition already loaded for that rundate is reused.
            val lastLoaded = Publication.getLastLoaded(publicationId)
            // For example, when known.loadedRundate equals date, known is reused with no download;
            // a failed download returns null from the function.
            val publication = when {
                known != null && date == known.loadedRundate -> known
                lastLoaded != null && date == lastLoaded.loadedRundate -> lastLoaded
                else -> Publication.download(publicationId, date, null, false)
            } ?: return null

            // Sections without pages are left out, as in the reader.
            val list = ArrayList<SubCategory>()
            for (section in publication.sections) {
                // Null sections are skipped along with those without pages.
                if (section != null && section.pages.isNotEmpty()) {
                    list.add(SubCategorySection(section))
                }
            }
            return list
        }
    }
}
