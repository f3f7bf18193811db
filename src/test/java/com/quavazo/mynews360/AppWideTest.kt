/*
 * Robolectric tests that span several parts of the app. Analytics hits are recorded from screens
 * and story tracking. Beacon region events reach the listeners and rebuild the home blocks. Each
 * tip shows its own image and text, and ToggleSlider flips and draws. Activities come from helpers
 * such as setUpActivity, nextActivity and launchApp, and conditions that settle later are polled
 * with waitFor. After each test, the activities are closed and real view animations are switched
 * off again.
 */
package com.quavazo.mynews360

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.analytics.HitBuilders
import com.quavazo.mynews360.TipFragment.TipType
import com.quavazo.mynews360.api.MyNews360Story
import com.quavazo.mynews360.logic.Beacons
import com.quavazo.mynews360.logic.GTracker
import com.quavazo.mynews360.logic.ToggleSlider
import com.quavazo.mynews360.logic.Tracking
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.MonitorNotifier
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowView
import java.time.Duration
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class AppWideTest {

    /**
     * Runs after every test, including a failing one, so open activities or real animations cannot
     * leak into the next test.
     */
    @After
    fun close() {
        closeActivities()
        ShadowView.setUseRealViewAnimations(false)
    }

    @Test
    fun screensAndStoriesReachTheAnalyticsStandIn() {
        // Two comma-separated ids. Each tracked event then sends one hit per id, in this order, as
        // the &tid check on the first two hits expects.
        Tracking.setPublisherAnalyticsIds("UA-1, UA-2")
        // sent is reached through the class and shared between tests, so it is emptied first for
        // the counts below to hold.
        HitBuilders.sent.clear()
        // a trending tap's extras: the screen's tracker travels in them
        val b = Bundle().apply { putString(MyNewsApp.STORY_ID, "-1") }
        // The tracker travels in the extras, so StoryActivity reports its screen under STORY.
        GTracker.for360(Tracking.Name360.STORY).addTo(b)
        setUpActivity(StoryActivity::class.java, Intent().putExtras(b))
        setUpActivity(OffersActivity::class.java) // not tracked
        MyNews360Story().track()
        MyNews360Story().trackShare()

        // Six hits in all: the story screen, track() and trackShare() each send two, and
        // OffersActivity sends none.
        assertEquals(listOf("STORY", "STORY", "STORY", "STORY", "STORY_SHARE", "STORY_SHARE"), HitBuilders.sent.map { it["&cd"] })
        assertEquals(listOf("UA-1", "UA-2"), HitBuilders.sent.take(2).map { it["&tid"] })
        // The third hit is the first one sent by track(), after the screen's two.
        assertEquals("Android", HitBuilders.sent[2]["&cd13"])
    }

    @Test
    fun beaconEnteringAndLeavingARegionReachesTheListenersAndRedrawsHome() {
        // as on a device, the animation of a block taken off the screen stops (Robolectric's own runner steps it on)
        ShadowView.setUseRealViewAnimations(true)
        startStandIn()
        launchApp()
        val home = nextActivity(HomeActivity::class.java) // the splash cached the portal's beacons
        val blocks = home.findViewById<ViewGroup>(R.id.homeBlocks)
        waitFor("the blocks") { blocks.childCount > 0 }
        // Draining the main queue lets the first layout settle, so the fragment count taken next
        // is the baseline.
        val looper = shadowOf(Looper.getMainLooper()).apply { idle() }
        val fragments = home.supportFragmentManager.fragments.size
        val app = RuntimeEnvironment.getApplication() as MyNewsApp
        // Bluetooth LE is declared present before onCreate runs again. That second start is what
        // sets up monitoring of the cached beacons' regions.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        app.onCreate() // the next start monitors them
        // single fails the test unless exactly one monitored region has the id b1.
        val region = BeaconManager.getInstanceForApplication(app).monitoredRegions.single { it.uniqueId == "b1" }

        val heard = mutableListOf<Pair<String, Boolean>>()
        // The returned key is what removes this listener later.
        val key = Beacons.addOnBeaconStateChangedListener { beacon, on -> heard += beacon.id to on }
        val row = blocks.getChildAt(0)
        app.didEnterRegion(region)
        // Polls until the first row is a new view, which shows the layout was rebuilt.
        waitFor("the home screen to redraw") { blocks.getChildAt(0) !== row }
        // A second enter while already inside must not reach the listener: the expected list below
        // has no second true here.
        app.didEnterRegion(region)
        app.didExitRegion(region)
        app.didDetermineStateForRegion(MonitorNotifier.INSIDE, region) // redrawn again before the last redraw's blocks are placed
        Beacons.removeOnBeaconStateChangedListener(key)
        // The listener was removed just before, so this exit must not be heard.
        app.didExitRegion(region)
        assertEquals(listOf("b1" to true, "b1" to false, "b1" to true), heard)
        // Running the queued redraws would surface any leftover blocks from superseded layouts as
        // extra fragments.
        looper.idle()
        assertEquals(fragments, home.supportFragmentManager.fragments.size) // only the last layout's blocks
    }

    @Test
    fun eachTipShowsItsImageAndDescription() {
        val activity = setUpActivity(FragmentActivity::class.java).get()
        val tips = mapOf(
            TipType.MTS_WELCOME to (R.drawable.tips_mts_welcome to R.string.tip_mts_welcome),
            TipType.MTS_FIND_TEAMS to (R.drawable.tips_mts_find to R.string.tip_mts_find),
            TipType.LOCATION_SERVICES to (R.drawable.tips_locationservices to R.string.tip_location_services),
            TipType.MTS_NOTIFICATIONS to (R.drawable.tips_mts_notes to R.string.tip_mts_notifications),
            TipType.MN360_WELCOME to (R.drawable.tips_360_welcome to R.string.tip_mn360_welcome),
            TipType.MN360_SETTINGS to (R.drawable.tips_360_personalize to R.string.tip_mn360_personalize),
            TipType.MN360_NOTIFICATIONS to (R.drawable.tips_360_notifications to R.string.tip_mn360_notifications))
        // commitNow runs the replacement at once, so the tip's views can be looked up on the next
        // line.
        for ((type, tip) in tips) {
            activity.supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, TipFragment.newInstance(type)).commitNow()
            val image = activity.findViewById<ImageView>(R.id.tipImage)
            // The tip's name is the failure message, so a mismatch says which tip failed.
            assertEquals(type.name, tip.first, shadowOf(image.drawable).createdFromResId)
            assertEquals(activity.getString(tip.second), image.contentDescription)
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun toggleFlipsOnATapAndDrawsInTheButtonColourWhenOn() {
        val activity = setUpActivity(FragmentActivity::class.java).get()
        val toggle = ToggleSlider(activity)
        // The toggle has no parent, so it is measured and laid out by hand at 200 by 80 pixels.
        toggle.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY))
        toggle.layout(0, 0, 200, 80)
        val bitmap = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888)
        toggle.draw(Canvas(bitmap))
        val heard = mutableListOf<Boolean>()
        toggle.setOnStateChangedListener { _, on -> heard += on }

        fun tap() {
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
                // A down and an up at (40, 40), one point inside the view, make a single tap.
                toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 40f, 40f, 0))
            Thread.sleep(400) // the handle slides on a background thread
            // Advances the main looper clock so the frames the slide posts are run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
            // Clearing the bitmap first means no pixel from the previous drawing can pass the
            // checks.
            bitmap.eraseColor(Color.TRANSPARENT)
            toggle.draw(Canvas(bitmap))
        }
        tap()
        assertEquals(listOf(true), heard)
        assertTrue(toggle.isOn)
        val button = activity.getColor(R.color.app_button_color)
        assertEquals(button, bitmap.getPixel(160, 40)) // the handle, at the right end
        val channel = bitmap.getPixel(15, 40)
        // Compares blue, green and red (bytes 0, 8 and 16 bits up) within 2 of the button colour.
        // For example, shifting by 8 and masking with 255 gives green. Alpha is not compared, and
        // the hex value is the failure message.
        assertTrue(Integer.toHexString(channel), (0..2).all { abs((channel shr it * 8 and 255) - (button shr it * 8 and 255)) <= 2 })
        tap()
        assertEquals(listOf(true, false), heard)
        assertTrue(bitmap.getPixel(40, 40) != button)
        toggle.setOn(true) // set by code: drawn on at once
        // Drawn without any sleep or looper step, to show the change needs no animation.
        toggle.draw(Canvas(bitmap))
        assertEquals(button, bitmap.getPixel(160, 40))
    }
}
