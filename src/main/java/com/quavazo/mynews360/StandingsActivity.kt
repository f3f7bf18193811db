/*
 * Shows one sport's standings table. onCreate takes the sport id and gender from the intent and
 * fetches the standings on a background thread. Back on the UI thread, and only if the activity is
 * still alive, it either shows a message or builds the table through addRow: a header row first,
 * then one row per team.
 */
package com.quavazo.mynews360

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.quavazo.mynews360.logic.ApiMts
import com.quavazo.mynews360.logic.GTracker
import com.quavazo.mynews360.logic.Tracking
import com.quavazo.mynews360.mtsapi.PortalStanding

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Standings of the sport picked in SportsSelectViewActivity (SPORTID, SPORTGENDER extras): a row per team
 * with its wins, losses, ties and league record, in the server's order.
 */
class StandingsActivity : MyNewsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_standings)
        // Missing extras fall back to 0, and that 0 is still sent as sport_id and filter_gender.
        val sportId = intent.getLongExtra("SPORTID", 0)
        val gender = intent.getIntExtra("SPORTGENDER", 0)
        doAsync {
            val api = ApiMts(MTS_STANDINGS_PATH, false)
            api.addParam("sport_id", sportId)
            api.addParam("filter_gender", gender)
            // Entries that do not parse (null) are left out.
            val standings = PortalStanding.parse(api.downloadAsJsonArray())?.filterNotNull()
            uiThread {
                // The download can outlive the activity, so once it is finishing or destroyed its
                // views are left alone.
                if (isFinishing || isDestroyed) {
                    return@uiThread
                }
                if (standings.isNullOrEmpty()) {
                    val message = findViewById<TextView>(R.id.standingsMessage)
                    // Null means parse gave back no list at all; an empty list means no entries
                    // were left after the null filter.
                    message.text = if (standings == null) "Unable to load the standings." else "No standings yet."
                    message.visibility = View.VISIBLE
                    return@uiThread
                }
                val rows = findViewById<ViewGroup>(R.id.standingsRows)
                // The header goes through the same row layout as the teams so its labels sit in
                // the same columns.
                addRow(rows, "Team", "W", "L", "T", "League")
                for (s in standings) {
                    // The league column joins the three league counts, so 5 wins, 2 losses and 1
                    // tie read "5-2-1".
                    addRow(rows, s.teamName, "${s.wins}", "${s.losses}", "${s.ties}", "${s.leagueWins}-${s.leagueLosses}-${s.leagueTies}")
                }
            }
        }
    }

    private fun addRow(rows: ViewGroup, team: String, wins: String, losses: String, ties: String, league: String) {
        // Inflating with attachToRoot false gives the row layout params from rows without adding
        // it; addView at the end adds it once.
        val row = layoutInflater.inflate(R.layout.standings_row, rows, false)
        row.findViewById<TextView>(R.id.standingTeam).text = team
        row.findViewById<TextView>(R.id.standingWins).text = wins
        row.findViewById<TextView>(R.id.standingLosses).text = losses
        row.findViewById<TextView>(R.id.standingTies).text = ties
        row.findViewById<TextView>(R.id.standingLeague).text = league
        rows.addView(row)
    }

    override fun getTrackingName(): GTracker? {
        return GTracker.for360(Tracking.Name360.STANDINGS)
    }

    companion object {
        private const val MTS_STANDINGS_PATH = "portal/standings/list/?"
    }
}
