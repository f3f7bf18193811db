package com.quavazo.mynews360

import android.graphics.Bitmap

import com.quavazo.mynews360.api.Video
import com.quavazo.mynews360.logic.Download
import com.quavazo.mynews360.logic.DownloadOptions
import com.quavazo.mynews360.logic.SmartImageView

/**
 * Fills a video block that was given no image: construct it off the UI thread. It downloads the
 * portal's videos and shows the thumbnail of the first one that has a usable thumbnail, posting
 * that to the UI thread itself. With no such video the block keeps its empty image.
 */
class VideoBlockUpdate(private val fragment: VideoBlockFragment) {

    /**
     * The constructor does all the work, so it runs on whatever thread creates the object.
     */
    init {
        run()
    }

    private fun run() {
        val width = fragment.arguments?.getInt(ARG_WIDTH) ?: 0
        val height = fragment.arguments?.getInt(ARG_HEIGHT) ?: 0

        var thumbnail: Bitmap? = null
        // Videos are tried in order. A failed download or undecodable data moves on to the next
        // one, so at most every thumbnail is fetched.
        for (video in Video.download(null)) {
            val url = video.thumbnailUrl
            if (url.isNullOrBlank()) {
                continue
            }
            val data = Download.stream(url, DownloadOptions.checkDisc().saveResponse()) ?: continue
            thumbnail = decodeBlockBitmap(data, width, height)
            if (thumbnail != null) {
                break
            }
        }
        // No usable thumbnail leaves the block's image as it was.
        val bitmap = thumbnail ?: return

        val activity = fragment.activity ?: return
        activity.runOnUiThread {
            // A destroyed view means the bitmap is simply not shown.
            fragment.view?.findViewById<SmartImageView>(R.id.currentImage)?.setImageBitmap(bitmap)
        }
    }
}
