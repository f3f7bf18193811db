/*
 * Builds the home screen as a grid of fragment blocks laid out in rows of at most two. `inflate`
 * must run first: it creates the root view and derives the half and full block sizes from the
 * screen width. `onResume` starts a background task that downloads each publication's rundates and
 * compares them with keys stored in `_rundates`. If any key is new, `layoutBlocks` fills `blocks`
 * with publication, overview, nav item and puzzle blocks, then `drawBlocks` swaps them into the
 * view through one fragment transaction; if none is new, only the weather block is refreshed.
 */
package com.quavazo.mynews360.logic

import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Bundle
import android.util.LongSparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity

import com.quavazo.mynews360.BlockFragment
import com.quavazo.mynews360.EEditionBlockFragment
import com.quavazo.mynews360.HomeScreenFragment
import com.quavazo.mynews360.HomeScreenPhotoBlockFragment
import com.quavazo.mynews360.MyNewsApp
import com.quavazo.mynews360.OverviewBlock_LargeImage
import com.quavazo.mynews360.OverviewBlock_SmallImages
import com.quavazo.mynews360.R
import com.quavazo.mynews360.VideoBlockFragment
import com.quavazo.mynews360.WeatherBlock
import com.quavazo.mynews360.api.NavItem

import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

class HomeScreenBuilder(private val _context: FragmentActivity) {
    /**
     * Maps the portal setting for publication blocks to a layout; `createPublicationBlocks` treats
     * any unlisted value, including the default 0, like ALL_SMALL_BLOCKS.
     */
    private enum class PublicationBlockStyle(val settingValue: Int) {
        ALL_SMALL_BLOCKS(1), FIRST_LARGE_BLOCK(2),
        ALL_LARGE_BLOCKS(3), LEGACY(4)
    }

    /**
     * Maps the portal setting for overview blocks; NONE (also the default) adds no overview
     * blocks, and an unlisted nonzero value adds none either.
     */
    private enum class OverviewBlockStyle(val settingValue: Int) {
        NONE(0), LARGE_IMAGE_SMALL_BLOCK(1), LARGE_IMAGE_LARGE_BLOCK(2),
        SMALL_IMAGE_SMALL_BLOCK(3), SMALL_IMAGE_LARGE_BLOCK(4)
    }

    private var _mainView: View? = null
    /**
     * Custom nav images as raw bytes keyed by nav item id; several validity checks require an
     * entry here before a block is shown.
     */
    private var _customNavImages = LongSparseArray<ByteArray>()
    private var fullBlockSize = 0
    private var halfBlockSize = 0
    private var _homeScreenSpacing = 0
    /**
     * Points at the same task as `_updateHomeScreen` once it starts, so `onPause` and `onStop` can
     * cancel it.
     */
    private var _rundateChecker: AsyncTask<Void?, Void?, Boolean?>? = null
    private var _updateHomeScreen: AsyncTask<Void?, Void?, Boolean?>? = null
    private var _blockHolder: ViewGroup? = null
    /**
     * Rebuilt from scratch on every layout; its order is the order blocks are placed into rows.
     */
    private val blocks = ArrayList<HomeScreenFragment>()
    // Read by the update task's background thread while the UI thread appends to it.
    private val _rundates: MutableList<String> = CopyOnWriteArrayList<String>()
    private val TAG = ":HomeScreenBuilder:"
    /**
     * False while `drawBlocks` is rebuilding, and before the first draw, so `redraw` does nothing
     * until a layout has finished.
     */
    private var _redrawReady = false
    /**
     * Starts true and is only read in this class, in `shouldDrawWeatherBlock`.
     */
    private var showWeatherBlock = true

    fun onResume() {
        updateHomeScreen(false)
    }

    fun onPause() {
        // Cancels the task without clearing the reference; `onStop` also clears it.
        if (_rundateChecker != null) {
            _rundateChecker!!.cancel(true)
        }
    }

    fun onStop() {
        if (_rundateChecker != null) {
            _rundateChecker!!.cancel(true)
            _rundateChecker = null
        }
    }

