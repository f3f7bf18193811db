/*
 * Robolectric tests of the sports screens against the local PublisherApiServer. They cover how the
 * sport chooser routes to stats or standings by parent item id, how stat page columns are sized,
 * the message shown when loading fails, how standings parsing handles missing fields, the display
 * rules for game events, and an app start with only AppMts set up. mtsStandIn starts the server
 * and points AppMts at it before each test. standInBack turns failing mode off after each test,
 * because several tests switch it on.
 */
package com.quavazo.mynews360

import android.content.Intent
import android.text.Layout
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.quavazo.mynews360.logic.ApiMts
import com.quavazo.mynews360.logic.App360
import com.quavazo.mynews360.logic.AppMts
import com.quavazo.mynews360.logic.Device
import com.quavazo.mynews360.mtsapi.Game
import com.quavazo.mynews360.mtsapi.PortalStanding
import com.quavazo.mynews360.mtsapi.RosterStatMin
import com.quavazo.mynews360.mtsapi.Stat
import com.quavazo.mynews360.mtsapi.StatCategoryMin
import com.quavazo.mynews360.mtsapi.Sport
import com.quavazo.mynews360.mtslogic.EventType
import com.quavazo.mynews360.mtslogic.FilterGender
import com.quavazo.mynews360.stats2.CatSize
import com.quavazo.mynews360.stats2.FragAdapter
import com.quavazo.standin.PublisherApiServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.math.ceil

@RunWith(RobolectricTestRunner::class)
class SportsTest {

    @Before
    fun mtsStandIn() {
        startStandIn()
        // Portal 37, with AppMts's api and media paths set to the local server.
        AppMts.setup(37, "http://127.0.0.1:8360/api/", "http://127.0.0.1:8360/media/", "", "", "MTS", false)
    }

    @After
    fun standInBack() {
        closeActivities()
        PublisherApiServer.setFailing(false)
    }

    private fun intent(cls: Class<*>) = Intent(RuntimeEnvironment.getApplication(), cls)

    @Test
    fun sportsScreenOpensStatsOrStandingsByParentItemId() {
        // Expected standings text in reading order: the header row, then each team's name, wins,
        // losses, ties and league record.
        val standings = listOf("Team", "W", "L", "T", "League", "Central Panthers", "1", "0", "0", "1-0-0",
                "North Bulldogs", "1", "1", "0", "1-1-0", "Westfield Rams", "1", "1", "0", "1-1-0", "Perry Pirates", "0", "1", "0", "0-1-0")
        // Pairs a parent item id with the screen it should open: 1 and a missing id open stats, 7
        // opens standings. For the null case no extra is put at all.
        for ((parentItemId, target) in listOf(1 to Stats3Activity::class.java, 7 to StandingsActivity::class.java, null to Stats3Activity::class.java)) {
            val intent = intent(SportsSelectViewActivity::class.java)
            if (parentItemId != null) intent.putExtra(MyNewsApp.PARENTITEM_ID, parentItemId)
            val sports = setUpActivity(SportsSelectViewActivity::class.java, intent).get()
            val names = listOf("Boys Basketball", "Girls Basketball", "Football", "Soccer")
            waitFor("the sport blocks") { visibleTexts(sports.window.decorView) == names }

            // The label's parent is the block that takes the click.
            val block = textViews(sports.window.decorView).first { it.text == "Girls Basketball" }.parent as View
            block.performClick()
            val screen = nextActivity(target)
            // Whichever screen opens, the intent carries sport id 1 and the women's gender value
            // for the girls' block.
            assertEquals(1L, screen.intent.getLongExtra("SPORTID", 0))
            assertEquals(FilterGender.WOMEN.intValue, screen.intent.getIntExtra("SPORTGENDER", 0))
            if (screen is StandingsActivity) {
                waitFor("the standings") { visibleTexts(screen.window.decorView) == standings }
            } else {
                // A player's name appears with a newline between its two parts.
                waitFor("the stats") { visibleTexts(screen.window.decorView).containsAll(listOf("Scoring", "PTS", "Jada\nMoss", "112")) }
            }
        }
    }

