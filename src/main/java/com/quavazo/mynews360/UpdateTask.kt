package com.quavazo.mynews360

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.animation.Animation

import com.quavazo.mynews360.api.Album
import com.quavazo.mynews360.logic.Download
import com.quavazo.mynews360.logic.DownloadOptions
import com.quavazo.mynews360.logic.SmartImageView

/**
 * One step of the photo block's slideshow; construct it off the UI thread. It loads the portal's
 * albums the first time, downloads the photo at the block's currentPos (photos of all albums in
 * order, wrapping around), moves currentPos on, then shows the photo on the UI thread and starts
 * fadein, whose end chains the next step. When no photo can be had the slideshow stops.
 */
class UpdateTask(private val fragment: HomeScreenPhotoBlockFragment, private val fadein: Animation) {

    /**
     * All the work happens in the constructor, so making an UpdateTask runs one step on the
     * current thread.
     */
    init {
        run()
    }

    private fun run() {
        if (fragment.albums.isEmpty()) {
            // Albums are kept in the fragment. An empty result is tried again on the next step.
            fragment.albums.addAll(Album.download(null))
        }

        // Blank addresses are dropped, so positions count only usable photos.
        val photos = fragment.albums.flatMap { it.photoUrls }.filter { it.isNotBlank() }
        if (photos.isEmpty()) {
            return
        }

        // Missing size arguments give 0, which leaves the photo at full size.
        val width = fragment.arguments?.getInt(ARG_WIDTH) ?: 0
        val height = fragment.arguments?.getInt(ARG_HEIGHT) ?: 0

        // A photo that cannot be downloaded is skipped; after one full round without any, give up.
        var bitmap: Bitmap? = null
        var tries = 0
        while (bitmap == null && tries < photos.size) {
            // The modulo keeps currentPos in range if the photo count changed, e.g. 5 photos and
            // currentPos 7 give pos 2.
            val pos = fragment.currentPos % photos.size
            // Moved on before the download, so a photo that fails is not the next one tried.
            fragment.currentPos = (pos + 1) % photos.size
            val data = Download.stream(photos[pos], DownloadOptions.checkDisc().saveResponse())
            if (data != null) {
                bitmap = decodeBlockBitmap(data, width, height)
            }
            tries++
        }
        if (bitmap == null) {
            return
        }

        fragment.mediaBitmap = bitmap
        // Detached from the activity, the bitmap is stored but not shown, and the chain stops.
        val activity = fragment.activity ?: return
        activity.runOnUiThread {
            val image = fragment.view?.findViewById<SmartImageView>(R.id.currentImage) ?: return@runOnUiThread
            image.setImageBitmap(fragment.mediaBitmap)
            image.startAnimation(fadein)
        }
    }
}

/**
 * Decodes a downloaded image for a block of width x height, keeping its proportions (the image
 * view crops it): it is subsampled by the largest power of two that still covers the block.
 * Null if the data is not an image.
 */
internal fun decodeBlockBitmap(data: ByteArray, width: Int, height: Int): Bitmap? {
    val opts = BitmapFactory.Options()
    opts.inJustDecodeBounds = true
    // This bounds-only pass fills outWidth and outHeight without decoding pixels. For non-image
    // data they are -1, so the loop below does not run.
    BitmapFactory.decodeByteArray(data, 0, data.size, opts)
    var sample = 1
    // For example, 2000x1500 into 400x300: a sample of 4 gives 500x375, and 8 would give 250x187,
    // too small, so the sample is 4. A zero or negative block size keeps full size.
    while (width > 0 && height > 0 &&
            opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
        sample *= 2
    }
    opts.inJustDecodeBounds = false
    opts.inSampleSize = sample
    return BitmapFactory.decodeByteArray(data, 0, data.size, opts)
}
