package com.quavazo.mynews360

import android.content.Intent
import android.net.Uri
import android.widget.TextView

import com.quavazo.mynews360.api.Video
import com.quavazo.mynews360.logic.GTracker
import com.quavazo.mynews360.logic.SmartImageViewDl
import com.quavazo.mynews360.logic.Tracking

/**
 * The portal's videos (opened from the VIDEOS home block) with thumbnail and title; a tap plays the
 * video in whatever app views its address.
 */
class VideoActivity : ItemListActivity<Video>() {

    override fun loadItems(): List<Video> = Video.download(null)

    override fun bind(item: Video, image: SmartImageViewDl, title: TextView, text: TextView) {
        image.setUrl(item.thumbnailUrl, true)
        title.text = item.title
    }

    override fun onItemClicked(item: Video) {
        // The address goes to whichever app handles ACTION_VIEW for it, outside this app.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.videoUrl)))
    }

    override fun getTrackingName(): GTracker? {
        return GTracker.for360(Tracking.Name360.VIDEO)
    }
}
