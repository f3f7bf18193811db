/*
 * Models one news story from the 360 portal API: it reads story JSON with a streaming Jackson
 * parser, decides whether the reader may see the full body, and builds the share URL and analytics
 * hits. The companion builds Api360 requests and hands them the shared iJackson, which calls
 * parseFromJackson; that creates one story per object and fills it through parse. Requests whose
 * results get parsed are recorded in the shared downloadedStoryRequests list, guarded by
 * synchronizing on it, so getAllFromCache can replay them against the disc cache later. getBody is
 * the access gate: canReadBody checks prior reads, portal protection, publication subscriptions
 * and then metering, and a denied story gets the promo asset filled with its summary instead of
 * its body.
 */
package com.quavazo.mynews360.api

import android.content.Context
import android.os.AsyncTask
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.google.android.gms.analytics.HitBuilders
import com.quavazo.mynews360.MyNewsApp
import com.quavazo.mynews360.logic.Api
import com.quavazo.mynews360.logic.Api360
import com.quavazo.mynews360.logic.App360
import com.quavazo.mynews360.logic.AppMts
import com.quavazo.mynews360.logic.AuthorInfo
import com.quavazo.mynews360.logic.DownloadOptions
import com.quavazo.mynews360.logic.EditorInfo
import com.quavazo.mynews360.logic.GTracker
import com.quavazo.mynews360.logic.ImageSize
import com.quavazo.mynews360.logic.MTSPublicationLinks
import com.quavazo.mynews360.logic.MtsDate
import com.quavazo.mynews360.logic.PortalSettings
import com.quavazo.mynews360.logic.Syncronex
import com.quavazo.mynews360.logic.TagType
import com.quavazo.mynews360.logic.Tracking
import com.quavazo.mynews360.logic.User
import com.quavazo.mynews360.logic.Utils.decodeAndUnescape
import com.quavazo.mynews360.logic.Utils.isNEW
import com.quavazo.mynews360.logic.Utils.isNullEmptyOrWhiteSpace
import com.quavazo.mynews360.logic.Utils.log_d
import com.quavazo.mynews360.logic.Utils.log_e
import com.quavazo.mynews360.logic.iJackson
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Open so subclasses can override parseMedia; the fields are filled by the companion parse rather
 * than by a constructor.
 */
open class MyNews360Story : Story() {
    /**
     * These five are set only from the mIsFeatured, mIsPromoted, Cheers, CommentCount and Rating
     * fields in parse; Rating is read as a double and narrowed to Float.
     */
    private var isFeatured: Boolean = false
    private var isPromoted: Boolean = false
    private var cheers: Int = 0
    private var commentCount: Int = 0
    private var rating: Float = 0.toFloat()


    /**
     * Lazy: while the stored summary is isNEW, reading it decodes bodyNoHtml from body if that is
     * also isNEW, then stores a preview of bodyNoHtml through the setter. If bodyNoHtml stays
     * isNEW, the stored value is returned unchanged.
     */
    override var summary = ""
        get() {
            if (isNEW(field)) {
                if (isNEW(bodyNoHtml)) {
                    bodyNoHtml = decodeAndUnescape(body)
                }
                if (!isNEW(bodyNoHtml)) {
                    summary = Story.createBodyPreview(bodyNoHtml)
                }
            }
            return field
        }

    /**
     * Set only from an Id at level 0 in parse, so Id fields of nested objects never overwrite it;
     * compared with read-story ids in shouldBeMarkedAsBreaking and canReadBody.
     */
    private var id: Long = 0
    private var type: Int = 0
    override fun getIdNum(): Long { return id }
    private var postDate: MtsDate? = null
    private var editorInfo: EditorInfo? = null
    /**
     * Null until a MediaList array is parsed; hasMedia and getDisplayMediaUrl treat null and empty
     * alike.
     */
    private var lstMedia: ArrayList<out Media>? = null
    /**
     * Null until a TagList array is parsed, in which case findTagsByLinkType returns null rather
     * than an empty list.
     */
    private var lstTag: ArrayList<Tag>? = null
    /**
     * parse only appends to this list, one entry per scalar inside an ImageIds array.
     */
    private var imageIds = ArrayList<Long>()
    /**
     * Counterpart of the summary getter: while isNEW, it decodes body into this field and, if that
     * gave a value and summary is still isNEW, also fills summary with a preview. Each getter may
     * therefore call into the other on first read.
     */
    override var bodyNoHtml = ""
        get() {
            if (isNEW(field)) {
                bodyNoHtml = decodeAndUnescape(body)
                if (!isNEW(field) && isNEW(summary)) {
                    summary = Story.createBodyPreview(field)
                }
            }
            return field
        }

