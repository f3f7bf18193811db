package com.quavazo.mynews360

import com.quavazo.mynews360.logic.App360
import com.quavazo.mynews360.logic.Tracking
import org.junit.Assert.assertEquals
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
}