    /**
     * Each call replaces the previous task, cancelling it first so at most one check runs. A
     * cancelled AsyncTask skips `onPostExecute`, so the older task cannot also trigger a layout.
     */
    private fun updateHomeScreen(weatherOnly: Boolean) {
        if (_updateHomeScreen != null) _updateHomeScreen!!.cancel(true)
        _updateHomeScreen = object : AsyncTask<Void?, Void?, Boolean?>() {
            override fun doInBackground(vararg params: Void?): Boolean {
                // With `weatherOnly`, nothing is downloaded and the false result sends
                // `onPostExecute` to the weather-only branch.
                if (weatherOnly) return false
                val pubs = MyNewsApp.getPublisher(true).publications.orEmpty()
                var rundatesChanged: Boolean
                var anyRundatesChanged = false
                // every publication gets its rundates downloaded, even after a change is found
                for (pub in pubs) {
                    pub.downloadRundates()
                    // A publication counts as changed unless its key, the id joined to the latest
                    // rundate, is already stored; with an empty `_rundates`, as on the first
                    // check, every publication counts as changed.
                    rundatesChanged = true
                    for (rundate in _rundates) {
                        if (rundate == pub.id + pub.latestRundate) {
                            rundatesChanged = false
                            break
                        }
                    }
                    if (rundatesChanged) {
                        anyRundatesChanged = true
                    }
                }
                // With no publications the result is false, so only the weather is updated.
                return anyRundatesChanged
            }

            override fun onPostExecute(result: Boolean?) {
                if (result == true) {
                    // Runs on the UI thread; the keys of the publications just laid out are stored
                    // so the next check sees them as unchanged.
                    layoutBlocks()
                    val pubs = MyNewsApp.getPublisher(true).latestPublications.orEmpty()
                    for (pub in pubs) _rundates.add(pub.id + pub.latestRundate)
                } else {
                    // The tag matches the one `drawBlocks` gives the weather fragment; if no
                    // weather block was drawn, the lookup is null and nothing happens.
                    val wb = _context.supportFragmentManager.findFragmentByTag("weatherBlock") as WeatherBlock?
                    wb?.updateWeather()
                }
            }
        }
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // queueing behind them on the serial executor.
        _updateHomeScreen!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        _rundateChecker = _updateHomeScreen
    }

    /**
     * Returns true only when a layout was actually redone; it also records the current publication
     * keys as `onPostExecute` does.
     */
    fun redraw(): Boolean {
        if (!_redrawReady) return false
        layoutBlocks()
        val pubs = MyNewsApp.getPublisher(true).latestPublications.orEmpty()
        for (pub in pubs) _rundates.add(pub.id + pub.latestRundate)
        return true
    }

    /**
     * Must be called before any layout, since `drawBlocks` reads `_mainView` and every block uses
     * the sizes set here.
     */
    fun inflate(images: LongSparseArray<ByteArray>): View? {
        val inflater = _context.layoutInflater
        _mainView = inflater.inflate(R.layout.publication_builder, null, false)
        _homeScreenSpacing = _context.resources.getDimension(R.dimen.home_screen_block_spacing).toInt()
        val screenSize = Device.getScreenSize()
        // Half size is half the screen width minus one spacing and `Device.getDIPInt(2)`. For a
        // width of 1080, spacing of 16 and a result of 6 from that call: 540 - 22 = 518, so the
        // full size is 518 * 2 + 16 = 1052.
        halfBlockSize = (screenSize!!.width * 0.5f).toInt() - (_homeScreenSpacing + Device.getDIPInt(2))
        fullBlockSize = halfBlockSize * 2 + _homeScreenSpacing
        _customNavImages = images
        return _mainView
    }

    private fun getCategoryBitmap(catName: String?): Bitmap? {
        var catName = catName
        // A title found, lowercased, in the app-specific map is replaced by its mapped value
        // before the drawable lookup.
        if (MyNewsApp.hmAppSpecificNaveItemTitles != null) {
            val hmap = MyNewsApp.hmAppSpecificNaveItemTitles
            if (hmap.containsKey(catName!!.lowercase(Locale.getDefault()))) {
                catName = hmap.get(catName.lowercase(Locale.getDefault()))
            }
        }
        // The drawable name is the lowercased title with spaces turned into underscores, so "Local
        // News" looks up "local_news"; only a non-negative id is used.
        val resid = Utils.getDrawableId(catName!!.lowercase(Locale.getDefault()).replace(" ", "_"))
        if (resid > -1) {
            return try {
                val screenWidth = Device.getScreenSize().width
                // Scaled to a square of half the screen width; an out-of-memory error or any other
                // exception is logged and gives null, so the block is built without an image.
                Image.getScaledBitmap(_context.resources, resid, (screenWidth / 2f).toInt(), (screenWidth / 2f).toInt())
            } catch (oom: OutOfMemoryError) {
                Utils.log_e(TAG, "OOM: " + oom.message, false)
                null
            } catch (ex: Exception) {
                Utils.log_e(TAG, "Ex: " + ex.message, ex, false)
                null
            }
        }
        return null
    }

