/*
 * Robolectric tests of app start. The splash loads the publisher and opens home with a block for
 * each publication and each top-level category. The publisher and nav items come back from disc
 * once the server is stopped. The splash stays with a message when the API fails or is stopped.
 * standInBack restarts the server after every test, because two tests stop it or set it failing.
 */
package com.quavazo.mynews360

import android.view.View
import android.widget.TextView
import com.quavazo.mynews360.api.NavItem
import com.quavazo.mynews360.logic.DownloadOptions
import com.quavazo.standin.PublisherApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @After
    fun standInBack() {
        closeActivities()
        startStandIn()
    }

    @Test
    fun splashLoadsThePublisherAndOpensHomeWithItsBlocks() {
        startStandIn()
        // Cleared first, so the check below shows that this launch set it.
        MyNewsApp.SplashRan = false
        assertTrue(launchApp() is SplashActivity)
        val home = nextActivity(HomeActivity::class.java)

        assertTrue(MyNewsApp.SplashRan)
        val publications = MyNewsApp.getPublisher(false).publications.map { it.name }
        // Only category nav items without a parent, that is, the top-level categories.
        val categories = MyNewsApp.NavItems.filter { it.type == NavItem.NavItemType.CATEGORY.type && !it.hasParentId() }.map { it.title }
        val root = home.window.decorView
        // Home must show a block named after each publication and each top-level category.
        waitFor("the blocks") { visibleTexts(root).containsAll(publications + categories) }
        assertEquals("Trending Now", home.findViewById<TextView>(R.id.trendingHeader).text.toString())
    }

    @Test
    fun publisherIsReloadedFromDiscWithTheStandInStopped() {
        startStandIn()
        assertTrue(SplashActivity.initializePublishers(null))
        val names = MyNewsApp.getPublisher(false).publications.map { it.name }
        val navIds = MyNewsApp.NavItems.map { it.id }

        // With the server stopped and both in-memory copies cleared, the reads below can only be
        // served from what the earlier load stored.
        PublisherApiServer.stop()
        MyNewsApp.setPublisher(null)
        MyNewsApp.NavItems = null
        // Names and nav ids rebuilt from disc must match those loaded over the network, in the
        // same order.
        assertEquals(names, MyNewsApp.getPublisher(true).publications.map { it.name })
        assertEquals(navIds, MyNewsApp.NavItems.map { it.id })
        // the network is gone; the disc cache still serves
        assertFalse(SplashActivity.initializePublishers(null))
        assertTrue(SplashActivity.initializePublishers(DownloadOptions.discOnly()))
    }

    @Test
    fun splashStaysWithAMessageWhenTheApiFailsOrIsGone() {
        for (gone in listOf(false, true)) {
            startStandIn()
            // The first pass makes the server fail; the second stops it altogether.
            if (gone) PublisherApiServer.stop() else PublisherApiServer.setFailing(true)
            val splash = launchApp()
            val message = splash.findViewById<TextView>(R.id.splashMessage)
            waitFor("the error message") { message.visibility == View.VISIBLE }
            assertTrue(message.text.isNotBlank())
            // No activity was started, so the app stays on the splash screen.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        }
    }
}