    /**
     * Holds the result of the last canReadBody call made by getBody; false until getBody runs.
     */
    var userAccess = false

    /**
     * Set true by accessViaBuiltInMetering when a free read is available; nothing in this class
     * sets it back to false.
     */
    var trackMeteredRead = false

    /**
     * Called by parse with the parser on the MediaList START_ARRAY; the override must consume the
     * array so parse resumes after it.
     */
    protected open fun parseMedia(parser: JsonParser?): ArrayList<out Media>? {
        return MyNews360Media.parse(parser)
    }

    /**
     * Gives the first tag whose _linkType equals type, or null both when no TagList was parsed and
     * when nothing matches.
     */
    fun findTagByLinkType(type: TagType) : Tag? {
        val l = this.findTagsByLinkType(true, type)

        return if(l == null || l.size == 0) {
            null
        }else{
            l[0]
        }
    }

    /**
     * Returns all matches in tag order. If the same type is passed twice, a matching tag is added
     * once for each occurrence.
     */
    fun findTagsByLinkType(vararg type: TagType) : ArrayList<Tag>? {
        return this.findTagsByLinkType(false, *type)
    }

    /**
     * Loops over tags first and types second; with returnFirst it returns on the first hit, so the
     * list then holds at most one tag.
     */
    private fun findTagsByLinkType(returnFirst: Boolean, vararg type: TagType) : ArrayList<Tag>? {
        val ret = ArrayList<Tag>()

        if (lstTag == null) {
            return null
        }

        // The return inside this block leaves findTagsByLinkType itself, because apply is inline.
        lstTag?.apply {
            for (tag in this) {
                for (type1 in type) {
                    if (tag._linkType == type1) {
                        ret.add(tag)

                        if (returnFirst) {
                            return ret
                        }
                    }
                }
            }
        }

        return ret
    }


    private val isBreaking: Boolean
        get() {
            // A story is breaking when one of its category tags is titled "Breaking News".
            val categoryTags = this.findTagsByLinkType(TagType.Category)
            if (categoryTags != null) {
                for (category in categoryTags) {
                    if (category.title == "Breaking News") {
                        return true
                    }
                }
            }
            return false
        }

    /**
     * True only for a Breaking News story whose id is absent from MyNewsApp's read-story list, so
     * it stops being marked once read.
     */
    fun shouldBeMarkedAsBreaking(): Boolean {

        if (!isBreaking) {
            return false
        }

        val listOfReadStories = MyNewsApp.getListOfReadStories()
        for (info in listOfReadStories) {
            if (info.storyId == id) {
                return false
            }
        }

        return true
    }

