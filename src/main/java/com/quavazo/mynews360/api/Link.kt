package com.quavazo.mynews360.api

import android.graphics.Color
import android.graphics.RectF
import androidx.room.Entity
import androidx.room.PrimaryKey
import org.json.JSONObject
import org.threeten.bp.Instant

/**
 * A tappable area of an eEdition page. STORY links open the story whose id is target; JUMP links
 * go to the page whose id is target.
 *
 * Position and size are in PDF points (1/72 inch) with the origin at the page's bottom-left
 * corner, as in the PDF the page is rendered from.
 */
@Entity(tableName = "links")
data class Link(
    var pageId: String,
    var x: Float,
    var y: Float,
    var width: Float,
    var height: Float,
    var type: Int,
    var target: String,
    var color: Int,
    var retrievedDate: Instant
) {
    /**
     * Left at 0 so that Room assigns the id when the link is inserted.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    /**
     * Links store linkTypeValue rather than the ordinal, so reordering the constants leaves stored
     * rows readable.
     */
    enum class LinkType(val linkTypeValue: Int) {
        STORY(1), JUMP(2)
    }

    /**
     * The link's area in pixels on a page rendered at dpi, whose height is pageHeightPx. The y axis
     * is flipped, so the top of the result is measured from the top of the page.
     */
    fun getRectangle(dpi: Float, pageHeightPx: Int): RectF {
        val scale = dpi / POINTS_PER_INCH
        // Example: at 144 dpi the scale is 2; a link at y 100 with height 50 on a 1584 px page
        // spans top 1584 - 300 = 1284 to bottom 1584 - 200 = 1384.
        return RectF(x * scale, pageHeightPx - (y + height) * scale,
                (x + width) * scale, pageHeightPx - y * scale)
    }

    companion object {
        private const val POINTS_PER_INCH = 72f

        /**
         * Reads one link of a page's JSON: "x", "y", "width", "height" (points), "type" ("STORY" or
         * "JUMP"), "target" and "color" ("#RRGGBB", drawn see-through over the page).
         */
        @JvmStatic
        fun fromJson(pageId: String, json: JSONObject): Link {
            // A missing field, an unknown type or a bad color throws here, and the caller's page
            // read fails with it.
            return Link(pageId,
                    json.getDouble("x").toFloat(), json.getDouble("y").toFloat(),
                    json.getDouble("width").toFloat(), json.getDouble("height").toFloat(),
                    LinkType.valueOf(json.getString("type")).linkTypeValue,
                    json.getString("target"), Color.parseColor(json.getString("color")), Instant.now())
        }
    }
}
