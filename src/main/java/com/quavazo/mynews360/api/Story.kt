package com.quavazo.mynews360.api

import android.content.Context
import com.quavazo.mynews360.MyNewsApp
import com.quavazo.mynews360.logic.AuthorInfo
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A news story: title, HTML body, plain-text body and summary. Subclasses supply the id, the post
 * date, the media and the access rule that getBody applies.
 */
abstract class Story {
    open var summary: String = ""
    open var bodyNoHtml: String = ""
    var body: String = ""
    var title: String = ""
    var sourceLink: String? = null
    var authorInfo: AuthorInfo? = null

    // Set, with the category id and title, on stories that come from a category overview.
    var isInTop25: Boolean = false
    /**
     * -1 until setCategoryId is called.
     */
    private var _categoryId: Long = -1
    private var _categoryTitle: String = ""

    fun setCategoryId(id: Long) {
        _categoryId = id
    }

    fun getCategoryId(): Long {
        return _categoryId
    }

    fun setCategoryTitle(title: String?) {
        // null is stored as "", so getCategoryTitle never returns null.
        _categoryTitle = title ?: ""
    }

    fun getCategoryTitle(): String {
        return _categoryTitle
    }

    abstract fun getId(): String

    abstract fun getIdNum(): Long

    // Public web address of the story, used when sharing it.
    open val shareUrl: String
        get() = MyNewsApp.GENERIC_STROY_URL_ROOT + getId()

    open fun update(summary: String, body: String, bodyNoHtml: String, title: String) {
        this.summary = summary
        this.body = body
        this.bodyNoHtml = bodyNoHtml
        this.title = title
    }

    /**
     * The body to show the user. When the reader may not see it, a subclass returns a substitute
     * (such as a paywall page) and sets payWalled, if given, to true.
     */
    abstract fun getBody(context: Context, payWalled: AtomicBoolean?): String

    fun getBody(context: Context): String {
        return getBody(context, null)
    }

    /**
     * The body without any access check; the flag must be true or this throws.
     */
    open fun getUnprotectedBody(iUnderstandThisShould_NEVER_BeShownToTheUser: Boolean): String {
        // A false argument always throws, so every caller has to pass true.
        if (!iUnderstandThisShould_NEVER_BeShownToTheUser) {
            throw RuntimeException("This Should NEVER Be Shown To The User. Use getBody(Context context); instead!")
        }
        return body
    }

    abstract fun getPostDate(): Calendar?

    // The post date in the given SimpleDateFormat pattern, or "" when the story has no date.
    open fun getPostDate(format: String): String {
        // A story without a date gives "" rather than throwing.
        val date = getPostDate() ?: return ""
        val formatter = SimpleDateFormat(format, Locale.getDefault())
        // Formats in the Calendar's own time zone, not the device's, so the shown day and hour are
        // the story's. The default locale only affects names such as months.
        formatter.timeZone = date.timeZone
        return formatter.format(date.time)
    }

    abstract fun getMedia(): List<Media>?

    open fun hasMedia(): Boolean {
        // A null list and an empty list both count as no media.
        return getMedia()?.isNotEmpty() == true
    }

    open fun hasSourceLink(): Boolean {
        // null, "" and whitespace-only links all count as no link.
        return !sourceLink.isNullOrBlank()
    }

    // Tracking: the public calls run the hooks below, which a story type overrides to report its
    // own hits. The base story reports nothing beyond the screen view its activity tracks.
    fun track() {
        tracki()
    }

    fun trackTextToSpeech() {
        trackTextToSpeechi()
    }

    fun trackShare() {
        trackSharei()
    }

    protected open fun tracki() {
    }

    protected open fun trackTextToSpeechi() {
    }

    protected open fun trackSharei() {
    }

    companion object {
        private const val PREVIEW_LENGTH = 200

        /**
         * A summary cut from plain text: white space collapsed, then at most PREVIEW_LENGTH
         * characters ending on a word boundary, with "..." added when the text was cut.
         */
        @JvmStatic
        fun createBodyPreview(text: String): String {
            // "  Hello\n\n  world " becomes "Hello world".
            val flat = text.trim().replace("\\s+".toRegex(), " ")
            if (flat.length <= PREVIEW_LENGTH) {
                return flat
            }

            // Searches backwards from index 200 for a space, so at most 200 characters are kept; a
            // space at 195 keeps 195 characters, and the result is 198 with "...".
            var cut = flat.lastIndexOf(' ', PREVIEW_LENGTH)
            // No space to cut at (one long word), so the text is cut at 200 characters, mid-word.
            if (cut <= 0) {
                cut = PREVIEW_LENGTH
            }
            return flat.substring(0, cut).trimEnd() + "..."
        }
    }
}
