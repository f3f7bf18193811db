/*
 * Robolectric tests of parsing story JSON with Jackson and of downloading stories from the local
 * server, both for MyNews360Story and for the MTS StoryPortal, including reads from the disc cache
 * once the server is stopped. standInBack restarts the server after each test because
 * storiesDownloadAndAreRereadFromTheCache stops it.
 */
package com.quavazo.mynews360.mtsapi

import com.fasterxml.jackson.core.JsonFactory
import com.quavazo.mynews360.*
import com.quavazo.mynews360.api.MyNews360Story
import com.quavazo.mynews360.logic.*
import com.quavazo.mynews360.mtslogic.*
import com.quavazo.standin.PublisherApiServer
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoryDownloadsTest {

    @After
    fun standInBack() = startStandIn()

    private fun parser(json: String) = JsonFactory().createParser(json)
    private fun ids(l: List<MyNews360Story>?) = l!!.map { it.getIdNum() }
    /**
     * Points the MTS client at the local API and media bases; media URLs are built from the
     * second, as the SMALL_48 check shows.
     */
    private fun setUpMts() = AppMts.setup(37, "http://127.0.0.1:8360/api/", "http://127.0.0.1:8360/media/", "", "", "MTS", false)

    @Test
    fun parsingRules() {
        // Summary kept on either side of Body, BodyNoHtml's preview first, no nested Id; one array
        val s = MyNews360Story.parseFromJackson(parser("""[{"Id":1,"Body":"&lt;p&gt;Long&lt;/p&gt;","Summary":"G"},
            {"Id":2,"Summary":"G","BodyNoHtml":"P"}, {"Id":3,"BodyNoHtml":"P","Summary":"G"},
            {"Id":4,"Body":"&lt;p&gt;B  b&lt;/p&gt;","Other":{"Id":9},"List":[{"Id":8}]}] [{"Id":5}]"""))
        // Story 1 keeps Summary G although Body is present, and 2 and 3 take BodyNoHtml P
        // whichever side Summary is on. Story 4 has neither, so its summary comes from Body with
        // entities decoded, tags removed and the double space collapsed, giving B b.
        assertEquals(listOf("G", "P", "P", "B b"), s!!.map { it.summary })
        // Ids 9 and 8 inside the nested object and array are ignored, and the second top-level
        // array, holding id 5, is not read.
        assertEquals(listOf(1L, 2, 3, 4), ids(s))

        // MTS: read to the end, with MTS media
        setUpMts()
        val p = StoryPortal.parseFromJackson(parser("""[{"Id":1,"MediaList":[{"Id":7}]}] [{"Id":2}]"""))
        // StoryPortal reads on past the first array, so story 2 is included.
        assertEquals(listOf(1L, 2), ids(p))
        assertEquals("http://127.0.0.1:8360/media/media/get/?media_id=7&size=48", p[0].getDisplayMediaUrl(ImageSize.SMALL_48))
        // Malformed JSON gives null instead of throwing.
        assertNull(StoryPortal.parseFromJackson(parser("""[{"Id":1,]""")))
    }

    @Test
    fun storiesDownloadAndAreRereadFromTheCache() {
        startStandIn()
        val local = MyNews360Story.downloadTop25(2, 502)!!
        assertEquals(listOf(1003L, 1004, 1005), ids(local))
        assertNotNull(local[1].getMedia()!![0].downloadAsBitmap(48, null))
        // checkDisc with dontParse yields no list.
        assertNull(MyNews360Story.download(1, 501, 1, 25, DownloadOptions.checkDisc().dontParse()))
        assertEquals(listOf(1001L, 1002, 1007), ids(MyNews360Story.downloadTrendingStories(3)))
        assertEquals("Wrestlers Win Early Tournament", MyNews360Story.downloadStory(1008)!!.title)

        val top5 = MyNews360Story.getSubCategoryTop5Stories(502)!!.single()
        assertEquals(listOf("1007", "1008"), top5.map { it.getId() })
        // Top stories asked for 502 report category 503, High School Sports.
        assertEquals(503L to "High School Sports", top5[0].getCategoryId() to top5[0].getCategoryTitle())
        // fallback: the subcategory nav item's stories
        assertTrue(SplashActivity.initializePublishers(null))
        // Once the publishers are set up, the list for 503 comes from its nav item, while 502
        // gives an empty list.
        assertEquals(listOf(1007L, 1008), ids(MyNews360Story.getCategoryStoryList(503)))
        assertTrue(MyNews360Story.getCategoryStoryList(502).isEmpty())

        PublisherApiServer.stop()
        // With the server stopped, discOnly still returns the stories for 501 from the disc cache.
        assertEquals(listOf(1001L, 1002, 1003), ids(MyNews360Story.download(1, 501, 1, 25, DownloadOptions.discOnly())))
        assertTrue(ids(MyNews360Story.getAllFromCache()).containsAll(listOf(1003L, 1004, 1005, 1008)))
        var done: List<MyNews360Story>? = null
        MyNews360Story.getAllFromCache(object : MyNews360Story.AllCacheCallback {
            override fun progressUpdate(stories: List<MyNews360Story>) {}
            override fun done(allStories: List<MyNews360Story>?) { done = allStories }
        })
        // done is set by the callback, and waitFor idles the main looper until it arrives.
        waitFor("the cached stories") { done != null }
        assertTrue(ids(done).contains(1008L))
    }

    @Test
    fun mtsStoriesDownload() {
        startStandIn()
        setUpMts()
        assertEquals(listOf(5001L, 5002, 5003), ids(StoryPortal.downloadTop10()))
        assertEquals(listOf(5003L), ids(StoryPortal.downloadTop10(FilterType.TEAM, 72, 2, 3)))
        assertEquals(listOf(5003L), ids(StoryPortal.downloadPaged(2, 5, 72, 0, 0, 0)))
        assertEquals(listOf(5002L, 5003), ids(StoryPortal.downloadPaged(2, 5, 0, 0, 0, 0)))
        assertEquals(listOf(5002L), ids(StoryPortal.downloadRecent(1, 5, FilterType.LEAGUE.intValue, 42, "", "")))
        assertEquals(listOf(5001L), ids(StoryPortal.downloadFeatured(0, 0, 0)))
        assertEquals("Rams Boys Open With Win", StoryPortal.downloadById(5003)!!.title)
        // An id the server does not have gives null.
        assertNull(StoryPortal.downloadById(1))
    }
}
