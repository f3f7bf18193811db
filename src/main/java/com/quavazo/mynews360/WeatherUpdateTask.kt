package com.quavazo.mynews360

import com.quavazo.mynews360.api.Weather
import com.quavazo.mynews360.api.WeatherAlert

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * The weather block's doAsync task: off the UI thread it downloads the current weather and the
 * alerts for the block's zip code, then on the UI thread stores them in the block and redraws it.
 * No zip code, or no answer, leaves the block without weather (updateWeatherUI shows it as
 * unavailable).
 */
class WeatherUpdateTask(private val block: WeatherBlock) : (AnkoAsyncContext<WeatherBlock>) -> Unit {

    override fun invoke(context: AnkoAsyncContext<WeatherBlock>) {
        val zip = block.zipCode
        val weather: Weather? = if (zip.isNotBlank()) Weather.download(zip) else null
        // Alerts are fetched only when the weather came back, so a failed weather download also
        // means no alerts.
        val alerts: List<WeatherAlert> = if (weather != null) WeatherAlert.download(zip) else emptyList()

        context.uiThread {
            block._weather = weather
            // Cleared and refilled on the UI thread, where updateWeatherUI reads them, so alerts
            // from an earlier update do not linger.
            block._weatherAlerts.clear()
            block._weatherAlerts.addAll(alerts)
            block.updateWeatherUI()
        }
    }
}
