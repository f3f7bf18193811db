/*
 * Robolectric tests for the e-edition features: the PDF/JPEG page reader with its tabs, taps,
 * swipes and link hits, the not-available state, the links stored in the database, the gallery's
 * thumbnails and their page index when ad slots are present, the stories list, and the calendar,
 * which needs a subscription. Screens are built through setUpActivity from an intent carrying a
 * publication id, a rundate and a start page. The helpers then send touch events to the swipe view
 * and advance the main looper. cleanUp restores the shared static state that the tests change:
 * portal settings, the signed-in user and publication 101's active rundate.
 */
package com.quavazo.mynews360

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.*
import android.widget.*
import com.quavazo.mynews360.api.*
import com.quavazo.mynews360.data.AppDatabase
import com.quavazo.mynews360.data.repository.LinkRepository
import com.quavazo.mynews360.logic.*
import com.quavazo.standin.PublisherApiServer
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.Instant
import java.util.Calendar
import java.util.concurrent.TimeUnit.MILLISECONDS
import kotlin.concurrent.thread

/**
 * The extra key under which a started StoryActivity receives the story id; the tests read the id
 * back from the started intent.
 */
private const val STORY = "com.quavazo.mynews360.StoryId"

@RunWith(RobolectricTestRunner::class)
class EEditionTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs after every test, because the gallery test loads ad settings, the calendar test sets
     * subscriptions and picks a rundate, and some tests set the server failing. These calls bring
     * all of that back to a common starting point.
     */
    @After
    fun cleanUp() {
        closeActivities()
        startStandIn()
        PortalSettings.download()
        User.signOut()
        Publication.setActiveRundate("101", null)
    }

    /**
     * The rundate may be null and is then put as a null extra; the page defaults to 0. Returns the
     * controller rather than the activity, so a caller can recreate it.
     */
    private fun <T : Activity> start(cls: Class<T>, pub: String, date: String?, page: Int = 0) =
        setUpActivity(cls, Intent(app, cls).putExtra(EXTRA_PUBLICATION_ID, pub)
            .putExtra(EXTRA_RUNDATE, date).putExtra(EXTRA_START_PAGE, page))

    private fun reader(pub: String, date: String?, page: Int = 0) = start(EEditionPDFActivity::class.java, pub, date, page)

    private fun Activity.shown(id: Int) = findViewById<View>(id).isShown

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Flattens a view tree in preorder, each view before its children, so tests can filter by id
     * or type in tree order.
     */
    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf()

    /**
     * Every TextView under the tab strip, in tree order; tests index them by position, so the
     * order is the tab order.
     */
    private val Activity.tabs get() = views(findViewById(R.id.tabStrip)).filterIsInstance<TextView>()

    /**
     * Each call removes and returns the next started intent from the shadow application, so the
     * order of calls matters.
     */
    private fun next() = shadowOf(app).nextStartedActivity

    /**
     * Advances the main looper's clock by ms and runs the tasks that fall due in that time.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(ms, MILLISECONDS)

    // waits for the page in viewer, its tab selected
    private fun EEditionPDFActivity.turn(page: Int, viewer: Int, action: () -> Unit) {
        // The current bitmap references are captured before the action, so the wait below also
        // requires at least one of them to change identity. A page that is merely still showing
        // cannot satisfy it.
        val old = listOf(pdf, jpeg)
        action()
        waitFor("page $page") { _startPage == page && shown(viewer) && (pdf !== old[0] || jpeg !== old[1]) }
        // The first tab is selected for pages 0 to 2 and the second from page 3 on; for example,
        // page 4 gives [false, true].
        assertEquals(listOf(page < 3, page >= 3), tabs.map { it.isSelected })
    }

    // a tap, or a swipe by dx
    private fun Activity.touch(x: Float, y: Float, dx: Float = 0f) {
        // All three events share down time t, and their event times are t, t+20 and t+40 ms.
        val t = SystemClock.uptimeMillis()
        for ((i, action) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex()) {
            // x moves by dx*i/2. For touch(250f, 200f, -200f) the events land at x 250, 150 and
            // 50; with dx 0 the gesture is a tap.
            findViewById<View>(R.id.swipeView).dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x + dx * i / 2, y, 0))
        }
        // The looper runs 400 ms past the gesture, so work posted with a delay by the touch
        // handlers runs before the caller checks the result.
        idle(400)
    }

    // at the scale the reader draws PDF links
    private fun EEditionPDFActivity.tapLink(page: String, target: String) {
        // The first link on that page with the given target. The !! fails the test if the links
        // have not loaded or the page has none.
        val link = viewModel.pageLinks.value!![page]!!.first { it.target == target }
        // Scales the e-edition DPI by the swipe view's width over 1080; for example, a width of
        // 540 with a DPI of 150 gives 75.
        val dpi = findViewById<View>(R.id.swipeView).width / 1080f * MyNewsApp.getEeditionDPI()
        // The rectangle is sized against the PDF view's height, the same height the reader draws
        // the page into.
        val rect = link.getRectangle(dpi, findViewById<View>(R.id.pdfView).height)
        touch(rect.centerX(), rect.centerY())
    }

    @Test
    fun readerShowsTheEditionTurnsPagesAndFollowsLinks() {
        startStandIn()
        // Tips are switched on so the overlay appears; the click on it below dismisses it, and the
        // check after recreate shows it stays dismissed.
        AppConfig.getInstance(app).showEEditionReaderTips = true
        val controller = reader("101", "2026-12-11")
        var a = controller.get()
        waitFor("A1") { a.shown(R.id.pdfView) }
        assertEquals(listOf("Front Page", "Sports"), a.tabs.map { "${it.text}" })
        a.click(R.id.tipsOverlay)
        // Page 1 shows in the JPEG view; the next test opens that same page and finds no PDF for
        // it.
        a.turn(1, R.id.jpegView) { a.click(R.id.tapRight) }

        // After recreate, the activity must come back on page 1 with the tips overlay still
        // hidden.
        controller.recreate()
        a = controller.get()
        waitFor("A2 again") { a.shown(R.id.jpegView) }
        assertEquals(listOf(1, false), listOf(a._startPage, a.shown(R.id.tipsOverlay)))

        // The second tab jumps to page 3, a swipe of -200 px moves on to 4, and tapLeft returns to
        // 3.
        a.turn(3, R.id.pdfView) { a.tabs[1].performClick() }
        a.turn(4, R.id.jpegView) { a.touch(250f, 200f, -200f) }
        a.turn(3, R.id.pdfView) { a.click(R.id.tapLeft) }
        // A link on B1 whose target is the A1 page id turns the reader back to page 0.
        a.turn(0, R.id.pdfView) { a.tapLink("101-20261211-B1", "101-20261211-A1") }
        // A link whose target is not a page id opens StoryActivity with that target as its story
        // id.
        a.tapLink("101-20261211-A1", "1012026121101")
        assertEquals("1012026121101", nextActivity(StoryActivity::class.java).intent.getStringExtra(STORY))
    }

    @Test
    fun pageWithoutPdfShowsItsJpegWithTappableLinks() {
        startStandIn()
        val a = reader("101", "2026-12-11", 1).get()
        val view = a.findViewById<PinchableImage>(R.id.jpegView)
        waitFor("the JPEG") { a.shown(R.id.jpegView) && a.viewModel.pageLinks.value != null }
        val bitmap = a.jpeg!!.get()!!
        assertEquals(listOf(816, 1056), listOf(bitmap.width, bitmap.height)) // 612x792 pt at 96 dpi
        // The link rectangle is computed at 96 dpi against the bitmap, then mapped through the
        // image matrix into the view's content area. Padding is added because the matrix does not
        // include it.
        val rect = a.viewModel.pageLinks.value!!["101-20261211-A2"]!![0].getRectangle(96f, bitmap.height)
        view.imageMatrix.mapRect(rect)
        a.touch(rect.centerX() + view.paddingLeft, rect.centerY() + view.paddingTop)
        // next() is read directly here; only the started intent is checked, not a built activity.
        assertEquals("1012026121102", next().getStringExtra(STORY))
    }

    @Test
    fun missingPagesAndEditionsShowNotAvailable() {
        startStandIn()
        // Editions are loaded while the server still works, so the reader can find the edition in
        // memory after the server starts failing below.
        assertTrue(SplashActivity.initializePublishers(null)) // editions kept in memory
        PublisherApiServer.setFailing(true)
        val a = reader("102", "2026-12-09", 1).get() // no PDF, and now no JPEG
        val swipe = a.findViewById<InterruptingRelativeLayout>(R.id.swipeView)
        // Requires both the message and the swipe view's interceptTouchEvents flag.
        waitFor("not available") { a.shown(R.id.notavaliable) && swipe.interceptTouchEvents }
        PublisherApiServer.setFailing(false)
        // With the server working again, another rundate of publication 101 and an unknown
        // publication id with a null rundate must each end with no pages and the message.
        for ((pub, rundate) in listOf("101" to "2026-12-01", "999" to null)) {
            val b = reader(pub, rundate).get()
            waitFor(pub) { b.shown(R.id.notavaliable) && b._pages.isEmpty() }
        }
    }

    @Test
    fun editionLinksAreStoredRenewedAndExpired() {
        startStandIn()
        val dao = AppDatabase.getInstance(app).linkDao()
        // Sixty seconds past LinkRepository.TIMEOUT, so links stamped with this time count as
        // expired. The "kept" link below is stamped an hour later and must survive.
        val old = Instant.now().minus(LinkRepository.TIMEOUT).minusSeconds(60)
        fun link(page: String, at: Instant) = Link(page, 50f, 40f, 9f, 9f, 2, "x", 0, at)
        // The database writes and the download run on a separate thread, which is joined, so all
        // writes are finished before the checks.
        thread {
            // Links already stored for this edition are deleted first, so earlier runs cannot
            // change the counts.
            runBlocking { dao.deleteLinks(dao.getAllLinks()!!.filter { it.pageId.startsWith("102-20261202") }) }
            dao.insertLink(link("102-20261202-1", old)) // at a link of the edition: renewed
            dao.insertLink(link("gone", old))
            dao.insertLink(link("kept", old.plusSeconds(3600)))
            Publication.download("102", "2026-12-02", null, false)
        }.join()
        val links = runBlocking { dao.getAllLinks() }!!.groupBy { it.pageId }
        // The expired link "gone" is deleted, "kept" keeps its one row, and page 3 of the edition
        // gets exactly one link from the download.
        assertEquals(listOf(null, 1, 1), listOf(links["gone"], links["kept"]?.size, links["102-20261202-3"]?.size))
        val page1 = links["102-20261202-1"]!!
        // Page 1 holds both the old "x" row and the downloaded link, and the next line requires
        // fresh retrieval times on all of its rows, so the old row was renewed rather than left
        // stale.
        assertEquals(setOf("x", "1022026120201"), page1.map { it.target }.toSet())
        assertTrue(page1.all { it.retrievedDate.isAfter(Instant.now().minusSeconds(60)) })
    }

    @Test
    fun galleryOpensTheReaderAtThePagesOverallIndex() {
        startStandIn()
        assertTrue(SplashActivity.initializePublishers(null))
        val g = start(GalleryActivity::class.java, "101", null).get()
        val sections = g.findViewById<View>(R.id.sectionWrapper)
        fun pages() = views(sections).filter { it.id == R.id.image }
        // Waits for five thumbnails, each with an image loaded.
        waitFor("the thumbnails") { pages().size == 5 && pages().all { (it as ImageView).drawable != null } }
        assertEquals(listOf("Front Page", "Sports"), visibleTexts(sections))
        (pages()[3].parent as View).performClick()
        val a = setUpActivity(EEditionPDFActivity::class.java, next()).get()
        waitFor("B1") { a.shown(R.id.pdfView) }
        // Thumbnail 3 opens the reader at page 3 with the second tab selected.
        assertEquals(listOf(3, false, true), listOf(a._startPage) + a.tabs.map { it.isSelected })
        g.click(R.id.publicationBtn)
        // The publication button starts a screen whose intent carries publication 101.
        assertEquals("101", next().getStringExtra(EXTRA_PUBLICATION_ID))

        // with an ad slot after every 2 pages the reader's list is [A1, A2, ad, A3, B1, ad, B2, ad]
        PortalSettings::class.java.getDeclaredMethod("load", JSONObject::class.java).apply { isAccessible = true }
            .invoke(null, JSONObject("""{"Ads":{"EEditionInterstitial":{"UnitId":"/1/e"},"PagesPerAdInEEdition":2}}"""))
        val withAds = start(GalleryActivity::class.java, "101", null).get().findViewById<View>(R.id.sectionWrapper)
        waitFor("the thumbnails") { views(withAds).count { it.id == R.id.image } == 5 }
        (views(withAds).filter { it.id == R.id.image }[4].parent as View).performClick()
        val b = setUpActivity(EEditionPDFActivity::class.java, next()).get()
        waitFor("B2") { b.shown(R.id.jpegView) }
        // Thumbnail 4 is B2, which sits at index 6 in the reader's list once ad slots are
        // included, so the start page must index the list with ads.
        assertEquals("101-20261211-B2", b._pages[b._startPage]!!.id)
    }

    @Test
    fun storiesListShowsTheEditionsStoriesBySection() {
        startStandIn()
        val list = start(MyNewsLegacyActivity::class.java, "101", "2026-12-10").get().findViewById<ViewGroup>(R.id.legacySections)
        waitFor("the stories") { visibleTexts(list).isNotEmpty() }
        // Section headers and story titles come in one list, each header followed by its stories.
        assertEquals(listOf("Front Page", "City Council Approves Downtown Budget", "Snow Crews Ready for First Storm",
            "Sports", "Bulldogs Win Season Opener"), visibleTexts(list))
        // Child 2 is the second story under the first header, so headers and stories are each
        // direct children of the list.
        list.getChildAt(2).performClick()
        val story = nextActivity(StoryActivity::class.java)
        assertEquals("Snow Crews Ready for First Storm", visibleTexts(story.window.decorView)[0])
    }

    @Test
    fun calendarNeedsASubscriptionAndOpensThePickedEdition() {
        startStandIn()
        val a = reader("101", "2026-12-11").get()
        waitFor("A1") { a.shown(R.id.pdfView) }
        fun calendar() = a.supportFragmentManager.findFragmentByTag("com.quavazo.mynews360.Calendar")
        a.click(R.id.calendarBtn)
        // The sleep and the idle give any asynchronous work a chance to show the calendar before
        // the test asserts that it did not.
        Thread.sleep(1000)
        idle(100)
        assertNull(calendar())

        User.setSubscriptions(listOf(Subscription("101")))
        a.click(R.id.calendarBtn)
        waitFor("the calendar") { calendar()?.view != null }
        fun texts() = views(calendar()!!.view!!).filterIsInstance<TextView>()
        fun days() = texts().filter { it.isEnabled && it.text.matches(Regex("\\d+")) }.map { "${it.text}" }
        // the current month, its edition days enabled
        val today = Calendar.getInstance()
        // Calendar.MONTH counts from 0, so 11 here and 10 in the repeat count below are the
        // twelfth and eleventh months. Days are enabled only when the current month holds the
        // editions of the 10th and 11th; otherwise the list is empty.
        assertEquals(if (today.get(Calendar.YEAR) == 2026 && today.get(Calendar.MONTH) == 11) listOf("10", "11") else listOf(), days())
        // back to November 2026, the month of the edition of the 28th
        repeat((today.get(Calendar.YEAR) - 2026) * 12 + today.get(Calendar.MONTH) - 10) { texts().first { it.text == "<" }.performClick() }
        assertEquals(listOf("28"), days())
        texts().first { it.text == "28" }.performClick()
        // The picked day goes into the started intent's rundate extra and also becomes publication
        // 101's active rundate, which cleanUp clears.
        assertEquals("2026-11-28", next().getStringExtra(EXTRA_RUNDATE))
        assertEquals("2026-11-28", Publication.getActiveRundate("101"))
    }
}