    private fun layoutBlocks() {
        blocks.clear()
        val publicationBlockStyle = PortalSettings.getUnsortedInt(
                if (Device.isTablet()) PortalSettings.UnsortedPortalSetting.EEDITION_BLOCKS_STYLE_TABLET.value else PortalSettings.UnsortedPortalSetting.EEDITION_BLOCKS_STYLE_PHONE.value, 0)
        // Publication blocks come first, then overviews, then nav items in `MyNewsApp.NavItems`
        // order, with puzzles last.
        createPublicationBlocks(publicationBlockStyle)
        createPublicationOverviewBlocks()
        for (navItem in MyNewsApp.NavItems) {
            if (isValidHomeScreenItem(navItem)) createNavItemBlock(navItem)
        }
        if (shouldDrawPuzzlesBlock()) createPuzzleBlock()

        // adjust width of last block to fill remaining space
        if (publicationBlockStyle == PublicationBlockStyle.FIRST_LARGE_BLOCK.settingValue
                && blocks.last() !is EEditionBlockFragment && blocks.size % 2 == 0 || publicationBlockStyle != PublicationBlockStyle.FIRST_LARGE_BLOCK.settingValue && blocks.size % 2 != 0) {
            // Full width is two half blocks plus one gap, e.g. 2 * 500 + 16 = 1016.
            blocks[blocks.size - 1].setSize(halfBlockSize, fullBlockSize)
        }

        // setSize() should make changes before drawBlocks() which inflates the fragments
        drawBlocks()
    }

    /**
     * Sizes each publication block from the style; `i` only matters for FIRST_LARGE_BLOCK, where
     * the first publication is full width and the rest are half.
     */
    private fun createPublicationBlocks(publicationBlockStyle: Int) {
        val pubs = MyNewsApp.getPublisher(true).latestPublications.orEmpty()
        var i = 0
        for (publication in pubs) {
            var width: Int
            var height: Int
            var numberOfColumns: Int
            if (publicationBlockStyle == PublicationBlockStyle.ALL_SMALL_BLOCKS.settingValue) {
                width = halfBlockSize
                height = width
                numberOfColumns = 2
            } else if (publicationBlockStyle == PublicationBlockStyle.ALL_LARGE_BLOCKS.settingValue) {
                width = fullBlockSize
                height = width
                numberOfColumns = 1
            } else if (publicationBlockStyle == PublicationBlockStyle.FIRST_LARGE_BLOCK.settingValue) {
                if (i == 0) {
                    width = fullBlockSize
                    height = width
                    numberOfColumns = 1
                } else {
                    width = halfBlockSize
                    height = width
                    numberOfColumns = 2
                }
            } else if (publicationBlockStyle == PublicationBlockStyle.LEGACY.settingValue) {
                width = fullBlockSize
                // A legacy block is full width and nearly full screen height, leaving one spacing
                // above and below.
                height = Device.getScreenSize().height - _homeScreenSpacing * 2
                numberOfColumns = 1
            } else { // default to small blocks
                width = halfBlockSize
                height = width
                numberOfColumns = 2
            }
            // The latest rundate is read from the disc cache before the block is built, since it is
            // passed into the block; the update task downloaded it off the UI thread.
            publication!!.downloadLatestRundate()
            val block = EEditionBlockFragment.newInstance(publication.name,
                    publication.id,publication.latestRundate, height, width)
            
            // One column means the block fills its row; two means it shares a row with the next
            // block.
            block.setNumberOfColumns(numberOfColumns)
            blocks.add(block)
            i++
        }
    }

