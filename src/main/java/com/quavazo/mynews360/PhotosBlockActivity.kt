package com.quavazo.mynews360

import android.widget.TextView

import com.quavazo.mynews360.api.Album
import com.quavazo.mynews360.logic.GTracker
import com.quavazo.mynews360.logic.SmartImageViewDl
import com.quavazo.mynews360.logic.Tracking

/**
 * The portal's photo albums (opened from the PHOTOS home block), each with its first photo and title.
 */
class PhotosBlockActivity : ItemListActivity<Album>() {

    /**
     * An empty list shows the empty note.
     */
    override fun loadItems(): List<Album> = Album.download(null)

    override fun bind(item: Album, image: SmartImageViewDl, title: TextView, text: TextView) {
        // An album without photos passes null, which leaves the image without a URL.
        image.setUrl(item.photoUrls.firstOrNull(), true)
        title.text = item.title
    }

    override fun getTrackingName(): GTracker? {
        return GTracker.for360(Tracking.Name360.PHOTOS)
    }
}
