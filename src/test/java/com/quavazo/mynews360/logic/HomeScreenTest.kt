/*
 * Robolectric tests that drive the home screen against the local PublisherApiServer and check its
 * blocks, their sizes, art and counters, and where each tap leads. home() starts the app from its
 * launcher intent and waits until that activity starts another. It then sets up a fresh
 * HomeActivity and waits until "Contact Us" is visible, as the sign that the blocks are built. A
 * tap is judged by the intent the shadow application recorded, which the test reads but does not
 * start. Sign-in, portal settings, read stories and the puzzles switch all outlive an activity, so
 * undo() puts each back after every test.
 */
package com.quavazo.mynews360.logic

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.*
import android.view.inputmethod.EditorInfo
import android.widget.*
import com.quavazo.accounts.SignInService
import com.quavazo.mynews360.*
import com.quavazo.standin.PublisherApiServer
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration.ofSeconds

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    /**
     * Each read shadows the application anew; its nextStartedActivity removes the intent it
     * returns, so each started activity is seen by one read only.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())
    private val looper get() = shadowOf(Looper.getMainLooper())
    private val extraPrefix = "com.quavazo.mynews360."

    /**
     * Activities are closed before the shared state is reset. The server is told to answer again
     * because weatherBlockAndItsZipEditor leaves it failing. Settings are downloaded again to drop
     * any settings() override. The read list and showPuzzles are reset because
     * navItemBlocksShowArtAndUnreadCount changes both.
     */
    @After
    fun undo() {
        closeActivities()
        User.signOut()
        startStandIn()
        PortalSettings.download()
        MyNewsApp.getListOfReadStories().clear()
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).showPuzzles = true
    }

    /**
     * The intent the launcher activity starts is only consumed, not set up, so the home screen
     * under test is the one newHome builds.
     */
    private fun home() = startStandIn().let { launchApp(); waitFor("splash") { app.nextStartedActivity != null }; newHome() }

    /**
     * Every call sets up another HomeActivity, and earlier ones stay open until closeActivities,
     * so a test must read the activity it was given.
     */
    private fun newHome() = setUpActivity(HomeActivity::class.java).also { h ->
        waitFor("blocks") { visibleTexts(h.get().window.decorView).contains("Contact Us") }
    }

    /**
     * Wraps the given JSON members in an Unsorted object:
     * settings("\"overview_blocks_style_phone\":1") loads
     * {"Unsorted":{"overview_blocks_style_phone":1}}.
     */
    private fun settings(s: String) = PortalSettings.load(JSONObject("{\"Unsorted\":{$s}}"))
    /**
     * Root views of the fragments of type T, in the fragment manager's order; T must extend
     * HomeScreenFragment or the cast throws.
     */
    private inline fun <reified T> HomeActivity.blocks() =
            supportFragmentManager.fragments.filterIsInstance<T>().map { (it as HomeScreenFragment).requireView() }
    /**
     * First block whose title view reads title, skipping blocks without a title view; no match
     * throws NoSuchElementException.
     */
    private fun HomeActivity.block(title: String) = blocks<HomeScreenFragment>().first { it.findViewById<TextView>(R.id.blockTitle)?.text == title }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shown(id: Int) = findViewById<View>(id).isShown
    /**
     * Fires the Done editor action after setting the text, as the keyboard would, so the screen's
     * own editor listener handles the input.
     */
    private fun View.type(id: Int, s: String) = findViewById<EditText>(id).run { setText(s); onEditorAction(EditorInfo.IME_ACTION_DONE) }
    /**
     * Null while the view has no drawable; a drawable that is not a BitmapDrawable throws
     * ClassCastException.
     */
    private fun View.image(id: Int) = findViewById<ImageView>(id).drawable as BitmapDrawable?
    private fun tap(v: View) = v.performClick().let { looper.idle(); app.nextStartedActivity }
    /**
     * Asserts that the tap started an intent naming T and returns it, so a test can read its
     * extras; a tap that starts nothing fails on the !!.
     */
    private inline fun <reified T> opens(v: View) = tap(v)!!.also { assertEquals(T::class.java.name, it.component!!.className) }
    /**
     * Message of the most recently shown alert dialog, which may be one shown earlier in the test.
     */
    private fun popup() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    @Test
    fun trendingSliderTurnsWhileResumed() {
        val h = home()
        val v = h.get().window.decorView
        val first = v.text(R.id.trendingTitle)
        assertEquals("Water Main Break Closes Market Avenue", first)
        // idleFor moves the main looper's clock on five seconds, running the slider's delayed
        // posts without real waiting.
        looper.idleFor(ofSeconds(5))
        val shown = v.text(R.id.trendingTitle)
        assertNotEquals(first, shown)
        // Once paused, the title stays the same across twice that time, so the slider does not
        // turn while paused.
        h.pause()
        looper.idleFor(ofSeconds(10))
        assertEquals(shown, v.text(R.id.trendingTitle))
    }

    @Test
    fun publicationBlocksInEachStyle() {
        val h = home()
        // The first two e-edition blocks; the first shows its front page and a lock while no
        // subscription is held.
        val (a, b) = h.get().blocks<EEditionBlockFragment>()
        waitFor("front page") { a.image(R.id.image) != null && a.shown(R.id.lock) }
        val gap = h.get().resources.getDimension(R.dimen.home_screen_block_spacing).toInt()
        assertEquals(gap, (b.layoutParams as ViewGroup.MarginLayoutParams).leftMargin)
        User.setSubscriptions(listOf(Subscription("101")))
        // Pause and resume make the blocks read the subscriptions again; subscription 101 removes
        // the lock from the first block only.
        h.pause().resume()
        assertEquals(listOf(false, true), listOf(a, b).map { it.shown(R.id.lock) })

        val s = a.layoutParams.width
        // Expected size by letter: s is a small block's width, l is two small blocks plus the gap
        // between them, and t is the screen height less a gap at each end. For example, s 100 and
        // gap 8 give l 208.
        val size = mapOf('s' to s, 'l' to s * 2 + gap, 't' to Device.getScreenSize().height - gap * 2)
        // style, + signed in (a block more): publication blocks' width, height.., last block's width
        for (case in "1-sssss 1+ssssl 2-llssl 3-lllls 4-ltlts".split(" ")) {
            if (case[1] == '+') User.signIn("reader", "token") else User.signOut()
            settings("\"eedition_blocks_style_phone\":${case[0]}")
            val home = newHome().get()
            // For "2-llssl" the letters expand to [l, l, s, s, l]: the first publication block is
            // l wide and high, the second is s by s, and the last home block is l wide. The case
            // string is the assertion message, so a failure names its case.
            assertEquals(case, case.drop(2).map { size[it] }, home.blocks<EEditionBlockFragment>()
                    .flatMap { listOf(it.layoutParams.width, it.layoutParams.height) } + home.blocks<HomeScreenFragment>().last().layoutParams.width)
        }
    }

    @Test
    fun overviewBlocksInBothLayouts() {
        // In the small-image layout the first two visible texts are the publication name and its
        // top story's title.
        val small = home().get().blocks<OverviewBlock_SmallImages>()[0]
        val top = listOf("The Canton Ledger", "City Council Approves Downtown Budget")
        waitFor("small images") { visibleTexts(small).take(2) == top }
        // Signed out, a tap on the first story opens the sign-in form instead of the story.
        opens<SignInActivity>(small.findViewById<ViewGroup>(R.id.storiesWrapper).getChildAt(0)) // signed out
        settings("\"overview_blocks_style_phone\":1")
        val large = newHome().get().blocks<OverviewBlock_LargeImage>()[0]
        waitFor("large image") { visibleTexts(large) == top + "Snow Crews Ready for First Storm" }
        User.signIn("reader", "token")
        User.setSubscriptions(listOf(Subscription("101")))
        // Signed in and subscribed to 101, a tap on the large story title opens the reader with
        // the story's id as a string extra.
        assertEquals("1012026121101", opens<StoryActivity>(large.findViewById(R.id.storyTitle)).getStringExtra(extraPrefix + "StoryId"))
    }

    @Test
    fun navItemBlocksShowArtAndUnreadCount() {
        // Switched off before home(), so the home screen in this test is built without it.
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).showPuzzles = false
        val home = home().get()
        assertTrue(listOf("Breaking News", "Local News", "High School Sports", "Games", "Contact Us", "Community").all { home.block(it).image(R.id.image) != null })
        val art = home.block("Breaking News").image(R.id.image)!!.bitmap
        // The centre pixel must be that opaque colour, so the test checks what the art shows, not
        // only that it is there.
        assertEquals(0xFFC62828.toInt(), art.getPixel(art.width / 2, art.height / 2))
        assertEquals("3", home.block("Breaking News").text(R.id.counter))
        assertFalse(home.block("Local News").shown(R.id.counter))
        assertFalse(visibleTexts(home.window.decorView).any { it in listOf("Opinion", "Puzzles", "SUBSCRIBER PERKS") })
        MyNewsApp.addReadStory(1001)
        // Marking 1001 read lowers the Breaking News counter from 3 to 2 on a home screen built
        // afterwards.
        assertEquals("2", newHome().get().block("Breaking News").text(R.id.counter))
    }

    @Test
    fun photoAndVideoBlocks() {
        val home = home().get()
        // The list holds the photo blocks followed by the video blocks, so with one photo block
        // the pair is that block and the first video block.
        val (photo, video) = home.blocks<HomeScreenPhotoBlockFragment>() + home.blocks<VideoBlockFragment>()
        waitFor("photo") { photo.image(R.id.currentImage) != null }
        val first = photo.image(R.id.currentImage)!!.bitmap.getPixel(0, 0)
        // Each check advances the clock one second, until the top-left pixel differs from the
        // first photo's, so the photo block moves on by itself.
        waitFor("next photo") { looper.idleFor(ofSeconds(1)); photo.image(R.id.currentImage)?.bitmap?.getPixel(0, 0) !in listOf(null, first) }
        waitFor("thumbnail") { video.image(R.id.currentImage) != null }
        // blocks made with no data and a width unlike their height: sized as asked, a tap opens nothing
        val art = android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)
        // Each factory gets 10 and then 20, and the assert expects width 20 and height 10, so
        // those arguments give the height first and then the width.
        for (b in listOf(BlockFragment.newInstance("", null, 10, 20, 0, null), HomeScreenPhotoBlockFragment.newInstance(art, 10, 20, null), VideoBlockFragment.newInstance(art, 10, 20, null))) {
            // commitNow attaches the fragment at once, so requireView on the next line has a view.
            home.supportFragmentManager.beginTransaction().add(R.id.homeBlocks, b).commitNow()
            assertEquals(listOf(20, 10), b.requireView().layoutParams.run { listOf(width, height) })
            assertNull(tap(b.requireView()))
        }
    }

    @Test
    fun tapsRouteByNavItemType() {
        User.signIn("reader", "token")
        val home = home().get()
        val id = extraPrefix + "ParentItemId"
        val c = opens<CategoryBlockActivity>(home.block("Breaking News"))
        // Category blocks pass their nav item id as ParentItemId, 1 for Breaking News; the intent
        // also yields a tracker screen name of CATEGORY: plus the title.
        assertEquals(1L, c.getLongExtra(id, 0))
        assertEquals("CATEGORY: Breaking News", GTracker.from(c).screenName)
        assertEquals(3L, opens<CategoryBlockActivity>(home.block("High School Sports")).getLongExtra(id, 0))
        // Community opens a list with a child picker rather than a category list, with its nav
        // item id 6.
        assertEquals(6L, opens<ListHeaderChildSelectActivity>(home.block("Community")).getLongExtra(id, 0))
        for ((title, page) in listOf("Games" to "games", "Contact Us" to "contact")) {
            // Web page blocks open a WebView on the server's pages path, ending in the page name:
            // games or contact.
            assertEquals("http://127.0.0.1:8360/api/pages/$page/", opens<WebViewActivity>(home.block(title)).getStringExtra(extraPrefix + "WebViewUrl"))
        }
        opens<PhotosBlockActivity>(home.blocks<HomeScreenPhotoBlockFragment>()[0])
        opens<VideoActivity>(home.blocks<VideoBlockFragment>()[0])
        opens<OffersActivity>(home.block("SUBSCRIBER PERKS"))
        opens<PuzzleActivity>(home.block("Puzzles"))
        val weather = home.blocks<WeatherBlock>()[0]
        // The forecast tap is made only once a temperature shows, after the weather has loaded.
        waitFor("weather") { weather.text(R.id.txTemp).isNotEmpty() }
        opens<ForcastActivity>(weather)
    }

    @Test
    fun weatherBlockAndItsZipEditor() {
        val h = home()
        val v = h.get().blocks<WeatherBlock>()[0]
        // The first weather answer, for zip 44720, shows 28°.
        waitFor("weather") { v.text(R.id.txTemp) == "28°" }
        assertEquals(listOf("light snow", "North Canton", "1"), listOf(R.id.currentConditions, R.id.txCityName, R.id.txAlerts).map { v.text(it) })
        assertEquals(R.drawable.weather_snow, shadowOf(v.findViewById<ImageView>(R.id.imWeather).drawable).createdFromResId)
        v.findViewById<View>(R.id.llCityName).performClick()
        assertNull(tap(v)) // no forecast while the editor is open
        v.type(R.id.edtxZip, "4470")
        // Four digits are refused with that popup, and the zip stays 44720.
        assertEquals("Requires valid zipcode", popup())
        assertEquals("44720", PortalSettings.getZipCode())
        v.type(R.id.edtxZip, "447021")
        // Six digits leave the zip at their first five, 44702, and the weather then reloads for
        // Canton.
        assertEquals("44702", PortalSettings.getZipCode())
        waitFor("new weather") { v.text(R.id.txCityName) == "Canton" }
        // no new rundate: the weather only
        PublisherApiServer.setFailing(true)
        h.pause().resume()
        waitFor("no weather") { v.text(R.id.currentConditions) == "Weather unavailable" }
        // The unavailable text appears in the same block view, still the last weather block, so
        // the resume did not build a new one.
        assertSame(v, h.get().blocks<WeatherBlock>().last())
    }

    @Test
    fun signedOutPublicationTapSignsInThenNeedsASubscription() {
        // The publication block that each sign-in below starts from.
        val block = home().get().block("The Canton Ledger")
        // signs in on the form the tap opens; the screen the sign-in then opens, if any
        fun signIn(user: String): Intent? {
            val signIn = setUpActivity(SignInActivity::class.java, opens<SignInActivity>(block))
            val form = signIn.get().window.decorView
            val button = form.findViewById<View>(R.id.signInButton)
            button.performClick()
            assertTrue(form.shown(R.id.signInError)) // empty fields
            form.type(R.id.signInUser, user)
            form.type(R.id.signInPassword, "pw")
            button.performClick()
            waitFor("sign-in") { signIn.get().isFinishing }
            signIn.close()
            return app.nextStartedActivity
        }
        SignInService.register("reader", "pw")
        // Both accounts use password pw; only subscriber holds publication 101.
        SignInService.register("subscriber", "pw", "101")
        assertNull(signIn("reader"))
        // Without 101, nothing opens, and the popup gives the reason.
        assertEquals("You do not have a subscription to this publication", popup())
        // Signing out again makes the next tap open the sign-in form, which opens<SignInActivity>
        // asserts.
        User.signOut()
        val edition = signIn("subscriber")!! // the sign-in service's subscriptions open the e-edition
        assertEquals(EEditionPDFActivity::class.java.name, edition.component!!.className)
        // The e-edition intent carries the publication id and the rundate as string extras.
        assertEquals(listOf("101", "2026-12-11"), listOf("PublicationId", "Rundate").map { edition.getStringExtra(extraPrefix + it) })
    }
}