    private fun createPublicationOverviewBlocks() {
        val overviewBlockStyle = PortalSettings.getUnsortedInt(
                if (Device.isTablet()) PortalSettings.UnsortedPortalSetting.OVERVIEW_BLOCKS_STYLE_TABLET.value else PortalSettings.UnsortedPortalSetting.OVERVIEW_BLOCKS_STYLE_PHONE.value, 0)
        if (overviewBlockStyle == OverviewBlockStyle.NONE.settingValue) return
        val pubs = MyNewsApp.getPublisher(true).latestPublications.orEmpty()
        for (pub in pubs) {
            // Publications with null or empty sections get no overview block; every other
            // publication gets exactly one in the chosen style.
            if (pub!!.sections == null || pub.sections.size == 0) continue
            if (overviewBlockStyle == OverviewBlockStyle.LARGE_IMAGE_SMALL_BLOCK.settingValue) {
                val largeImage = OverviewBlock_LargeImage
                        .newInstance(halfBlockSize, pub.id)
                largeImage.setNumberOfColumns(2)
                blocks.add(largeImage)
            } else if (overviewBlockStyle == OverviewBlockStyle.LARGE_IMAGE_LARGE_BLOCK.settingValue) {
                val largeImage = OverviewBlock_LargeImage
                        .newInstance(fullBlockSize, pub.id)
                largeImage.setNumberOfColumns(1)
                blocks.add(largeImage)
            } else if (overviewBlockStyle == OverviewBlockStyle.SMALL_IMAGE_SMALL_BLOCK.settingValue) {
                val smallImage = OverviewBlock_SmallImages
                        .newInstance(halfBlockSize, pub.id, 2)
                smallImage.setNumberOfColumns(2)
                blocks.add(smallImage)
            } else if (overviewBlockStyle == OverviewBlockStyle.SMALL_IMAGE_LARGE_BLOCK.settingValue) {
                val smallImage = OverviewBlock_SmallImages
                        .newInstance(fullBlockSize, pub.id, 1)
                smallImage.setNumberOfColumns(1)
                blocks.add(smallImage)
            }
        }
    }

    private fun isValidHomeScreenItem(navItem: NavItem): Boolean {
        // A child whose parent is a list header is dropped here; it can only appear inside that
        // header's own block.
        if (navItem.hasParentId()) {
            for (individualNavItem in MyNewsApp.NavItems) {
                // sub categories are only valid if their parent is not a
                // list header
                if (individualNavItem.id == navItem.parentId && individualNavItem.type == NavItem.NavItemType.LIST_HEADER.type) return false
            }
        }
        val navItemType = navItem.type
        if (navItemType == NavItem.NavItemType.CATEGORY.type) {
            // A CATEGORY item with a parent is rejected, so `createCategoryBlock` only picks
            // SUBCATEGORY for SUBCATEGORY-type items.
            return if (navItem.title.isEmpty() || navItem.hasParentId()) {
                // this cannot be a valid category if doing sub categories
                false
            } else true
        }
        if (navItemType == NavItem.NavItemType.SUBCATEGORY.type) {
            // A subcategory needs a title and a custom image; unlike a category, it gets no
            // fallback drawable.
            return if (navItem.title.isEmpty() || _customNavImages[navItem.id] == null) {
                false
            } else true
        }
        if (navItemType == NavItem.NavItemType.PHOTOS.type || navItemType == NavItem.NavItemType.VIDEOS.type) {
            // we'll allow these to be valid but their creation logic can handle the various conditions
            return true
        }
        if (navItemType == NavItem.NavItemType.PROMOTION.type) {
            return shouldDrawPerksBlock()
        }
        if (navItemType == NavItem.NavItemType.WEATHER.type) {
            return shouldDrawWeatherBlock()
        }
        // Custom links and pages are shown only when a custom image exists for them.
        if (navItemType == NavItem.NavItemType.CUSTOM_LINK.type || navItemType
                == NavItem.NavItemType.CUSTOM_PAGE.type) {
            return _customNavImages[navItem.id] != null
        }
        if (navItemType == NavItem.NavItemType.LIST_HEADER.type) {
            return shouldDrawListHeaderBlock(navItem)
        }
        // Any other type gets no block.
        return false
    }

    private fun shouldDrawPerksBlock(): Boolean {
        return User.isSignedIn()
    }

    private fun shouldDrawWeatherBlock(): Boolean {
        return PortalSettings.getZipCode().length > 0 && showWeatherBlock
    }

    private fun shouldDrawPuzzlesBlock(): Boolean {
        return AppConfig.getInstance(_context).showPuzzles
    }

