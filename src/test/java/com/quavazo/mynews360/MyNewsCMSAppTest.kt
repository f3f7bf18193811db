/*
 * Robolectric tests of the application class. The first checks that the manifest's application is
 * MyNewsCMSApp and that values from res/raw/config reached the static lookups in App360 and
 * MyNewsApp. The second builds a second MyNewsCMSApp over a context whose resources return that
 * config with extra keys appended, calls onCreate, and checks the effects on legacy mode, the
 * trending slider, offers and nav titles. These settings live in static fields, so the finally
 * block sets them back by reflection for the tests that follow.
 */
package com.quavazo.mynews360

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import com.quavazo.mynews360.logic.App360
import com.quavazo.mynews360.logic.Tracking
import com.quavazo.mynews360.logic.TrendingSlider
import com.quavazo.mynews360.logic.offers.Offer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MyNewsCMSAppTest {

    @Test
    fun applicationStartsFromManifestAndAppliesConfig() {
        assertTrue(RuntimeEnvironment.getApplication() is MyNewsCMSApp)

        // app_type=MN360 with portal_id=37 in res/raw/config
        assertTrue(App360.isEnabled())
        assertEquals(37L, MyNewsApp.getAppPortalId())
        assertEquals("photos", MyNewsApp.AdPageNameLookUp[Tracking.Name360.PHOTOS.toString()])
        assertEquals("scoreboard", MyNewsApp.AdPageNameLookUp[Tracking.Name360.SCHEDULES.toString()])
        assertEquals("Puzzles", MyNewsApp.hmAppSpecificNaveItemTitles["games"])
        assertEquals("Perks", MyNewsApp.hmAppSpecificNaveItemTitles["rewards"])
    }

    @Test
    fun legacyModeAndOffersFromTheConfig() {
        startStandIn()
        assertTrue(TrendingSlider.initialize())
        // the app's config with legacy mode and offers turned on
        val app = RuntimeEnvironment.getApplication()
        // The appended text starts with a newline, so the first added key does not run onto the
        // config's last line.
        val config = app.resources.openRawResource(R.raw.config).readBytes() +
            "\nlegacy_mode=true\nenable_offers=true\ncurrency_prefix=USD\ncustom_nav_item_names=games,Puzzles;rewards,Perks;\n".toByteArray()
        // Only openRawResource is overridden. It returns a new stream over the combined bytes for
        // any id, so every raw read sees the extended config.
        val res = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            override fun openRawResource(id: Int) = config.inputStream()
        }
        val other = MyNewsCMSApp()
        // attachBaseContext is protected on ContextWrapper, so it is called by reflection; the
        // wrapper's getResources hands back the resources above.
        ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
            .apply { isAccessible = true }.invoke(other, object : ContextWrapper(app) { override fun getResources() = res })
        try {
            other.onCreate()
            assertTrue(MyNewsApp.inLegacyMode())
            assertTrue(TrendingSlider.isHidden())
            // Returns false now, after returning true before legacy mode was set.
            assertFalse(TrendingSlider.initialize())
            assertTrue(Offer.isEnabled())
            // The prefix is followed by a space and the amount is shown with two decimals: 4.5
            // becomes "USD 4.50".
            assertEquals("USD 4.50", Offer.formatPrice(4.5))
            assertEquals("Perks", MyNewsApp.hmAppSpecificNaveItemTitles["rewards"]) // the trailing ";" is skipped
        } finally {
            // neither has an off switch: undo both for the tests that follow
            MyNewsApp::class.java.getDeclaredField("_legacyMode").apply { isAccessible = true }.setBoolean(null, false)
            Offer::class.java.getDeclaredField("_enabled").apply { isAccessible = true }.setBoolean(null, false)
            Offer.setCurrencyFormat("", "", true)
        }
    }
}
