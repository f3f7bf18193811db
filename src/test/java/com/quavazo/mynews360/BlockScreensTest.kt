package com.quavazo.mynews360

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import com.quavazo.mynews360.api.NavItem
import com.quavazo.mynews360.logic.Download
import com.quavazo.mynews360.logic.PortalSettings
import com.quavazo.mynews360.logic.offers.Offer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The screens the home blocks open, each started from the intent its block sends. */
@RunWith(RobolectricTestRunner::class)
class BlockScreensTest {

    @Before
    fun standIn() = startStandIn()

    @After
    fun undo() {
        // Restores Offer's initial format (no prefix or suffix, with cents) and clears the zip
        // code so the config's default applies again.
        closeActivities()
        Offer.setCurrencyFormat("", "", true)
        PortalSettings.setZipCode(null)
    }

    /** Taps a home block with the data the home screen gives it and starts the screen it opens. */
    private fun <T : MyNewsActivity> open(cls: Class<T>, vararg data: Pair<String, java.io.Serializable>): T {
        // The home activity is only constructed, never created; its click handlers are called
        // directly.
        val home = Robolectric.buildActivity(HomeActivity::class.java).get()
        // The weather block has its own handler. Every other block passes its data as Bundle
        // extras.
        if (cls == ForcastActivity::class.java) home.onWeatherBlockClicked(true)
        else home.onBlockClicked(Bundle().apply { for ((k, v) in data) putSerializable(k, v) })
        return nextActivity(cls)
    }

    private fun rows(screen: MyNewsActivity): List<View> {
        val list = screen.findViewById<LinearLayout>(R.id.llItems)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun shows(screen: MyNewsActivity, vararg texts: String) =
        waitFor(texts.joinToString()) { visibleTexts(screen.window.decorView).containsAll(texts.toList()) }

    private fun webViewOf(screen: WebViewActivity) = screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView

    /**
     * !! fails the test when the download returns null.
     */
    private fun page(url: String) = String(Download.stream(url, null)!!)

    @Test
    fun photosShowEachAlbumWithItsFirstPhoto() {
        val screen = open(PhotosBlockActivity::class.java, "navItemType" to NavItem.NavItemType.PHOTOS)
        shows(screen, "Holiday Parade", "Friday Night Lights")
        // Images arrive after the titles, so the test waits until every row has a drawable.
        waitFor("the photos") { rows(screen).all { it.findViewById<ImageView>(R.id.itemImage).drawable != null } }
        assertEquals(2, rows(screen).size)
    }

    @Test
    fun videosShowThumbnailsAndATapViewsTheVideo() {
        val screen = open(VideoActivity::class.java, "navItemType" to NavItem.NavItemType.VIDEOS)
        shows(screen, "Parade Highlights", "Council Meeting Recap")
        waitFor("the thumbnails") { rows(screen).all { it.findViewById<ImageView>(R.id.itemImage).drawable != null } }

        rows(screen)[0].performClick()
        // The tap leaves the app with an ACTION_VIEW intent, which nextStartedActivity takes off
        // the queue.
        val view = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("http://127.0.0.1:8360/media/videos/801.mp4", view.dataString)
    }

    @Test
    fun offersShowTheirPricesInTheAppsCurrencyFormat() {
        // as MyNewsCMSApp sets it for enable_offers=true, currency_prefix=USD
        Offer.setCurrencyFormat("USD ", "", true)
        val screen = open(OffersActivity::class.java, "navItemType" to NavItem.NavItemType.PROMOTION)
        // Each description line starts with the formatted price. A price of 0 still prints with
        // cents, as USD 0.00.
        shows(screen, "Dinner for Two", "USD 25.00\nHalf off a dinner for two at Belden Grill.",
            "Car Wash", "USD 0.00\nOne free wash at Main Street Suds.")
    }

    @Test
    fun puzzlesOpenTheirPagesInTheWebView() {
        val screen = open(PuzzleActivity::class.java, "blockType" to "Puzzle")
        shows(screen, "Daily Crossword", "Sudoku")

        rows(screen)[1].performClick()
        // The second row's page is read back from the URL the web view last loaded.
        val url = webViewOf(nextActivity(WebViewActivity::class.java)).let { shadowOf(it).lastLoadedUrl }
        assertTrue(page(url).contains("<h1>Sudoku</h1>"))
    }

    @Test
    fun listHeaderShowsItsChildrenAsBlocksRoutedAsOnHome() {
        // The list header finds its children in MyNewsApp.NavItems, so they are loaded before the
        // screen opens.
        MyNewsApp.NavItems = NavItem.download(null)
        val screen = open(ListHeaderChildSelectActivity::class.java,
            "navItemType" to NavItem.NavItemType.LIST_HEADER, "navItemId" to 6L)
        shows(screen, "Opinion", "Events")
        val blocks = screen.supportFragmentManager.fragments.map { it.requireView() }
        assertEquals(2, blocks.size) // not the third child, of a type the app doesn't know
        assertTrue(blocks.all { it.findViewById<ImageView>(R.id.image).drawable != null })

        // a custom page: the page's path joined to the portal's address, shown in the web view
        blocks[1].performClick()
        val web = nextActivity(WebViewActivity::class.java)
        val url = shadowOf(webViewOf(web)).lastLoadedUrl
        assertEquals("http://127.0.0.1:8360/api/pages/events/", url)
        assertTrue(page(url).contains("<h1>Events</h1>"))

        // a category: its stories' screen
        blocks[0].performClick()
        val category = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(CategoryBlockActivity::class.java.name, category.component!!.className)
        // The category screen receives the tapped child's id, 7, as its parent item id.
        assertEquals(7L, category.getLongExtra("com.quavazo.mynews360.ParentItemId", 0))
    }

    @Test
    fun forecastShowsTheDaysOfTheZipOrANoteWhenThereAreNone() {
        val screen = open(ForcastActivity::class.java)
        // config's default_zip_code 44720
        shows(screen, "Saturday", "30\u00B0 light snow", "Sunday", "35\u00B0 overcast clouds", "Monday", "41\u00B0 clear sky")
        assertTrue(rows(screen).all { it.findViewById<ImageView>(R.id.itemImage).drawable != null })
        // The empty note stays hidden while there are days to show.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.emptyText).visibility)

        // the service knows 44702 but has no days for it
        PortalSettings.setZipCode("44702")
        // A fresh screen is opened so the new zip code is read.
        val empty = open(ForcastActivity::class.java)
        shows(empty, "Nothing to show right now.")
        assertEquals(0, rows(empty).size)
    }
}
