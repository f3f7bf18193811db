package com.quavazo.mynews360.api

import android.os.Looper
import com.quavazo.mynews360.data.AppDatabase
import com.quavazo.mynews360.data.repository.LinkRepository
import com.quavazo.mynews360.logic.Api360
import com.quavazo.mynews360.logic.DownloadOptions
import com.quavazo.mynews360.logic.GTracker
import com.quavazo.mynews360.logic.Tracking
import com.quavazo.mynews360.logic.Utils
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import java.util.concurrent.Executors

/**
 * One page of an eEdition: its PDF, its JPEG rendering at a given DPI, and its links.
 */
class Page(val id: String, private val publicationId: String, val links: List<Link>) {

    /** The page's PDF, or null when it cannot be had (from the disc only, with discOnly()). */
    fun downloadPDFImage(pageId: String?, publicationId: String?, opts: DownloadOptions?): ByteArray? {
        // The address is built from the arguments, not from this page's id and publicationId.
        val api = Api360(PDF_PATH, 1, true, opts)
        api.addParam("publication_id", publicationId)
        api.addParam("page_id", pageId)
        return api.downloadBytes()
    }

    /** The page rendered as a JPEG at size DPI (an ImageSize value), or null. */
    fun downloadImage(size: Int, opts: DownloadOptions?): ByteArray? {
        return imageApi(size, opts).downloadBytes()
    }

    fun getImageUrl(size: Int): String {
        // No options are given, since only the address is built.
        return imageApi(size, null).getUrl()
    }

    /**
     * Download and address share these parameters, so getImageUrl names exactly what downloadImage
     * fetches.
     */
    private fun imageApi(size: Int, opts: DownloadOptions?): Api360 {
        val api = Api360(IMAGE_PATH, 1, true, opts)
        api.addParam("publication_id", publicationId)
        api.addParam("page_id", id)
        api.addParam("dpi", size)
        return api
    }

    /** Records a view of this page of the rundate's edition. */
    fun track(rundate: String?) {
        // Example screen name: "pub/run/page". A null rundate shows up as "null" in the name.
        Tracking.trackScreenView(GTracker.forMyNews(Tracking.NameMyNews.EEdition, "$publicationId/$rundate/$id"))
    }

    companion object {
        private const val PDF_PATH = "eedition/page/pdf/"
        private const val IMAGE_PATH = "eedition/page/image/"

        // Room must not be used on the main thread; links parsed there are stored in order on this one.
        private val linkWriter = Executors.newSingleThreadExecutor { r -> Thread(r, "LinkWriter").apply { isDaemon = true } }

        /** Reads one page of an edition's JSON: "id" and, optionally, "links". */
        @JvmStatic
        fun fromJson(json: JSONObject, publicationId: String): Page {
            val id = json.getString("id")
            val links = ArrayList<Link>()
            val jsonLinks = json.optJSONArray("links")
            if (jsonLinks != null) {
                for (i in 0 until jsonLinks.length()) {
                    // A link that cannot be read throws out of here, so the whole page fails with
                    // it.
                    links.add(Link.fromJson(id, jsonLinks.getJSONObject(i)))
                }
            }
            return Page(id, publicationId, links)
        }

        /**
         * Stores the links (a link already stored at the same place only gets its retrieval date
         * renewed) and drops those not renewed within LinkRepository.TIMEOUT. Off the main thread
         * this is done before returning, so the links can be read right after.
         */
        @JvmStatic
        fun storeLinks(links: List<Link>) {
            // Insert runs first, so links still on the pages are renewed before the old ones are
            // dropped.
            val work = Runnable {
                val repository = LinkRepository.getInstance(AppDatabase.getInstance(Utils.getContext()).linkDao())
                repository.insertLinks(links)
                // runBlocking waits on the current thread, which here is never the main thread.
                runBlocking { repository.deleteOldLinks() }
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // Queued work returns at once, so on the main thread the links may not be readable
                // yet.
                linkWriter.execute(work)
            } else {
                work.run()
            }
        }
    }
}
