/*
 * Robolectric tests of StoryActivity, covering story pages in a ViewPager, ad slots placed into
 * the reader list, metered free reads behind a paywall, and signing in from that paywall. setUp
 * starts the local server, signs out and clears the reads held in memory. It then loads the portal
 * settings and sets five trending stories as the reader list, so each test starts with no free
 * reads used. A page is judged by the HTML last loaded into the resumed page's WebView, which
 * shownBody reads.
 */
package com.quavazo.mynews360.logic

import android.content.Intent
import android.view.*
import android.webkit.WebView
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.quavazo.accounts.SignInService
import com.quavazo.mynews360.*
import com.quavazo.mynews360.api.MyNews360Story
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StoryReaderTest {
    private lateinit var stories: List<MyNews360Story>

    @Before
    fun setUp() {
        startStandIn()
        User.signOut()
        forgetReads()
        assertTrue(PortalSettings.download()) // PAID, 3 free reads, no ad units
        stories = MyNews360Story.downloadTrendingStories(5) // 1001, 1002, 1007, 1003, 1004
        // A copy, so the ad slots the reader later puts into its list do not show up in stories,
        // which the tests index by story.
        MyNewsApp.setCurrentStoryReaderList(ArrayList(stories))
    }

    @After
    fun settingsBack() {
        closeActivities()
        User.signOut()
        PortalSettings.download()
    }

    // As after a restart: nothing read in memory.
    private fun forgetReads() = listOf("_readStories", "_trackedReadStories").forEach {
        (MyNewsApp::class.java.getDeclaredField(it).apply { isAccessible = true }.get(null) as MutableList<*>).clear()
    }

    /**
     * Opens the reader on one story by passing its id as a string extra; the pager's pages come
     * from the current reader list.
     */
    private fun reader(id: String) = setUpActivity(StoryActivity::class.java, Intent().putExtra("com.quavazo.mynews360.StoryId", id))

    private fun open(id: String) = reader(id).get()

    // The body the page the user is on shows.
    private fun shownBody(reader: StoryActivity): String {
        var data: String? = null
        waitFor("the body") {
            // The first resumed fragment is taken as the page on screen.
            val page = reader.supportFragmentManager.fragments.firstOrNull { it.isResumed }?.view
            // The body is the data last passed to loadDataWithBaseURL; the loop goes on until such
            // a page has loaded some.
            data = page?.findViewById<WebView>(R.id.readerBody)?.let { shadowOf(it).lastLoadDataWithBaseURL?.data }
            data != null
        }
        return data!!
    }

    /**
     * Searches the whole view tree for a PublisherAdView.
     */
    private fun hasAd(v: View): Boolean = v is PublisherAdView || v is ViewGroup && (0 until v.childCount).any { hasAd(v.getChildAt(it)) }

    @Test
    fun readerShowsTheStoryAmongAdSlotsAndRecordsItsRead() {
        // One interstitial unit and two stories per ad.
        PortalSettings.load(JSONObject("""{"Ads":{"TabletStoriesInterstitial":{"UnitId":"/1/a"},"StoriesPerAdInReader":2}}"""))
        val reader = open("1003")
        // With two stories per ad, a null slot follows every second story: five stories become
        // seven entries, with nulls at 2 and 5, which moves 1003 to page 4.
        assertEquals(listOf(1001L, 1002, null, 1007, 1003, null, 1004), MyNewsApp.getCurrentStoryReaderList().map { it?.getIdNum() })
        val pager = reader.findViewById<ViewPager>(R.id.pager)!!
        assertEquals(4, pager.currentItem)
        assertEquals(stories[3].body, shownBody(reader))
        assertTrue(visibleTexts(pager).containsAll(listOf("Route 62 Crash Snarls Morning Commute", "Kim Harper")))
        // only the story shown is read; on the PAID portal it is a metered read
        assertEquals(listOf(true, false), listOf(1003L, 1007L).map { MyNewsApp.isStoryRead(it) })
        assertTrue(MyNewsApp.isStoryTracked(1003))
        // Page 5 is the null slot, which shows an ad.
        pager.currentItem = 5
        waitFor("the ad page") { hasAd(pager) }

        val missing = open("9999")
        assertEquals(7, MyNewsApp.getCurrentStoryReaderList().size) // its ad slots placed again, not added
        // An unknown id shows the error view and hides the pager.
        assertEquals(View.VISIBLE, missing.findViewById<View>(R.id.storyError).visibility)
        assertEquals(View.GONE, missing.findViewById<View>(R.id.pager).visibility)
    }

    @Test
    fun paywallOnceTheFreeReadsAreUsed() {
        assertEquals(stories[0].body, shownBody(open("1001")))
        val reader = open("1002")
        assertEquals(stories[1].body, shownBody(reader))
        // The three free reads are 1001, 1002 and 1003; this wait lets the pager build the page
        // next to 1002 before the last read is spent.
        waitFor("the next page") { reader.supportFragmentManager.fragments.size == 3 }
        assertEquals(stories[3].body, shownBody(open("1003")))
        // free reads used: the page made while one was left is walled when shown
        reader.findViewById<ViewPager>(R.id.pager).currentItem = 2
        val walled = shownBody(reader)
        // The walled page keeps the summary and a viewTwo section but not the body, and 1007 is
        // not counted as read.
        assertTrue(walled.contains(stories[2].summary) && walled.contains("viewTwo\">") && !walled.contains(stories[2].body))
        assertFalse(MyNewsApp.isStoryRead(1007))
        assertEquals(stories[0].body, shownBody(open("1001"))) // read before, still readable

        // the month's metered reads are read back from disc when the app starts again
        forgetReads()
        launchApp()
        // The app runs from its launcher to the home screen, by which point 1003 is back as read
        // and tracked.
        nextActivity(HomeActivity::class.java)
        assertTrue(MyNewsApp.isStoryRead(1003) && MyNewsApp.isStoryTracked(1003))
        assertFalse(MyNewsApp.haveFreeReadsAvailable())

        // without protection a story is read but not metered
        PortalSettings.load(JSONObject("""{"AuthProtection":0}"""))
        assertEquals(stories[4].body, shownBody(open("1004")))
        assertTrue(MyNewsApp.isStoryRead(1004) && !MyNewsApp.isStoryTracked(1004))
    }

    @Test
    fun paywallSignInLinkOpensTheSignInAndThePageIsDecidedAgain() {
        assertTrue(SplashActivity.initializePublishers(null)) // as the splash: the publisher whose subscriptions open stories
        // With no free reads, the first story opens walled.
        PortalSettings.load(JSONObject("""{"AuthFreeCount":0}"""))
        SignInService.register("subscriber", "pw", "101")
        val reader = reader("1001")
        val walled = shownBody(reader.get())
        assertTrue(walled.contains("<div id=\"login\"><a href=\"mynews360://signin\">Sign in</a>"))
        val page = reader.get().supportFragmentManager.fragments.first { it.isResumed }.requireView().findViewById<WebView>(R.id.readerBody)
        // The WebView client handles the sign-in link itself, returning true, and starts the form.
        assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "mynews360://signin")) // the tap
        // Paused and stopped, as when the form covers the reader.
        reader.pause().stop()
        val form = nextActivity(SignInActivity::class.java)
        form.findViewById<EditText>(R.id.signInUser).setText("subscriber")
        form.findViewById<EditText>(R.id.signInPassword).setText("pw")
        form.findViewById<View>(R.id.signInButton).performClick()
        waitFor("sign-in") { form.isFinishing }
        // Back on the reader, the page is decided again and now shows the full body to the
        // subscriber.
        reader.restart().resume()
        waitFor("the story") { shownBody(reader.get()) == stories[0].body }
    }
}