    @Test
    fun statsPagesSizeEachColumnToItsWidestEntry() {
        val stats = setUpActivity(Stats3Activity::class.java,
                intent(Stats3Activity::class.java).putExtra("SPORTID", 1L).putExtra("SPORTGENDER", 2)).get()
        val pager = stats.findViewById<ViewPager>(R.id.statsPager)
        // The pager has no adapter until the stats have loaded.
        waitFor("the stat pages") { pager.adapter != null }
        val adapter = pager.adapter as FragAdapter
        assertEquals(listOf("Scoring", "Rebounding"), (0 until adapter.count).map { adapter.getPageTitle(it) })

        // requireView fails unless the first page's fragment already has a view.
        val page = adapter.getItem(0).requireView()
        waitFor("the page laid out") { page.width > 0 }
        val header = page.findViewById<LinearLayout>(R.id.statsHeaderCells)
        val rows = page.findViewById<LinearLayout>(R.id.statsRows)
        val lines = listOf(header) + (0 until rows.childCount).map { rows.getChildAt(it) as LinearLayout }
        // sorted by the first stat (points), highest first
        assertEquals(listOf("PTS", "112", "88", "65", "47"), lines.map { (it.getChildAt(1) as TextView).text.toString() })

        // every column is as wide as its widest entry and 2px (the roster column at most 40% of the screen), in every row
        val cap = Device.getScreenSize().width * 0.4f
        for (column in 0 until header.childCount) {
            val cells = lines.map { it.getChildAt(column) as TextView }
            // The widest unwrapped text width in the column plus 2 px.
            val widest = cells.maxOf { Layout.getDesiredWidth(it.text, it.paint) } + 2
            // Rounded up, and for column 0 capped first. On a 400 px screen the cap is 160, so a
            // widest of 180.4 gives 160; in another column, 97.3 gives 98.
            val width = ceil(if (column == 0) minOf(widest, cap) else widest).toInt()
            for (cell in cells) {
                // Each cell starts where its header does, so the columns line up across rows.
                assertEquals(header.getChildAt(column).left, cell.left)
                assertEquals("${cell.text}", width, cell.width)
            }
        }

        // a category too wide for the screen reports that it does not fit, so the page calls forceFit
        fun cell() = TextView(stats).apply { layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) }
        // Twenty stats, ids 1 to 20, each with its own name and abbreviation, make the wide
        // category.
        val wide = StatCategoryMin((1L..20L).map { n -> Stat().apply { Id = n; Name = "Stat $n"; Abbreviation = "ST$n" } })
        assertFalse(CatSize.calculateStatWidths(listOf(RosterStatMin("Ann", "Lee", mapOf())), wide, "Player", cell(), cell()).FitsOnScreen)
    }

    @Test
    fun statsAndStandingsSayWhenTheyCannotLoad() {
        // Failing mode is set before both screens open; standInBack turns it off again.
        PublisherApiServer.setFailing(true)
        for ((cls, id) in listOf(Stats3Activity::class.java to R.id.statsMessage, StandingsActivity::class.java to R.id.standingsMessage)) {
            val screen = setUpActivity(cls, intent(cls).putExtra("SPORTID", 1L).putExtra("SPORTGENDER", 2)).get()
            val message = screen.findViewById<TextView>(id)
            waitFor("the message") { message.visibility == View.VISIBLE }
            assertTrue(message.text.startsWith("Unable to load"))
        }
    }

    @Test
    fun standingsWithAMissingFieldParseToNull() {
        // Fetches the raw standings array for sport 1 and gender 2, so single fields can be
        // removed before parsing.
        val api = ApiMts("portal/standings/list/?", false)
        api.addParam("sport_id", 1)
        api.addParam("filter_gender", 2)
        val json = api.downloadAsJsonArray()
        json.getJSONObject(1).remove("Wins") // a Standing field
        json.getJSONObject(2).remove("LevelId") // a PortalStanding field

        // The parsed list keeps all four entries, with null at each broken index, so positions
        // still match the JSON array.
        val standings = PortalStanding.parse(json)
        assertEquals(4, standings.size)
        assertNull(standings[1])
        assertNull(standings[2])
        val first = standings[0]
        assertEquals(listOf("Central Panthers", "Girls Basketball", FilterGender.WOMEN, 41L), listOf(first.teamName, first.sport.name, first.gender, first.leagueId))
        // Overall wins, losses and ties, then league wins, losses and ties.
        assertEquals(listOf(1, 0, 0, 1, 0, 0), listOf(first.wins, first.losses, first.ties, first.leagueWins, first.leagueLosses, first.leagueTies))
    }

    @Test
    fun scoresFeedEventsFollowTheDisplayRules() {
        fun shown(game: Game) = listOf(game.displayTime, game.homeFinal, game.awayFinal)
        val girls = Game.download(1, FilterGender.WOMEN.intValue, 1, 10)!!
        // The order in which the events come back, which the destructuring below relies on.
        assertEquals(listOf(9005L, 9004L, 9001L, 9002L, 9003L), girls.map { it.id })
        // Takes the first three events in that order.
        val (tba, half, final) = girls
        assertEquals(EventType.GAME, final.type)
        assertEquals(listOf("F", "64", "61"), shown(final))
        assertEquals(listOf("Half", "21", "24"), shown(half))
        assertEquals(listOf("TBA", "", ""), shown(tba))

        // not played yet: the start time, no scores
        val boys = Game.download(1, FilterGender.MEN.intValue, 1, 1)!!
        // A single game that has not been played yet.
        assertEquals(listOf(listOf("7:30 PM", "", "")), boys.map { shown(it) })
        // not a score (isScore false): the scores stay hidden even when final
        val json = JSONObject("""{"Id":1,"Period":"Final","HomeFinal":64,"AwayFinal":61,"StartDate":{"Date":"2026-12-11T19:30:00"}}""")
        assertEquals(listOf("7:30 PM", "", ""), shown(Game.parse(json, false)))
        // no start date: "TBA" and no date; no period: the scores without one; no isScore: not a score
        val bare = Game.parse(JSONObject("""{"Id":2}"""), null)
        // The fourth item is the display date, which is empty without a start date.
        assertEquals(listOf("TBA", "", "", ""), shown(bare) + bare.displayDate)
        assertEquals(listOf("", "3", "1"), shown(Game.parse(JSONObject("""{"Id":3,"HomeFinal":3,"AwayFinal":1}"""), null)))
        assertFalse(bare.isScore)
    }

    @Test
    fun mtsAppStartsAndItsSplashLoadsTheSports() {
        // only MTS set up, as MyNewsCMSApp does for an app_type other than MN360, and no sports in memory yet
        App360::class.java.getDeclaredField("_enabled").apply { isAccessible = true }.setBoolean(null, false)
        Sport::class.java.getDeclaredField("sSports").apply { isAccessible = true }.set(null, null)
        // Launching the app must still reach home when App360 is off and no sports are held in
        // memory.
        launchApp()
        nextActivity(HomeActivity::class.java)
        PublisherApiServer.setFailing(true) // the screen finds the list in memory: it asks for nothing
        val sports = setUpActivity(SportsSelectViewActivity::class.java, intent(SportsSelectViewActivity::class.java)).get()
        waitFor("the sport blocks") { visibleTexts(sports.window.decorView) == listOf("Boys Basketball", "Girls Basketball", "Football", "Soccer") }
    }

    /**
     * Collects every TextView depth first in child order, shown or not, so the chooser test can
     * find a label by its exact text.
     */
    private fun textViews(v: View): List<TextView> =
        if (v is TextView) listOf(v)
        else if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { textViews(v.getChildAt(it)) }
        else emptyList()
}