    /**
     * Order of checks: a story already read is always readable; NONE or FREE portal protection
     * grants access; otherwise a subscription to the story's Publication tag grants it; failing
     * those, metering may decide. Example: portal PAID, no Publication tag, no subscriptions,
     * Syncronex not in use and free reads left gives true through built-in metering and sets
     * trackMeteredRead.
     */
    private fun canReadBody(): Boolean {
        val authProtection = PortalSettings.getAuthProtection()
        var hasAccess = MyNewsApp.isStoryRead(id)

        if (hasAccess) {
            return true
        } else {
            if (authProtection == PortalSettings.AuthProtection.NONE || authProtection == PortalSettings.AuthProtection.FREE) {
                return true
            } else {
                // Only the first Publication tag is considered; a story without one cannot pass
                // this step.
                val t = this.findTagByLinkType(TagType.Publication)
                hasAccess = if (t != null)
                    hasAccessToPublication(t.linkId)
                else
                    false
            }
        }

        if (!hasAccess) {
            val ttt = this.findTagByLinkType(TagType.AccessType)
            // The AccessType tag's linkId is converted with AuthProtection.valueOf(Int); with no
            // such tag, only the portal setting takes part in the next test.
            val fromSite = if (ttt != null) PortalSettings.AuthProtection.valueOf(ttt.linkId.toInt()) else null

            // Metering applies only when the story or the portal says PAID; any other level
            // reaching this point lets the reader see the body.
            if (fromSite == PortalSettings.AuthProtection.PAID || authProtection == PortalSettings.AuthProtection.PAID) {
                hasAccess = determineMeteringAccess()
            } else {
                hasAccess = true
            }
        }

        return hasAccess
    }

