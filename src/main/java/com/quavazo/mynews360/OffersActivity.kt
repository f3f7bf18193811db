package com.quavazo.mynews360

import android.view.View
import android.widget.TextView

import com.quavazo.mynews360.logic.GTracker
import com.quavazo.mynews360.logic.SmartImageViewDl
import com.quavazo.mynews360.logic.offers.Offer

/**
 * Subscription offers (opened from the PROMOTION home block) with their prices in the app's
 * currency format.
 */
class OffersActivity : ItemListActivity<Offer>() {

    override fun loadItems(): List<Offer>? = Offer.download()

    override fun bind(item: Offer, image: SmartImageViewDl, title: TextView, text: TextView) {
        // Offers have no image, so the image is hidden.
        image.visibility = View.GONE
        title.text = item.title
        // trim drops the newline when the description is empty, so such an offer shows only its
        // price.
        text.text = "${Offer.formatPrice(item.price)}\n${item.description}".trim()
    }

    override fun getTrackingName(): GTracker? {
        // No analytics screen name exists for it yet, so it is not tracked.
        return GTracker.doNotUseThis("Offers")
    }
}
