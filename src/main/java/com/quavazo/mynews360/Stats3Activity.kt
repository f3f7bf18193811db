/*
 * Turns a sport's stat categories into swipeable tables. Stats3Activity downloads the categories
 * as a JSON array off the UI thread, then hands each one to a StatsCategoryFragment page, titled
 * by its "Name". Each fragment parses its own category and sorts the players by the first stat. It
 * measures the columns through CatSize with TextViews made by cell, the same factory that later
 * fills the table. It then lays out the header and one row per player through addCells and draws
 * the sort arrow at the first stat column.
 */
package com.quavazo.mynews360

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.quavazo.mynews360.logic.ApiMts
import com.quavazo.mynews360.logic.GTracker
import com.quavazo.mynews360.logic.Tracking
import com.quavazo.mynews360.mtsapi.RosterStatMin
import com.quavazo.mynews360.mtsapi.Stat
import com.quavazo.mynews360.mtsapi.StatCategoryMin
import com.quavazo.mynews360.stats2.CatFragHeaderView
import com.quavazo.mynews360.stats2.CatSize
import com.quavazo.mynews360.stats2.FragAdapter

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stats of the sport picked in SportsSelectViewActivity (SPORTID, SPORTGENDER extras): a page per stat
 * category, titled with its name.
 */
class Stats3Activity : MyNewsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stats3)
        val sportId = intent.getLongExtra("SPORTID", 0)
        val gender = intent.getIntExtra("SPORTGENDER", 0)
        doAsync {
            val api = ApiMts(MTS_STATS_PATH, false)
            api.addParam("sport_id", sportId)
            api.addParam("filter_gender", gender)
            val categories = api.downloadAsJsonArray()
            uiThread {
                // The download may finish after the activity has gone, and then the pager is not
                // built.
                if (isFinishing || isDestroyed) {
                    return@uiThread
                }
                // Null means nothing came back from the download; a zero-length array means the
                // sport has no categories yet.
                if (categories == null || categories.length() == 0) {
                    val message = findViewById<TextView>(R.id.statsMessage)
                    message.text = if (categories == null) "Unable to load the stats." else "No stats yet."
                    message.visibility = View.VISIBLE
                    return@uiThread
                }
                val adapter = FragAdapter(supportFragmentManager)
                for (i in 0 until categories.length()) {
                    val category = categories.getJSONObject(i)
                    // Each page gets its category's raw JSON, so the fragment needs no model built
                    // here.
                    adapter.addItem(StatsCategoryFragment.newInstance(category), category.getString("Name"))
                }
                findViewById<ViewPager>(R.id.statsPager).adapter = adapter
            }
        }
    }

    override fun getTrackingName(): GTracker? {
        return GTracker.for360(Tracking.Name360.STATS)
    }

    companion object {
        private const val MTS_STATS_PATH = "portal/stats/list/?"
    }
}

/**
 * One stat category as a table: a header row, then a row per player with the roster column and a column per
 * stat, sized by CatSize. The rows are sorted by the category's first stat, highest first, and the header's
 * arrow marks that column.
 */
class StatsCategoryFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.stats_category_page, container, false)
        // newInstance stored the category as a string; arguments survive fragment recreation, so a
        // rebuilt page parses the same JSON again.
        val json = JSONObject(requireArguments().getString(ARG_CATEGORY)!!)
        // The order of the Stats array sets the column order and decides which stat the rows are
        // sorted by.
        val stats = objects(json.getJSONArray("Stats")).map {
            Stat().apply { Id = it.getLong("Id"); Name = it.getString("Name"); Abbreviation = it.getString("Abbreviation") }
        }
        val sortStat = stats.firstOrNull()
        // Each player's values are keyed by the stat id as a string, and optString gives "" for a
        // missing one. The sort reads the first stat as a number and puts text that does not parse
        // at -1.0, so values "12", "", "3.5" order as 12, 3.5, then "". With no stats every key is
        // 0.0, and the stable sort keeps the server's order.
        val rows = objects(json.getJSONArray("Rosters")).map { r ->
            val values = r.getJSONObject("Stats")
            RosterStatMin(r.getString("FirstName"), r.getString("LastName"), stats.associate { it.Id to values.optString(it.Id.toString()) })
        }.sortedByDescending { if (sortStat == null) 0.0 else it.getStatString(sortStat.Id).toDoubleOrNull() ?: -1.0 }

        // Sample label and value cells are passed so the widths come from TextViews styled exactly
        // like the real cells.
        val size = CatSize.calculateStatWidths(rows, StatCategoryMin(stats), ROSTER_HEADER, cell("", true), cell("", false))
        // If the computed widths do not fit the screen, forceFit is called before any cell takes
        // its width from size.
        if (!size.FitsOnScreen) size.forceFit()

        // The header row uses the stat abbreviations in bold label cells, laid out with the same
        // widths as the data rows.
        addCells(view.findViewById(R.id.statsHeaderCells), size, stats, ROSTER_HEADER, stats.map { it.Abbreviation }, true)
        val table = view.findViewById<LinearLayout>(R.id.statsRows)
        for (row in rows) {
            val line = LinearLayout(requireContext())
            // Half a margin above and below each row leaves a full MARGIN between consecutive
            // rows.
            line.setPadding(0, CatSize.MARGIN / 2, 0, CatSize.MARGIN / 2)
            // First and last name go on separate lines so the roster column can stay narrow.
            addCells(line, size, stats, row.firstNameForStats + "\n" + row.lastNameForStats, stats.map { row.getStatString(it.Id) }, false)
            table.addView(line)
        }
        if (sortStat != null) {
            // Right of the sorted column's label, pointing down as the highest come first.
            val x = CatSize.MARGIN + size.RosterUseWidth + CatSize.MARGIN + size.StatSizes[sortStat.Id]!!.UseWidth
            view.findViewById<CatFragHeaderView>(R.id.statsHeader).drawArrow(x.toFloat(), false, false)
        }
        return view
    }

    // The roster cell, then a cell per stat in the category's order with a margin on both sides.
    private fun addCells(line: LinearLayout, size: CatSize, stats: List<Stat>, roster: String, values: List<String>, label: Boolean) {
        // The roster cell has only a left margin; the first stat's left margin separates the two.
        line.addView(cell(roster, label), LinearLayout.LayoutParams(size.RosterUseWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { leftMargin = CatSize.MARGIN })
        for ((i, stat) in stats.withIndex()) {
            val cell = cell(values[i], label)
            // Numbers align to the right edge of their column.
            cell.gravity = Gravity.END
            line.addView(cell, LinearLayout.LayoutParams(size.StatSizes[stat.Id]!!.UseWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .apply { leftMargin = CatSize.MARGIN; rightMargin = CatSize.MARGIN })
        }
    }

    // Also the views CatSize measures with (TextView.onMeasure needs layout params).
    private fun cell(text: String, label: Boolean) = TextView(requireContext()).apply {
        this.text = text
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A fixed size and style in every cell keeps the measured widths equal to the displayed
        // ones.
        textSize = 14f
        if (label) {
            // Passing the current typeface keeps its family and only adds bold.
            setTypeface(typeface, Typeface.BOLD)
            setTextColor(ContextCompat.getColor(context, R.color.text_light))
        } else {
            setTextColor(ContextCompat.getColor(context, R.color.text_dark))
        }
    }

    /**
     * getJSONObject throws if an element is not an object; that exception is not caught here.
     */
    private fun objects(array: JSONArray) = (0 until array.length()).map { array.getJSONObject(it) }

    companion object {
        private const val ARG_CATEGORY = "category"
        private const val ROSTER_HEADER = "Player"

        /**
         * A Bundle cannot hold a JSONObject, so the category travels as its string form.
         */
        fun newInstance(category: JSONObject) = StatsCategoryFragment().apply {
            arguments = Bundle().apply { putString(ARG_CATEGORY, category.toString()) }
        }
    }
}