    /**
     * Resolves the publication through MTSPublicationLinks and matches its id against each
     * subscription's publicationId, ignoring case; an unknown publication id yields false.
     */
    private fun hasAccessToPublication(publicationId: Long): Boolean {
        val publicationB = MTSPublicationLinks.getPublication(publicationId)
        if (publicationB != null) {
            for (subscription in User.getSubscriptions()) {
                if (subscription.publicationId.equals(publicationB.id, ignoreCase = true)) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * Returns true unconditionally; it is reached only after Syncronex reports it can access
     * content.
     */
    private fun accessViaSyncronexMetering(): Boolean {
        return true
    }

    /**
     * Grants a read when MyNewsApp reports free reads left and flags trackMeteredRead; this method
     * does not itself use up a read.
     */
    private fun accessViaBuiltInMetering(): Boolean {
        var ret = false

        if (MyNewsApp.haveFreeReadsAvailable()) {
            ret = true
            trackMeteredRead = true
        }

        return ret
    }

    /**
     * Any subscription at all grants access, whatever its publication; otherwise Syncronex decides
     * when it is in use and can access content, and the built-in free-read check decides in every
     * other case.
     */
    private fun determineMeteringAccess(): Boolean {
        var ret = false

        // MTS detected logged in user has subscriptions.
        if (User.getSubscriptions().size > 0) {
            ret = true
        }

        if (!ret) {
            if (Syncronex.usingSycronex() && Syncronex.canAccessContent()) {
                ret = accessViaSyncronexMetering()
            } else {
                ret = accessViaBuiltInMetering()
            }
        }

        return ret
    }

    /**
     * Assigns through the property setters; a value that is isNEW is derived again by the lazy
     * getters on the next read.
     */
    override fun update(summary: String, body: String, bodyNoHtml: String, title: String) {
        this.summary = summary
        this.body = body
        this.bodyNoHtml = bodyNoHtml
        this.title = title
    }

    /**
     * Runs canReadBody on every call, storing the result in userAccess and its inverse in
     * payWalled; a null payWalled is replaced by a local flag, so callers may pass null and ignore
     * the outcome.
     */
    override fun getBody(context: Context, payWalled: AtomicBoolean?): String {
        var payWalled = payWalled
        if (payWalled == null) {
            payWalled = AtomicBoolean()
        }

        userAccess = this.canReadBody()
        payWalled.set(!userAccess)

        if (!payWalled.get()) {
            return body
        }

        val ret = StringBuilder()

        // Paywalled: show the summary inside the promo template.
        try {
            // The asset is read line by line, placeholders are replaced within each line, and
            // lines are appended without their line breaks.
            val reader = BufferedReader(
                InputStreamReader(
                    context.assets
                        .open("storyViewWPromo.html")
                )
            )

            var line: String? = reader.readLine()
            while (line != null) {
                // The login button is hidden for signed-in users; VIEW_ONE is hidden when
                // Syncronex reports zero views remaining and VIEW_TWO otherwise, so one of the two
                // is always hidden.
                line = line
                    .replace(
                        "%%FONT_SIZE%%", PortalSettings.getStoryReaderFontSizeSP()
                            .toString(), false
                    )
                    .replace("%%STORY_AUTHOR%%", "", false)
                    .replace("%%STORY_BODY%%", summary ?: "", false)
                    .replace("%%LOGIN_BUTTON%%", if (!User.isSignedIn()) "" else " style=\"display:none;\"", false)
                    .replace("%%VIEW_ONE%%", if (Syncronex.getViewsRemaining() == 0) " style=\"display:none;\"" else "", false)
                    .replace("%%VIEW_TWO%%", if (Syncronex.getViewsRemaining() == 0) "" else " style=\"display:none;\"", false)
                    .replace("%%SYNC_VIEWS_REMAINING%%", "" + Syncronex.getViewsRemaining(), false)

                ret.append(line)
                line = reader.readLine()
            }
            reader.close()
        } catch (e: Exception) {
            // On a read error, whatever text was built so far is returned, possibly empty, and
            // never the body.
            log_e(TAG, "Unable to read mts story paywall: " + e.message, false)
        }

        return ret.toString()
    }

    /**
     * Returns body with no access check; the flag must be true or a RuntimeException is thrown, so
     * each caller has to opt in explicitly.
     */
    override fun getUnprotectedBody(iUnderstandThisShould_NEVER_BeShownToTheUser: Boolean): String {
        if (!iUnderstandThisShould_NEVER_BeShownToTheUser) {
            throw RuntimeException("This Should NEVER Be Shown To The User. Use getBody(Context context); instead!")
        }
        return body
    }

    override fun getPostDate(): Calendar? {
        return if (postDate != null) {
            postDate!!.calendar
        } else {
            null
        }
    }

    /**
     * Gives an empty string rather than null when no PostDate was parsed; tracki sends this value
     * as a custom dimension.
     */
    override fun getPostDate(format: String): String {
        return postDate?.getDateStr(format) ?: ""
    }

    override fun getId(): String {
        return id.toString()
    }

    override fun getMedia(): List<Media>? {
        return lstMedia
    }

    /**
     * Only the first media item is used; null when the list is null or empty.
     */
    fun getDisplayMediaUrl(size: ImageSize): String? {
        if (lstMedia != null && !lstMedia!!.isEmpty()) {
            return lstMedia?.get(0)?.getBitmapPath(size)
        }

        return null
    }

    override fun hasMedia(): Boolean {
        return lstMedia != null && !lstMedia!!.isEmpty()
    }

    override fun hasSourceLink(): Boolean {
        return !isNullEmptyOrWhiteSpace(sourceLink)
    }

    override val shareUrl: String
        get() {
            // Keeps only ASCII letters, digits and spaces, then turns spaces into hyphens: "Rain,
            // Wind & Snow!" becomes "Rain-Wind--Snow".
            val title = this.title.replace("[^A-Za-z0-9 ]".toRegex(), "").replace(" ", "-")
            // A title with nothing left after stripping, such as "!!!", falls back to "Story".
            val displayableTitle = if (isNullEmptyOrWhiteSpace(title)) "Story" else title
            val urlFormatted = App360.getUrlFormatted()
            // App360's URL is used unless it is null or empty, then AppMts's; it is joined with no
            // added separator, giving base + "news/42/Title".
            val portalUrl = if (urlFormatted != null && urlFormatted.isNotEmpty()) urlFormatted else AppMts.getUrlFormatted()

            return portalUrl + "news/" + id + "/" + displayableTitle
        }

    /**
     * Builds a screen-view hit with custom dimensions for the post date (MM/dd/yyyy, empty without
     * a PostDate), the title and the platform, then sends it under the STORY tracker.
     */
    override fun tracki() {
        val builder = HitBuilders.ScreenViewBuilder()
            .setCustomDimension(3, this.getPostDate("MM/dd/yyyy"))
            .setCustomDimension(8, this.title)
            .setCustomDimension(13, "Android")
            .setCustomDimension(8, this.getId())

        // Tracking...
        val tracker = GTracker.for360(Tracking.Name360.STORY)

        log_d(":Tracking:", tracker.toString() + " | " + this.title, false)
        Tracking.trackScreenView(tracker, builder)
    }


    /**
     * Sends a screen view under the STORY_TEXT_SPEECH tracker with no custom dimensions.
     */
    override fun trackTextToSpeechi() {
        // Tracking...
        Tracking.trackScreenView(GTracker.for360(Tracking.Name360.STORY_TEXT_SPEECH))
    }


    /**
     * Sends a screen view under the STORY_SHARE tracker with no custom dimensions.
     */
    override fun trackSharei() {
        Tracking.trackScreenView(GTracker.for360(Tracking.Name360.STORY_SHARE))
    }

    companion object {
        private const val TAG = ":MyNews360Story:"
        private const val TOP_N_STORIES_URL = "publisher/stories/top/"
        private const val CATEGORY_STORIES_URL = "category/stories/list/"
        private const val CATEGORY_STORIES_OVERVIEW = "publisher/category/overview"
        private const val STORY_URL = "publisher/story/get/"

        /**
         * Process-wide record of requests whose results were parsed; every add and every iteration
         * synchronizes on the list itself, and contains relies on Api equality to skip repeats.
         */
        val downloadedStoryRequests = ArrayList<Api>()

        private const val trendingTime: Long = 0

        /**
         * Creates a story with only a title; id stays 0 and it has no tags or media, so access
         * checks and the share URL use those defaults.
         */
        fun createFake(title: String): MyNews360Story {
            val ret = MyNews360Story()
            ret.title = title
            return ret
        }

        /**
         * Fills news from the object whose START_OBJECT was just consumed and returns at its
         * matching END_OBJECT. PostDate, EditorInfo and AuthorInfo objects go to their own readers
         * and do not raise level, so the count stays balanced only if those readers consume
         * through the object's end.
         */
        fun parse(parser: JsonParser?, news: MyNews360Story) {
            if (parser == null) {
                return
            }

            // Number of open nested objects not handed to a sub-reader; 0 means the story's own
            // object.
            var level = 0
            var curName: String?
            val openArrayNames = ArrayList<String?>()
            // Reading news.summary would fill it lazily from a Body read earlier, so whether the
            // summary came from BodyNoHtml is kept here.
            var summaryFromBodyNoHtml = false

            try {
                while (!parser.isClosed) {
                    val curEnum = parser.nextToken()
                    when (curEnum) {

                        JsonToken.START_OBJECT -> {
                            curName = parser.currentName
                            when (curName) {
                                "PostDate" -> news.postDate = MtsDate.fromJson(parser)
                                "EditorInfo" -> news.editorInfo = EditorInfo.fromJackson(parser)
                                "AuthorInfo" -> news.authorInfo = AuthorInfo.fromJackson(parser)
                                else -> level++
                            }
                        }

                        // Post-decrement: the END_OBJECT seen while level is 0 is the story's own
                        // closing brace. Example: {"X":{}} raises level to 1 at the inner start,
                        // the inner end takes it to 0 without returning, and the outer end sees 0
                        // and returns.
                        JsonToken.END_OBJECT -> if (level-- == 0) {
                            return
                        }

                        // MediaList and TagList are read by their own parsers; any other array
                        // name is pushed so scalars inside it are not taken as story fields.
                        JsonToken.START_ARRAY -> {
                            curName = parser.currentName
                            when (curName) {
                                "MediaList" -> news.lstMedia = news.parseMedia(parser)
                                "TagList" -> news.lstTag = Tag.parse(parser)
                                else -> openArrayNames.add(curName)
                            }
                        }

                        JsonToken.END_ARRAY -> {
                            // Drops the closed array's name so story fields that follow it are
                            // read again.
                            openArrayNames.remove(parser.currentName)
                        }

                        else -> { }
                    }

                    // While inside any pushed array, only ImageIds scalars are collected and every
                    // token ends with continue, so nested fields are ignored while level is still
                    // tracked above.
                    if (openArrayNames.size > 0) {
                        val arrName = openArrayNames[openArrayNames.size - 1]
                        when (arrName) {
                            "ImageIds" -> {
                                if (curEnum?.isScalarValue == true) {
                                    news.imageIds.add(parser.valueAsLong)
                                }
                            }
                            else -> { }
                        }
                        continue
                    }

                    // Scalars are matched by field name at any nesting level, except Id, which is
                    // taken only at level 0.
                    if (curEnum?.isScalarValue == true) {
                        when (parser.currentName){
                            "Id" -> if (level == 0) {
                                news.id = parser.valueAsLong
                            }
                            "Type" -> news.type = parser.valueAsInt
                            "Title" -> news.title = decodeAndUnescape(parser.valueAsString)
                            "Body" -> news.body = decodeAndUnescape(parser.valueAsString)
                            "Summary" -> if (!summaryFromBodyNoHtml) {
                                news.summary = decodeAndUnescape(parser.valueAsString)
                            }
                            "BodyNoHtml" -> {
                                news.bodyNoHtml = decodeAndUnescape(parser.valueAsString, true)
                                if (!isNullEmptyOrWhiteSpace(news.bodyNoHtml)) {
                                    // The preview from plain text wins over the feed's Summary
                                    // whatever the field order, as long as BodyNoHtml is not
                                    // blank.
                                    news.summary = Story.createBodyPreview(news.bodyNoHtml)
                                    summaryFromBodyNoHtml = true
                                }
                            }
                            "PostDate" -> news.postDate = MtsDate.fromJson(parser)
                            "mIsFeatured" -> news.isFeatured = parser.valueAsBoolean
                            "mIsPromoted" -> news.isPromoted = parser.valueAsBoolean
                            "Cheers" -> news.cheers = parser.valueAsInt
                            "CommentCount" -> news.commentCount = parser.valueAsInt
                            "Rating" -> news.rating = parser.valueAsDouble.toFloat()
                            "SourceLink" -> news.sourceLink = parser.valueAsString
                        }
                    }
                }
            } catch (e: Exception) {
                log_e(TAG, "Unable to parse: " + e.message, false)
                // The callers drop the whole list on an error, rather than keep a half-read story.
                throw e
            }
        }

        /**
         * Reads an array of story objects: each START_OBJECT seen here starts a fresh story that
         * parse fills to its closing brace, so the first END_ARRAY seen here ends the list. Any
         * exception, including the one parse rethrows, makes the whole result null.
         */
        fun parseFromJackson(parser: JsonParser?): ArrayList<MyNews360Story>? {
            if (parser == null) {
                return null
            }

            val ret = ArrayList<MyNews360Story>()
            var story: MyNews360Story? = null

            try {
                while (!parser.isClosed) {
                    val curToken = parser.nextToken()

                    if (curToken != null) {
                        when (curToken) {
                            JsonToken.START_OBJECT -> {
                                story = MyNews360Story()
                                parse(parser, story)
                                ret.add(story)
                            }
                            JsonToken.END_ARRAY -> return ret
                            else -> { }
                        }
                    }
                }
            } catch (e: Exception) {
                log_e(TAG, "Unable to parse StoryPortal: " + e.message, false)
                return null
            }

            return ret
        }

        /**
         * Requests the category overview for one parent category and returns one array of stories
         * per subcategory that has any. categoryId and categoryName are remembered from scalars
         * and applied to the next newsItems array, so they must come before newsItems in each
         * entry.
         */
        fun getSubCategoryTop5Stories(parentCategoryId: Long): ArrayList<Array<Story>>? {
            val api = Api360(CATEGORY_STORIES_OVERVIEW, 1, false, null)

            api.addParam("cat_id", parentCategoryId)

            return api.downloadAsJackson(object : iJackson<ArrayList<Array<Story>>> {
                override fun parseFromJackson(parser: JsonParser?): ArrayList<Array<Story>>? {
                    if (parser == null) {
                        return null
                    }

                    val ret = ArrayList<Array<Story>>()
                    var curName: String? = null
                    var categoryName: String? = ""
                    // Stays -1 until a categoryId is read; a newsItems array met before any
                    // categoryId is tagged with -1.
                    var categoryId = -1L

                    try {
                        while (!parser.isClosed) {
                            val curToken = parser.nextToken()

                            if (curToken == null) {
                                break
                            }

                            when (curToken) {
                                JsonToken.START_ARRAY -> {
                                    curName = parser.currentName
                                    if ("newsItems" == curName) {
                                        // parseFromJackson consumes through this array's
                                        // END_ARRAY, so the loop resumes after it.
                                        val stories = MyNews360Story.parseFromJackson(parser)
                                        if (stories != null && stories.isNotEmpty()) {
                                            for (s in stories) {
                                                s.setCategoryId(categoryId)
                                                s.setCategoryTitle(categoryName)
                                                s.isInTop25 = true
                                            }
                                            ret.add(stories.toTypedArray<Story>())
                                        }else{
                                            // Fall back to the stories already loaded in the nav items.
                                            val alternative = getCategoryStoryList(categoryId)
                                            // A subcategory with neither downloaded nor nav-item
                                            // stories adds no entry, so result positions need not
                                            // match the subcategory order in the response.
                                            if (alternative.isNotEmpty()) {
                                                for (s in alternative) {
                                                    s.setCategoryId(categoryId)
                                                    s.setCategoryTitle(categoryName)
                                                    s.isInTop25 = true
                                                }
                                                ret.add(alternative.toTypedArray<Story>())
                                            }
                                        }
                                    }
                                }
                                else -> { }
                            }

                            // The field name is read again here because scalars are matched by
                            // their own name, not by the last array seen.
                            if (curToken.isScalarValue) {

                                curName = parser.currentName

                                when (curName) {
                                    "categoryId" -> categoryId = parser.longValue
                                    "categoryName" -> categoryName = decodeAndUnescape(parser.valueAsString)
                                    else -> { }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        log_e(TAG, "Unable to parse StoryPortal: " + e.message, false)
                        return null
                    }

                    return ret
                }
            })
        }

        // Fallback for getSubCategoryTop5Stories: the first five stories of the matching subcategory nav item.
        fun getCategoryStoryList(subCategoryId: Long): List<MyNews360Story> {
            // Only the first nav item with that linkItemId and the SUBCATEGORY type is used; it
            // yields up to five stories, and no match gives an empty list.
            for (c in MyNewsApp.NavItems.filter {
                it.linkItemId == subCategoryId && it.type == NavItem.NavItemType.SUBCATEGORY.type
            }) {
                return c.stories.take(Math.min(5, c.stories.size))
            }
            return emptyList()
        }

        /**
         * Shared parser handed to every list request and to the cache replay; callers cast its
         * result back to a list of stories.
         */
        var jackson: iJackson<*> = iJackson<ArrayList<MyNews360Story>?> { parser -> parseFromJackson(parser) }

        @JvmOverloads
        fun downloadTop25(navId: Long, categoryId: Long, dlOptions:DownloadOptions? = null): List<MyNews360Story>? {
            return download(navId, categoryId, 1, 25, dlOptions)
        }

        private fun getTop25Builder(navId: Long, categoryId: Long, from: Int, count: Int, dlOptions: DownloadOptions?): Api {
            return getTop25Builder(navId, categoryId.toString(), from, count, dlOptions)
        }

        /**
         * The category id is sent as a string; dlOptions go to Api360 and control how it uses the
         * cache and the network.
         */
        private fun getTop25Builder(navId: Long, categoryId: String, from: Int, count: Int, dlOptions: DownloadOptions?): Api {
            val apib = Api360(CATEGORY_STORIES_URL, 1, true, dlOptions)

            //The 360 category list api
            apib.addParam("nav_id", navId)
            apib.addParam("category_id", categoryId)
            apib.addParam("from", from)
            apib.addParam("count", count)

            return apib
        }

        fun download(navId: Long, categoryId: Long, from: Int, count: Int, dlOptions: DownloadOptions?): List<MyNews360Story>? {
            val apib = getTop25Builder(navId, categoryId, from, count, dlOptions)

            // Only requests that will be parsed are remembered in downloadedStoryRequests, so
            // getAllFromCache can reread them from disc later; the other branch downloads the raw
            // array to warm the cache and always returns null.
            if (dlOptions == null || dlOptions.shouldParse()) {
                synchronized(downloadedStoryRequests) {
                    if (!downloadedStoryRequests.contains(apib)) {
                        downloadedStoryRequests.add(apib)
                    }
                }
                // The cast result is null when the download or parsing gives nothing.
                return apib.downloadAsJackson(jackson) as MutableList<MyNews360Story>?

            } else {
                apib.downloadAsJsonArray()

                return null
            }
        }

        /**
         * Replays each recorded request with disc-only options and joins their lists in record
         * order; a request that throws is skipped. The new dlOptions are set on the shared request
         * object and stay disc-only afterwards.
         */
        fun getAllFromCache(): List<MyNews360Story>? {
            var ret: MutableList<MyNews360Story>? = null
            val stories = ArrayList<MyNews360Story>()

            synchronized(downloadedStoryRequests) {
                for (request in downloadedStoryRequests) {
                    try {
                        request.dlOptions = DownloadOptions.discOnly()
                        ret = request.downloadAsJackson(jackson) as MutableList<MyNews360Story>?

                        if (ret != null) {
                            stories.addAll(ret!!)
                        }
                    } catch (e: Exception) {
                        // Skip entries that can't be read from the cache.
                    }
                }
            }

            // Null rather than an empty list when nothing could be read.
            return if (stories.size == 0) {
                null
            }else {
                stories
            }
        }


        /**
         * Runs the blocking getAllFromCache on the thread pool and passes its result to
         * callback.done on the main thread; progressUpdate is not called. A null callback starts
         * nothing and returns null.
         */
        fun getAllFromCache(callback: AllCacheCallback?): AsyncTask<*, *, *>? {
            if (callback == null) {
                return null
            }

            if (downloadedStoryRequests == null) {
                callback.done(null)
                return null
            }

            return object : AsyncTask<Void, Void, List<MyNews360Story>?>() {
                override fun doInBackground(vararg params: Void?): List<MyNews360Story>? {
                    return getAllFromCache()
                }

                override fun onPostExecute(result: List<MyNews360Story>?) {
                    callback.done(result)
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }

        /**
         * Asks for the top count stories; with no parsed result it returns an empty list rather
         * than null.
         */
        fun downloadTrendingStories(count: Int): List<MyNews360Story> {
            var dlo: DownloadOptions? = null
            // Use the disc cache within a minute of trendingTime.
            if (System.currentTimeMillis() - trendingTime < 60 * 1000) {
                dlo = DownloadOptions.checkDisc()
            }
            val apib = Api360(TOP_N_STORIES_URL, 1, true, dlo)

            apib.addParam("device_id", "")
            apib.addParam("top", count)

            return apib.downloadAsJackson(jackson) as MutableList<MyNews360Story>? ?: ArrayList()
        }

        /**
         * Fetches one story by id and keeps only the first parsed object; the request is recorded
         * for cache replay only when a story came back.
         */
        fun downloadStory(storyId: Long): MyNews360Story? {
            val apib = Api360(STORY_URL, true)

            apib.addParam("story_id", storyId)

            val story = apib.downloadAsJackson(iJackson<MyNews360Story?> { parser -> parseFromJackson(parser)?.firstOrNull() })
            if (story != null) {
                synchronized(downloadedStoryRequests) {
                    if (!downloadedStoryRequests.contains(apib)) {
                        downloadedStoryRequests.add(apib)
                    }
                }

                return story
            }
            return null
        }
    }

    /**
     * Used by getAllFromCache(callback); done receives null when no cached story could be read.
     */
    interface AllCacheCallback {
        fun progressUpdate(stories: List<out MyNews360Story>)
        fun done(allStories: List<out MyNews360Story>?)
    }

}