    /**
     * Requires the header's own image and at least one child, matched by `parentId`, that also has
     * an image.
     */
    private fun shouldDrawListHeaderBlock(navItem: NavItem): Boolean {
        // valid if the header has an image and any of its children has an image
        if (_customNavImages[navItem.id] != null) {
            for (individualNavItem in MyNewsApp.NavItems) {
                if (individualNavItem.parentId == navItem.id && _customNavImages[individualNavItem.id] != null) return true
            }
        }
        return false
    }

    /**
     * Dispatches on type; a type not listed adds nothing, though `isValidHomeScreenItem` already
     * filters those out.
     */
    private fun createNavItemBlock(navItem: NavItem) {
        val navItemType = navItem.type
        if (navItemType == NavItem.NavItemType.CATEGORY.type || navItemType == NavItem.NavItemType.SUBCATEGORY.type) {
            createCategoryBlock(navItem)
        } else if (navItemType == NavItem.NavItemType.PHOTOS.type) {
            createPhotosBlock(navItem)
        } else if (navItemType == NavItem.NavItemType.VIDEOS.type) {
            createVideosBlock(navItem)
        } else if (navItemType == NavItem.NavItemType.WEATHER.type) {
            createWeatherBlock()
        } else if (navItemType == NavItem.NavItemType.PROMOTION.type) {
            createPerksBlock()
        } else if (navItemType == NavItem.NavItemType.CUSTOM_LINK.type || navItemType == NavItem.NavItemType.CUSTOM_PAGE.type) {
            createCustomBlock(navItem)
        } else if (navItemType == NavItem.NavItemType.LIST_HEADER.type) {
            createListHeaderBlock(navItem)
        }
    }

    private fun createCategoryBlock(navItem: NavItem) {
        val params = Bundle()
        params.putSerializable("navItemType",
                if (navItem.hasParentId()) NavItem.NavItemType.SUBCATEGORY
                else NavItem.NavItemType.CATEGORY)
        val data = _customNavImages[navItem.id]
        // A custom image is preferred; otherwise the bundled drawable found from the title is
        // used, which may be null.
        val image = if (data != null) Image.getScaledBitmap(data, halfBlockSize, halfBlockSize) else getCategoryBitmap(navItem.title)

        var unreadCount = 0
        // The count is only computed for a title of "breaking news", ignoring case; otherwise it
        // stays 0.
        if (navItem.stories != null && navItem.title.equals("breaking news",
                        ignoreCase = true)) {
            for (story in navItem.stories) {
                for (readStory in MyNewsApp.getListOfReadStories()) {
                    // This loop counts stories found in the read list, comparing ids as strings.
                    if (story.getId() == readStory.storyId.toString()) unreadCount++
                }
            }
            // Turns the read count into the unread count: 10 stories with 3 read gives 7.
            unreadCount = navItem.stories.size - unreadCount
        }
        params.putLong("navItemId", navItem.id)
        params.putString("navItemTitle", navItem.title)
        blocks.add(createGenericBlock(navItem.title, image, unreadCount, params))
    }

    private fun createPuzzleBlock() {
        // Goes through the same title mapping and drawable lookup as categories, so a mapped
        // "puzzles" entry changes the image.
        val image = getCategoryBitmap("puzzles")
        val params = Bundle()
        params.putString("blockType", "Puzzle")
        blocks.add(createGenericBlock("Puzzles", image, 0, params))
    }

    private fun createPerksBlock() {
        val image = getCategoryBitmap("perks")
        val params = Bundle()
        params.putSerializable("navItemType", NavItem.NavItemType.PROMOTION)
        blocks.add(createGenericBlock("SUBSCRIBER PERKS", image, 0, params))
    }

    private fun createWeatherBlock() {
        // Always half by half and two columns, whatever the publication style.
        val weatherBlock = WeatherBlock.newInstance(halfBlockSize, halfBlockSize)
        weatherBlock.setNumberOfColumns(2)
        blocks.add(weatherBlock)
    }

    private fun createGenericBlock(title: String?,
                                   image: Bitmap?, unreadCount: Int, parameters: Bundle?): BlockFragment {
        // Every generic block is half by half and shares a row; a null title is passed as an empty
        // string.
        val block = BlockFragment.newInstance(title ?: "", image,
                halfBlockSize, halfBlockSize, unreadCount, parameters)
        block.setNumberOfColumns(2)
        return block
    }

