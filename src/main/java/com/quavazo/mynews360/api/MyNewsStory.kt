package com.quavazo.mynews360.api

import android.content.Context
import androidx.core.text.HtmlCompat
import com.quavazo.mynews360.MyNewsApp
import com.quavazo.mynews360.logic.AuthorInfo
import org.json.JSONObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A story of an e-edition publication, read from the edition's JSON. Its STORY links on the
 * edition's pages point to it by id.
 */
class MyNewsStory : Story() {
    private var id: String = ""
    private var date: Calendar? = null

    // Name of the edition section the story runs in.
    var section: String = ""
        private set

    override fun getId(): String {
        return id
    }

    // E-edition ids are strings; -1 when the id is not a number.
    override fun getIdNum(): Long {
        // toLongOrNull also gives null for "", so "00123" gives 123, while "A12" or a missing id
        // gives -1.
        return id.toLongOrNull() ?: -1L
    }

    /**
     * An e-edition story has no paywall of its own: the edition it belongs to is opened only after
     * the subscription check (HomeActivity, the overview blocks), so the body is never withheld.
     */
    override fun getBody(context: Context, payWalled: AtomicBoolean?): String {
        payWalled?.set(false)
        return body
    }

    override fun getPostDate(): Calendar? {
        return date
    }

    // Edition stories carry no media list.
    override fun getMedia(): List<Media>? {
        return null
    }

    companion object {
        /**
         * Reads one story object of the edition's JSON: "id", "title", "body" (HTML), "summary",
         * "byline", "date" (MyNewsApp.DATE_FORMAT) and "section". Missing fields stay empty; an
         * empty summary is cut from the body's text.
         */
        @JvmStatic
        fun fromJson(json: JSONObject): MyNewsStory {
            val story = MyNewsStory()
            story.id = getString(json, "id")
            story.title = getString(json, "title")
            story.body = getString(json, "body")
            // This text, without markup and trimmed, is what an empty summary is cut from.
            story.bodyNoHtml = HtmlCompat.fromHtml(story.body, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim()

            val summary = getString(json, "summary")
            // isBlank counts a summary of only whitespace as missing.
            story.summary = if (summary.isBlank()) Story.createBodyPreview(story.bodyNoHtml) else summary

            val byline = getString(json, "byline")
            if (byline.isNotBlank()) {
                // Without a byline, authorInfo keeps whatever Story sets by default.
                story.authorInfo = AuthorInfo(byline)
            }

            story.section = getString(json, "section")
            story.date = parseDate(getString(json, "date"))
            return story
        }

        // optString turns a JSON null into "null", so null and missing fields are read as "".
        private fun getString(json: JSONObject, name: String): String {
            return if (json.isNull(name)) "" else json.optString(name, "")
        }

        private fun parseDate(text: String): Calendar? {
            if (text.isBlank()) {
                return null
            }
            return try {
                // A new SimpleDateFormat is made on each call because the class is not
                // thread-safe. Locale.US makes month and day names parse the same under any device
                // locale.
                val format = SimpleDateFormat(MyNewsApp.DATE_FORMAT.toPattern(), Locale.US)
                val calendar = Calendar.getInstance()
                // parse(String) throws ParseException rather than returning null, and ignores text
                // after the date, so a bad date leaves the story undated.
                calendar.time = format.parse(text)!!
                calendar
            } catch (e: ParseException) {
                null
            }
        }
    }
}
