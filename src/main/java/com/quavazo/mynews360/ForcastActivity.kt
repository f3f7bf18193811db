package com.quavazo.mynews360

import android.widget.TextView

import com.quavazo.mynews360.api.Weather
import com.quavazo.mynews360.logic.GTracker
import com.quavazo.mynews360.logic.PortalSettings
import com.quavazo.mynews360.logic.SmartImageViewDl
import com.quavazo.mynews360.logic.Utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The daily weather forecast for the weather block's zip code (opened from the weather block once
 * weather is loaded): day, icon, temperature and conditions.
 */
class ForcastActivity : ItemListActivity<Weather>() {

    /**
     * Null (no forecast) becomes an empty list, which shows the empty note.
     */
    override fun loadItems(): List<Weather>? = Weather.downloadForecast(PortalSettings.getZipCode())

    override fun bind(item: Weather, image: SmartImageViewDl, title: TextView, text: TextView) {
        // Icons as on the weather block: the drawable named for the icon code.
        Utils.getDrawableId(Weather.hmWeatherIcons[item.icon]).takeIf { it > -1 }?.let { image.setImageResource(it) }
        // Date reads item.time as milliseconds since the epoch. The day name follows the device
        // locale, e.g. "Monday".
        title.text = SimpleDateFormat("EEEE", Locale.getDefault()).format(Date(item.time))
        // The temperature is rounded to whole degrees, so 21.6 shows as "22°" followed by the
        // conditions.
        text.text = "${Math.round(item.temp)}\u00B0 ${item.description}"
    }

    override fun getTrackingName(): GTracker? {
        // No analytics screen name exists for it yet, so it is not tracked.
        return GTracker.doNotUseThis("Forecast")
    }
}