    private fun createPhotosBlock(navItem: NavItem) {
        val params = Bundle()
        params.putSerializable("navItemType", NavItem.NavItemType.PHOTOS)
        val data = _customNavImages[navItem.id]
        val image = if (data != null) Image.getScaledBitmap(data, halfBlockSize, halfBlockSize) else getCategoryBitmap(navItem.title)
        val block = HomeScreenPhotoBlockFragment
                .newInstance(image, halfBlockSize, halfBlockSize, params)
        block.setNumberOfColumns(2)
        blocks.add(block)
    }

    private fun createVideosBlock(navItem: NavItem) {
        val params = Bundle()
        params.putSerializable("navItemType", NavItem.NavItemType.VIDEOS)
        val data = _customNavImages[navItem.id]
        val image = if (data != null) Image.getScaledBitmap(data, halfBlockSize, halfBlockSize) else getCategoryBitmap(navItem.title)
        val block = VideoBlockFragment.newInstance(image, halfBlockSize,
                halfBlockSize, params)
        block.setNumberOfColumns(2)
        blocks.add(block)
    }

    private fun createCustomBlock(navItem: NavItem) {
        val params = Bundle()
        // Converts the item's type into its NavItemType value, so the block can tell a custom link
        // from a custom page.
        params.putSerializable("navItemType", NavItem.NavItemType.valueOf(navItem.type))
        val data = _customNavImages[navItem.id]
        val image = if (data != null) Image.getScaledBitmap(data, halfBlockSize, halfBlockSize) else getCategoryBitmap(navItem.title)
        params.putString("navItemLink", navItem.link)
        blocks.add(createGenericBlock(navItem.title, image, 0, params))
    }

    private fun createListHeaderBlock(navItem: NavItem) {
        val data = _customNavImages[navItem.id]
        // The image data is present here, because `shouldDrawListHeaderBlock` required it before
        // this block was created.
        val image = Image.getScaledBitmap(data, halfBlockSize, halfBlockSize)
        val params = Bundle()
        params.putSerializable("navItemType", NavItem.NavItemType.LIST_HEADER)
        params.putLong("navItemId", navItem.id)
        blocks.add(createGenericBlock(navItem.title, image, 0, params))
    }

    private fun drawBlocks() {
        // Looked up on every draw because `_mainView` is only set by `inflate`.
        _blockHolder = _mainView!!.findViewById(R.id.homeBlocks)
        val manager = _context.supportFragmentManager
        // An earlier layout's blocks, still pending too, are placed and then removed with their
        // rows, so only the new blocks stay.
        if (!manager.isStateSaved) manager.executePendingTransactions()
        val transaction = manager.beginTransaction()
        // Every HomeScreenFragment the manager holds is removed in the same transaction that adds
        // the new blocks, so the swap happens in one step.
        manager.fragments.filterIsInstance<HomeScreenFragment>().forEach { transaction.remove(it) }
        _blockHolder!!.removeAllViews()
        // Keeps `redraw` from starting another layout until this one has finished.
        _redrawReady = false
        var row = createRow()
        var i = 0
        for (block in blocks) {
            // The second block of a row is given a left margin, so the two blocks have a gap
            // between them.
            if (i == 1) {
                block.setSetLeftMargin(true)
            }
            if (block is WeatherBlock) {
                // This tag is how `onPostExecute` finds the weather block for weather-only
                // updates.
                transaction.add(row.id, block, "weatherBlock")
            } else {
                transaction.add(row.id, block)
            }
            i++
            if (block.numberOfColumns == 1 || i == 2) {
                row = createRow()
                i = 0
            }
        }
        // When the state is saved, the transaction is dropped but the old views are already gone,
        // so the holder stays empty until the next layout.
        if (manager.isStateSaved) {
            // some areas of the app get updated asynchronously and transactions can happen after the
            // fragment manager saves the app state...so we will just skip redraws when the state is
            // saved
        } else {
            transaction.commit()
        }
        // Set even when the commit was skipped, so a later `redraw` can retry.
        _redrawReady = true
    }

    private fun createRow(): LinearLayout {
        val row = LinearLayout(_context)
        // A generated id gives the transaction a distinct container id for each row.
        row.id = ViewCompat.generateViewId()
        row.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        row.orientation = LinearLayout.HORIZONTAL
        (row.layoutParams as LinearLayout.LayoutParams).setMargins(0,
                _homeScreenSpacing, 0, 0)
        // The row is attached at once so its id resolves when the transaction adds fragments to
        // it; the safe call skips this if `_blockHolder` was never set.
        _blockHolder?.addView(row)
        return row
    }
}
