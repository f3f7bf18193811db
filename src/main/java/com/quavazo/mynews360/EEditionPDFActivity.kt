/*
 * Shows one dated edition of a publication page by page, rendering each page from PDF bytes when
 * they can be loaded and falling back to a downloaded JPEG bitmap, with ad slots mixed in between
 * pages. onCreate reads the publication id, rundate and start page, wires the buttons and waits
 * for the first layout of the swipe view, because setup needs its measured size. setup resolves
 * the rundate and publication on a background thread, then on the UI thread flattens the non-empty
 * sections into _pages, where null marks an ad slot, records where each section starts and asks
 * the view model for page links. Page changes from taps, swipes, tabs and jump links all go
 * through changeImage, which fades the visible view out and loads the new page when the fade ends.
 * Link overlays and tap handlers look up links by the id of _pages[_currentPage], so _currentPage
 * has to index the page on screen.
 */
package com.quavazo.mynews360

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.loader.app.LoaderManager
import androidx.viewpager.widget.ViewPager

import com.astuetz.PagerSlidingTabStrip
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnDrawListener
import com.github.barteksc.pdfviewer.listener.OnRenderListener
import com.github.barteksc.pdfviewer.listener.OnTapListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.quavazo.mynews360.api.Link
import com.quavazo.mynews360.api.MyNewsStory
import com.quavazo.mynews360.api.Page
import com.quavazo.mynews360.api.Publication
import com.quavazo.mynews360.api.Rundates
import com.quavazo.mynews360.api.Section
import com.quavazo.mynews360.logic.ActiveCalendar
import com.quavazo.mynews360.logic.ActivityLauncher
import com.quavazo.mynews360.logic.Ad
import com.quavazo.mynews360.logic.AdSettings
import com.quavazo.mynews360.logic.AppConfig
import com.quavazo.mynews360.logic.BitmapCache
import com.quavazo.mynews360.logic.Dimensions
import com.quavazo.mynews360.logic.DownloadOptions
import com.quavazo.mynews360.logic.GTracker
import com.quavazo.mynews360.logic.Image
import com.quavazo.mynews360.logic.InterruptingRelativeLayout
import com.quavazo.mynews360.logic.PinchableImage
import com.quavazo.mynews360.logic.PopUps.LoadingPopUpDialog
import com.quavazo.mynews360.logic.PortalSettings
import com.quavazo.mynews360.logic.PostInitUtils
import com.quavazo.mynews360.logic.TabStripAdapter
import com.quavazo.mynews360.logic.Tracking
import com.quavazo.mynews360.logic.User
import com.quavazo.mynews360.logic.Utils
import com.quavazo.mynews360.viewmodel.EEditionPdfViewModel
import com.quavazo.mynews360.viewmodel.EEditionPdfViewModelFactory
import com.roomorama.caldroid.CaldroidListener

import java.lang.ref.SoftReference
import java.util.Calendar
import java.util.Date

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * The code below spells these intent and state keys out as string literals instead of using the
 * constants, so a changed value here must also be changed there.
 */
const val TAG = ":EEdition:"
const val EXTRA_PUBLICATION_ID = "com.quavazo.mynews360.PublicationId"
const val EXTRA_RUNDATE = "com.quavazo.mynews360.Rundate"
const val EXTRA_START_PAGE = "com.quavazo.mynews360.StartPage"

class EEditionPDFActivity : MyNewsActivity() {

    var _publicationId: String? = null
    lateinit var _loading: LoadingPopUpDialog
    var _rundate: String? = null
    var _startPage: Int = 0
    var _storiesBtn: View? = null

    /**
     * Number of pages between ad slots; it stays 0 when there is no interstitial ad, and setup
     * inserts no ad slots for any value below 2.
     */
    var _interstitialInterval: Int = 0
    /**
     * Looked up once when the activity is built; when null, setup leaves the interval at 0 and
     * createAd returns null.
     */
    private val _interstitialAd: Ad? = AdSettings.getEEditionInterstitial(null)
    /**
     * True only while setActiveSection moves the tab strip itself, so onPageSelected does not
     * treat that move as a user tap and jump to the section's first page.
     */
    private var _autoSectionSwitch: Boolean = false
    /**
     * Index into _pages, ad slots included, of the page on screen; changeImage keeps _startPage
     * equal to it so it survives a saved state.
     */
    private var _currentPage: Int = 0
    val _interstitialSectionIndex = -1

    /**
     * Written by loadPdf on a background thread together with pdfAvailable, then read on the UI
     * thread by displayPdf and by the page-links observer.
     */
    var pdf: ByteArray? = null
    var pdfAvailable = false
    /**
     * The bitmap is held softly and can be cleared under memory pressure; displayJpeg then sets a
     * null bitmap and measures link boxes against a height of 0.
     */
    var jpeg: SoftReference<Bitmap>? = null
    var jpegAvailable = false
    /**
     * Measured size of the swipe view, set once in setup; getZoomedDpi scales by its width and
     * finishLoad gives its height to the ad scroll view.
     */
    private var _viewDims: Dimensions = Dimensions(0, 0)
    /**
     * Fit-to-width zoom of the last rendered PDF; swipes are ignored while the PDF is zoomed past
     * it, and side taps zoom back to it.
     */
    private var _minzoom: Float = 0f

    var _tabStripAdapter: TabStripAdapter? = null
    /**
     * Flattened reading order of all sections; a null entry is an ad slot, which loadPage shows as
     * an ad instead of a page.
     */
    val _pages = arrayListOf<Page?>()
    private lateinit var viewModelFactory: EEditionPdfViewModelFactory
    lateinit var viewModel: EEditionPdfViewModel
    /**
     * Stories of the loaded publication keyed by story id, filled in setup and read by linkTapped
     * for story links.
     */
    var allStories: Map<String, MyNewsStory> = mapOf()
    /**
     * Index in _pages of each non-empty section's first page; for example sections of 3 and 2
     * pages with no ad slots give [0, 3].
     */
    var _sectionPageIndices = intArrayOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_eedtion_pdf)

        // Viewmodel
        viewModelFactory = EEditionPdfViewModelFactory(application)
        // Page links arrive after loading starts; redrawing whichever format was last found
        // available makes the link boxes appear on a page already on screen.
        viewModel = ViewModelProvider(this, viewModelFactory)[(EEditionPdfViewModel::class.java)]
        viewModel.pageLinks.observe(this, Observer { map ->
            if (pdfAvailable) { displayPdf() }
            else if (jpegAvailable) { displayJpeg() }
        })

        //Get the passed parameter
        val b = this.intent
        _publicationId = b.getStringExtra("com.quavazo.mynews360.PublicationId")
        // A saved start page wins over the intent extra, so recreating the activity returns to the
        // page that was being read.
        _startPage = if (savedInstanceState != null)
            savedInstanceState.getInt("com.quavazo.mynews360.StartPage", 0)
        else
            b.getIntExtra("com.quavazo.mynews360.StartPage", 0)


        _rundate = b.getStringExtra("com.quavazo.mynews360.Rundate")
        _tabStripAdapter = TabStripAdapter(this.supportFragmentManager)

        val galleryBtn = findViewById<View>(R.id.galleryBtn)
        val calendarBtn = findViewById<View>(R.id.calendarBtn)
        _storiesBtn = findViewById(R.id.storiesBtn)
        galleryBtn.setOnClickListener { v ->
            val b = Bundle()
            b.putString("com.quavazo.mynews360.PublicationId", _publicationId)
            ActivityLauncher.launchMenuActivity(this, GalleryActivity::class.java, b)
        }
        _storiesBtn?.setOnClickListener { v ->
            val b = Bundle()
            b.putString("com.quavazo.mynews360.PublicationId", _publicationId)
            GTracker.forMyNews(Tracking.NameMyNews.STORIES, _publicationId).addTo(b)
            ActivityLauncher.launchMenuActivity(this, MyNewsLegacyActivity::class.java, b)
        }
        val tapLeft = findViewById<RelativeLayout>(R.id.tapLeft)
        // Side taps reset a visible PDF to fit-to-width before turning the page; at the first or
        // last page changeImage ignores the move, so only the zoom reset happens.
        tapLeft.setOnClickListener { v ->
            val pdf_view = findViewById<PDFView>(R.id.pdfView)
            if (pdf_view.visibility == View.VISIBLE) {
                pdf_view.zoomTo(_minzoom)
            }
            changeImage(_currentPage - 1)
        }
        val tapRight = findViewById<RelativeLayout>(R.id.tapRight)
        tapRight.setOnClickListener { v ->
            val pdf_view = findViewById<PDFView>(R.id.pdfView)
            if (pdf_view.visibility == View.VISIBLE) {
                pdf_view.zoomTo(_minzoom)
            }
            changeImage(_currentPage + 1)
        }
        // Nothing happens when the user has no subscription to this publication; the month passed
        // on is 1-based, since Calendar.MONTH counts January as 0.
        calendarBtn.setOnClickListener{
            val calendar = ActiveCalendar()
            val subscription = User.getSubscription(_publicationId)
            if(subscription != null){
                val args = Bundle()
                val cal = Calendar.getInstance()
                args.putInt("month", cal.get(Calendar.MONTH) + 1)
                args.putInt("year", cal.get(Calendar.YEAR))
                calendar.setArguments(args)
                // Rundates are downloaded off the main thread, and the calendar is filled and
                // shown back on the UI thread.
                doAsync{
                    val dates = subscription.downloadRundates()
                    uiThread {
                        calendar!!.setActiveDates(dates)
                        calendar!!.setCaldroidListener(object : CaldroidListener() {
                            // Picking a date stores it as the publication's active rundate and
                            // opens a new instance of this reader for that rundate.
                            override fun onSelectDate(date: Date, view: View) {
                                val rundate = calendar!!.format(date)
                                val b = Bundle()
                                b.putString("com.quavazo.mynews360.PublicationId", _publicationId)
                                b.putString("com.quavazo.mynews360.Rundate", rundate)
                                Publication.setActiveRundate(subscription.publicationId, rundate)
                                ActivityLauncher.launchMenuActivity(this@EEditionPDFActivity, EEditionPDFActivity::class.java, b)
                            }
                        }
                        )
                        super.showCalendar(calendar)
                    }
                }
            }
        }
        val tipsOverlay = findViewById<ConstraintLayout>(R.id.tipsOverlay)
        // Dismissing the overlay also clears the stored flag, so the check below keeps it hidden
        // on later launches.
        tipsOverlay.setOnClickListener{
            val tipsOverlay = findViewById<ConstraintLayout>(R.id.tipsOverlay)
            tipsOverlay.visibility = View.GONE
            AppConfig.getInstance(this).showEEditionReaderTips = false
        }
        if(!AppConfig.getInstance(this).showEEditionReaderTips){
            val tipsOverlay = findViewById<ConstraintLayout>(R.id.tipsOverlay)
            tipsOverlay.visibility = View.GONE
        }

        _loading = LoadingPopUpDialog.create(this)
        _loading.build("Your publication is loading")

        // With a blank publication id, setup never runs and no page is loaded.
        if(!Utils.isNullEmptyOrWhiteSpace(_publicationId)){
            val swipeView = findViewById<InterruptingRelativeLayout>(R.id.swipeView)
            val vto = swipeView.getViewTreeObserver()
            // Width and height are zero before the first layout pass, so setup waits for it; the
            // listener removes itself first so setup runs once even if layout repeats.
            vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val swipeView = findViewById<InterruptingRelativeLayout>(R.id.swipeView)
                    Utils.removeGlobalListener(swipeView, this)
                    LoaderManager.enableDebugLogging(MyNewsApp.DEBUG)
                    setup()
                }
            })
        }

    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // changeImage keeps _startPage equal to the current page, so this is the page to reopen.
        savedInstanceState.putInt("com.quavazo.mynews360.StartPage", _startPage)
    }


    private fun setup() {

        val swipeView = findViewById<InterruptingRelativeLayout>(R.id.swipeView)
        val viewWidth = swipeView.width
        val viewHeight = findViewById<InterruptingRelativeLayout>(R.id.swipeView).height
        _viewDims = Dimensions(viewWidth, viewHeight)

        if (_interstitialAd != null) {
            Utils.log_i(":EEdition:Ads:", "Interstitial Ad Found. Interval: " + AdSettings.getPagesPerAdInEEdition() + " pages between ads.", false)
            _interstitialInterval = AdSettings.getPagesPerAdInEEdition()
        }

        // The rundate comes from the intent first, then from the publication's stored active
        // rundate, and failing both from the downloaded latest list below.
        if (Utils.isNullEmptyOrWhiteSpace(_rundate)) {
            _rundate = Publication.getActiveRundate(_publicationId)
        }

        doAsync {
            if (Utils.isNullEmptyOrWhiteSpace(_rundate)) {
                // Only the first date from the downloaded list is used. If there is none or it is
                // blank, the reader shows the unavailable message.
                _rundate = Rundates.downloadLatest(_publicationId).firstOrNull()
                if(Utils.isNullEmptyOrWhiteSpace(_rundate)) {
                    uiThread {
                        displayUnavailableMessage()
                    }
                    return@doAsync
                }
            }

            // A publication already held by the publisher is reused only when its id matches
            // ignoring case and it was loaded for this same rundate; otherwise it is downloaded.
            var publication: Publication? = null
            val publisher = MyNewsApp.getPublisher(true)
            if(publisher != null){
                publication = publisher.publications.firstOrNull {
                    it.id.equals(_publicationId, true) && _rundate == it.loadedRundate
                }
            }
            if (publication == null) {
                publication = Publication.download(_publicationId, _rundate, null, false)
                if (publication == null) {
                    uiThread {
                        displayUnavailableMessage()
                    }
                    return@doAsync
                }
            }
            // A publication with no sections, cached or freshly downloaded, gets one more download
            // before the unavailable message is shown.
            if (publication.sections.size == 0) {
                publication = Publication.download(_publicationId, _rundate, null, false)
                if (publication == null || publication.sections.size == 0) {
                    uiThread {
                        displayUnavailableMessage()
                    }
                    return@doAsync
                }
            }

            PostInitUtils.initializeEEditionPreloader(publication.id)

            // Filled on the background thread before the UI block runs, so story links can resolve
            // as soon as the first page is shown.
            allStories = publication.storyList()

            uiThread {
                // Null sections and sections without pages are dropped, so they get no tab and no
                // entry in _sectionPageIndices.
                val mSections = ArrayList<Section>()
                for (subPub in publication!!.sections) {
                    if (subPub != null && subPub.pages.size != 0)
                        mSections.add(subPub)
                }
                if (mSections.size == 0) {
                    displayUnavailableMessage()
                    return@uiThread
                }

                if (!publication!!.hasStories())
                    _storiesBtn?.visibility = View.GONE

                var sectionIndex = 0
                var pagesSinceAd = 0
                _sectionPageIndices = IntArray(mSections.size)
                for (section in mSections) {
                    // sectionIndex counts from 0 and _interstitialSectionIndex is -1, so this never
                    // adds a slot before a section.
                    if (sectionIndex == _interstitialSectionIndex)
                        _pages.add(null)
                    // A section's start index is taken before its pages are added, so it points at
                    // its first page, and an ad slot added after a section's last page falls
                    // within that section's range.
                    _sectionPageIndices[sectionIndex++] = _pages.size
                    _tabStripAdapter?.addItem(section.altName)
                    for (page in section.pages) {
                        _pages.add(page)
                        pagesSinceAd++
                        if (2 <= _interstitialInterval && pagesSinceAd >= _interstitialInterval) {
                            _pages.add(null)
                            pagesSinceAd = 0
                        }
                    }
                }

                // Preload Links
                val pageIds = _pages.map { it?.id ?: "" }
                viewModel.loadPageLinks(pageIds)

                if (_pages.size > 0)
                    // _startPage indexes the flattened list, ad slots included; loadPage works in
                    // the background, so finishLoad below runs before the page appears.
                    loadPage(_pages[_startPage], false)
                finishLoad()
            }
        }
    }

    /**
     * A null page fills the ad wrapper with a fresh ad view; any other page is tried as PDF and
     * then as JPEG on background threads, with the not-available image as last resort. Each branch
     * hides the loading dialog once it has shown something, and fadeIn is true when called from
     * the fade-out's end.
     */
    public fun loadPage(page: Page?, fadeIn: Boolean) {
        hideAll()
        _loading.show()
        // Interception is switched off while a page loads and stays off for shown pages so pinch
        // and pan reach the content; the not-available branch is where it is turned back on.
        findViewById<InterruptingRelativeLayout>(R.id.swipeView).interceptTouchEvents = false

        if (page == null) {
            val wrapper = findViewById<LinearLayout>(R.id.interstitialWrapper)
            wrapper.removeAllViews()
            // createAd builds a new ad view on each visit to the slot.
            wrapper.addView(createAd())
            findViewById<LinearLayout>(R.id.interstitialWrapper).visibility = View.VISIBLE
            val iWrapper = findViewById<LinearLayout>(R.id.interstitialWrapper)
            val p = iWrapper.layoutParams as ViewGroup.MarginLayoutParams
            p.leftMargin = 0
            _loading.hide()
            if (fadeIn)
                animateFadeIn()
        }else {
            // First get PDF and display if available, otherwise fall back to the JPEG
            doAsync {
                pdf = loadPdf(page)
                uiThread{
                    if (pdfAvailable) {
                        displayPdf()
                        val pdf_view = findViewById<PDFView>(R.id.pdfView)
                        pdf_view.visibility = View.VISIBLE
                        val p = pdf_view.layoutParams as ViewGroup.MarginLayoutParams
                        p.leftMargin = 0
                        _loading.hide()
                        if (fadeIn)
                            animateFadeIn()
                    } else {
                        doAsync {
                            jpeg = loadJpeg(page)
                            uiThread {
                                if (jpegAvailable)
                                    displayJpeg()
                                else {
                                    try {
                                        // With nothing to show, the swipe view takes touches
                                        // itself so swiping still turns pages; the
                                        // OutOfMemoryError catch only logs.
                                        findViewById<InterruptingRelativeLayout>(R.id.swipeView).interceptTouchEvents = true
                                        findViewById<PinchableImage>(R.id.jpegView).disablePinchZoom()
                                        val notAvailable = findViewById<ImageView>(R.id.notavaliable)
                                        notAvailable.visibility = View.VISIBLE
                                    } catch (e: OutOfMemoryError) {
                                        Utils.log_e(":EEdition:", "Unable to decode bitmap. | " + e.message, false)
                                    }
                                }
                                val p = findViewById<PinchableImage>(R.id.jpegView).layoutParams as ViewGroup.MarginLayoutParams
                                p.leftMargin = 0
                                _loading.hide()
                                if (fadeIn)
                                    animateFadeIn()
                            }
                        }
                    }
                }
            }
            // Tracking is sent as soon as the load starts, whether or not either format turns out
            // to be available.
            page.track(_rundate)
        }
    }

    /**
     * Hides the PDF view, the JPEG view, the not-available image and the ad wrapper; callers then
     * make visible the one they need.
     */
    private fun hideAll() {
        findViewById<PDFView>(R.id.pdfView).visibility = View.GONE
        findViewById<PinchableImage>(R.id.jpegView).visibility = View.GONE
        findViewById<ImageView>(R.id.notavaliable).visibility = View.GONE
        findViewById<LinearLayout>(R.id.interstitialWrapper).visibility = View.GONE
    }

    /**
     * Wires tabs, swipes and touch forwarding; it must run after _pages and _sectionPageIndices
     * are built, since the tab listener and setActiveSection index into them.
     */
    fun finishLoad() {
        if (_pages.isEmpty()) {
            displayUnavailableMessage()
            return
        }

        _currentPage = _startPage
        val tabStripPager = findViewById<ViewPager>(R.id.tabStripPager)
        tabStripPager.adapter = _tabStripAdapter
        findViewById<PagerSlidingTabStrip>(R.id.tabStrip).setViewPager(findViewById<ViewPager>(R.id.tabStripPager))
        findViewById<PagerSlidingTabStrip>(R.id.tabStrip).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // A tab picked by the user jumps to that section's first page index.
            override fun onPageSelected(position: Int) {
                if (!_autoSectionSwitch)
                    changeImage(_sectionPageIndices[position])
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        setActiveSection(_startPage)

        findViewById<InterruptingRelativeLayout>(R.id.swipeView).setOnSwipe(object : InterruptingRelativeLayout.iOnSwipe {
            // A swipe over a PDF zoomed past fit-to-width is ignored so it pans the page instead
            // of turning it; fromRight moves forward and fromLeft back.
            override fun fromRight() {
                var pdf_view = findViewById<PDFView>(R.id.pdfView)
                if (pdf_view.visibility == View.VISIBLE) {
                    if (pdf_view.zoom > _minzoom) {
                        return
                    }
                }
                changeImage(_currentPage + 1)
            }

            override fun fromLeft() {
                var pdf_view = findViewById<PDFView>(R.id.pdfView)
                if (pdf_view.visibility == View.VISIBLE) {
                    if (pdf_view.zoom > _minzoom) {
                        return
                    }
                }
                changeImage(_currentPage - 1)
            }
        })

        findViewById<PinchableImage>(R.id.jpegView).setPadding(10, 10, 10, 10)
        findViewById<PDFView>(R.id.pdfView).setPadding(10, 10, 10, 10)
        // These views receive touches first, so they pass each event to the swipe view's gesture
        // detector to keep swipe page turns working.
        findViewById<PinchableImage>(R.id.jpegView).setOnTouchListener { v, event -> findViewById<InterruptingRelativeLayout>(R.id.swipeView).mDetector.onTouchEvent(event) }
        findViewById<ImageView>(R.id.notavaliable).setOnTouchListener { v, event -> findViewById<InterruptingRelativeLayout>(R.id.swipeView).mDetector.onTouchEvent(event) }
        val interstitialScrollView = findViewById<ScrollView>(R.id.interstitialScrollView)
        val lp = interstitialScrollView.layoutParams
        lp.height = _viewDims.height
    }

    /**
     * Tries the disc copy first and downloads only when that is null or empty; pdfAvailable is set
     * as a side effect and is what loadPage and the links observer test.
     */
    fun loadPdf(page: Page?): ByteArray? {
        var pdf = page?.downloadPDFImage(page?.id, _publicationId, DownloadOptions.discOnly()) // Try disc first
        if (pdf == null || pdf?.size == 0) {
            pdf = page?.downloadPDFImage(page?.id, _publicationId, null)
        }
        pdfAvailable = pdf != null && pdf?.size != 0
        return pdf
    }

    /**
     * Looks the bitmap up in BitmapCache by page id and the portal's eEdition max size,
     * downloading and converting the image at that size when the cached one is missing or
     * recycled; jpegAvailable is true only for a present, unrecycled bitmap.
     */
    fun loadJpeg(page: Page?): SoftReference<Bitmap>? {
        val maxSize = PortalSettings.getEeditionMaxSize()
        var jpegSR = BitmapCache.getBitmap(page?.id, maxSize)
        var bitmap = jpegSR?.get()

        if (bitmap == null || bitmap?.isRecycled == true) {
            // If not in the BitmapCache, download it.
            jpegSR = SoftReference(Image.convertToBitmap(page?.downloadImage(maxSize.toInt(), null), page?.id, maxSize));
        }
        bitmap = jpegSR?.get()
        jpegAvailable = bitmap != null && bitmap?.isRecycled == false
        return jpegSR
    }

    fun displayPdf() {
        // The previous document in the view is released before the new bytes are loaded.
        findViewById<PDFView>(R.id.pdfView).recycle()
        findViewById<PDFView>(R.id.pdfView).fromBytes(pdf)
            .onDraw(OnDrawListener { canvas, pageWidth, pageHeight, displayedPage ->
                val paint = Paint()
                val matrix = Matrix()
                // Link boxes are drawn in each link's color at alpha 70 of 255, about 27% opaque,
                // sized by getZoomedDpi so they follow the current zoom.
                val links = viewModel.pageLinks.value?.get(_pages[_currentPage]?.id ?: "") ?: listOf()
                for (link in links) {
                    paint.color = link.color
                    paint.alpha = 70
                    val rect = link.getRectangle(getZoomedDpi(), pageHeight.toInt())
                    matrix.mapRect(rect);
                    canvas.drawRect(rect, paint)
                }
            })
            .onRender(OnRenderListener { pagesLoaded, initialZoom, pageWidth ->
                findViewById<PDFView>(R.id.pdfView).fitToWidth()
                _minzoom = findViewById<PDFView>(R.id.pdfView).zoom
                findViewById<PDFView>(R.id.pdfView).minZoom = _minzoom
                findViewById<PDFView>(R.id.pdfView).midZoom = _minzoom * 1.5f
                findViewById<PDFView>(R.id.pdfView).maxZoom = (_minzoom * 2)
            })
            .onTap(OnTapListener { event ->
                val viewHeight = findViewById<PDFView>(R.id.pdfView).height.toFloat()
                // The page height given to getRectangle is the view height times the zoom, e.g.
                // 1200 px at zoom 1.5 gives 1800.
                val pageHeight = (viewHeight * findViewById<PDFView>(R.id.pdfView).zoom).toInt()
                val links = viewModel.pageLinks.value?.get(_pages[_currentPage]?.id ?: "") ?: listOf()
                for (link in links) {
                    val xOffset = findViewById<PDFView>(R.id.pdfView).currentXOffset
                    val yOffset = findViewById<PDFView>(R.id.pdfView).currentYOffset
                    val rect = link.getRectangle(getZoomedDpi(), pageHeight)
                    // The tap point is shifted by the view's current offsets before testing; the
                    // first link whose box contains it is followed, and any exception from
                    // linkTapped is dropped.
                    if (rect.contains(event.x - xOffset, event.y - yOffset)) {
                        try {
                            linkTapped(link)
                        } catch (e: Exception) { }
                        break
                    }
                }
                true // Mark event as consumed
            })
            .load()
    }

    fun displayJpeg() {
        // Link boxes are mapped through the image's draw matrix, so they follow pinch zoom and
        // panning; drawing and tap testing both scale links by the DPI of the portal's max size
        // and the bitmap height.
        findViewById<PinchableImage>(R.id.jpegView).setDefaultScale(-2f)
        findViewById<PinchableImage>(R.id.jpegView).setImageBitmap(jpeg?.get())
        findViewById<PinchableImage>(R.id.jpegView).setonDraw(PinchableImage.iOnDraw { canvas, matrix ->
            val paint = Paint()
            val links = viewModel.pageLinks.value?.get(_pages[_currentPage]?.id ?: "") ?: listOf()
            for (link in links) {
                paint.color = link.color
                paint.alpha = 70
                val rect = link.getRectangle(PortalSettings.getEeditionMaxSize().toDpi(), jpeg?.get()?.height ?: 0)
                matrix.mapRect(rect);
                canvas.drawRect(rect, paint)
            }
        })
        findViewById<PinchableImage>(R.id.jpegView).setOnImageTap(PinchableImage.iOnImageTap { event ->
            val links = viewModel.pageLinks.value?.get(_pages[_currentPage]?.id ?: "") ?: listOf()
            for (link in links) {
                val rect = link.getRectangle(PortalSettings.getEeditionMaxSize().toDpi(), jpeg?.get()?.height ?: 0)
                // The tap must fall strictly inside the box; a point on an edge does not count.
                if (event.x.toFloat() > rect.left && event.y.toFloat() > rect.top && event.x.toFloat() < rect.right && event.y.toFloat() < rect.bottom) {
                    try {
                        linkTapped(link)
                    } catch (e: Exception) { }
                    break
                }
            }
        })
        findViewById<PinchableImage>(R.id.jpegView).visibility = View.VISIBLE
        findViewById<PinchableImage>(R.id.jpegView).enablePinchZoom()
        findViewById<PinchableImage>(R.id.jpegView).enableScrolling()
    }

    /**
     * Scales the app's eEdition DPI by the view width over 1080, then by the current zoom relative
     * to the minimum. For a 540 px wide view and a DPI of 150: widthFit 0.5, dpi 75, giving 75 at
     * fit-to-width and 150 at twice that zoom.
     */
    private fun getZoomedDpi(): Float {
        val widthFit = _viewDims.width / 1080.0
        val dpi = widthFit * MyNewsApp.getEeditionDPI()
        val scale = dpi / findViewById<PDFView>(R.id.pdfView).minZoom
        return (scale * findViewById<PDFView>(R.id.pdfView).zoom).toFloat()
    }

    /**
     * Returns null without an interstitial ad; otherwise a new ad view with the ad's unit id,
     * sizes and request, whose listener only logs load success and failure.
     */
    private fun createAd(): PublisherAdView? {
        if (_interstitialAd == null)
            return null

        var adView: PublisherAdView = PublisherAdView(applicationContext)
        adView.setAdUnitId(_interstitialAd.unitId)
        adView.setAdSizes(*_interstitialAd.size)
        adView.loadAd(_interstitialAd.request)
        adView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                Utils.log_i(":EEdition:Ads:", "Interstitial Loaded", false)
            }

            override fun onAdClosed() {
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                Utils.log_e(":EEdition:Ads:", "Failed to load Interstitial; error: $errorCode", false)
            }

            override fun onAdLeftApplication() {
            }

            override fun onAdOpened() {
            }
        })

        return adView
    }

    /**
     * Picks section i whose start is at or below the page and whose next section starts above it,
     * the last section being open-ended; with starts [0, 4, 9], page 6 selects tab 1 and page 12
     * tab 2. An empty index array selects nothing.
     */
    private fun setActiveSection(page: Int) {
        var i = 0
        val end = _sectionPageIndices.size
        while (i < end) {
            if (page >= _sectionPageIndices[i] && (i == _sectionPageIndices.size - 1 || page < _sectionPageIndices[i + 1])) {
                _autoSectionSwitch = true
                findViewById<ViewPager>(R.id.tabStripPager).setCurrentItem(i)
                _autoSectionSwitch = false
                return
            }
            i++
        }
    }

    /**
     * Ignores targets outside _pages and the page already shown. The new page is loaded by the
     * fade-out's end callback, which reads _currentPage; that callback runs on a later frame,
     * after the assignments below.
     */
    private fun changeImage(nextImage: Int) {
        if (nextImage < 0 || nextImage >= _pages.size)
            return
        if (nextImage == _currentPage)
            return
        setActiveSection(nextImage)
        animateFadeOut()

        _currentPage = nextImage
        _startPage = _currentPage
    }

    /**
     * Clears all content views and shows only the not-available image; used whenever no rundate,
     * publication, section or page can be shown.
     */
    fun displayUnavailableMessage() {
        hideAll()
        val notAvailable = findViewById<ImageView>(R.id.notavaliable)
        notAvailable.visibility = View.VISIBLE
    }

    /**
     * Fades out whichever view is visible over 80 ms, checking the ad page, then the PDF, then the
     * JPEG view; at the end the JPEG view is made fully transparent so its old bitmap is not seen
     * again before loadPage runs for _currentPage with fade-in.
     */
    private fun animateFadeOut() {
        val animation = AlphaAnimation(1.0f, 0.0f)
        animation.duration = 80
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                val jpegView = findViewById<PinchableImage>(R.id.jpegView)
                if (jpegView.visibility == View.VISIBLE) {
                    jpegView.alpha = 0f
                }

                loadPage(_pages[_currentPage], true)
            }
        })

        val interstitial = findViewById<RelativeLayout>(R.id.interstitialPage)
        if (interstitial.visibility == View.VISIBLE) {
            interstitial.startAnimation(animation)
        } else {
            val pdfView = findViewById<PDFView>(R.id.pdfView)
            if (pdfView.visibility == View.VISIBLE) {
                pdfView.startAnimation(animation)
            } else {
                findViewById<PinchableImage>(R.id.jpegView).startAnimation(animation)
            }
        }
    }

    /**
     * Restores the JPEG view's alpha that the fade-out set to 0, then fades in the view chosen in
     * the same order.
     */
    fun animateFadeIn() {
        val animation = AlphaAnimation(0.0f, 1.0f)
        animation.duration = 80
        val jpegView = findViewById<PinchableImage>(R.id.jpegView)
        if (jpegView.visibility == View.VISIBLE) {
            jpegView.setAlpha(1f)
        }
        val interstitial = findViewById<RelativeLayout>(R.id.interstitialPage)
        if (interstitial.visibility == View.VISIBLE) {
            interstitial.startAnimation(animation)
        } else {
            val pdfView = findViewById<PDFView>(R.id.pdfView)
            if (pdfView.visibility == View.VISIBLE) {
                pdfView.startAnimation(animation)
            } else {
                findViewById<PinchableImage>(R.id.jpegView).startAnimation(animation)
            }
        }
    }

    /**
     * A story link opens the story reader with just that story as its list, and does nothing when
     * the story id is not in allStories. A jump link moves to the first page whose id equals the
     * target; other link types are ignored.
     */
    private fun linkTapped(link: Link) {
        if (link.type == Link.LinkType.STORY.linkTypeValue) {
            val story = allStories[link.target] ?: return
            val storyList = java.util.ArrayList<MyNewsStory>()
            storyList.add(story)
            MyNewsApp.setCurrentStoryReaderList(storyList)
            val b = Bundle()
            b.putString("com.quavazo.mynews360.StoryId", link.target)
            GTracker.forMyNews(Tracking.NameMyNews.STORY_READER).addTo(b)
            ActivityLauncher.launchWithBackstack(this, StoryActivity::class.java, b)
        } else if (link.type == Link.LinkType.JUMP.linkTypeValue) {
            for (i in _pages.indices) {
                if (_pages[i] != null && _pages[i]?.id == link.target) {
                    changeImage(i)
                    return
                }
            }
        }
    }

    override fun getTrackingName(): GTracker {
        return GTracker.forMyNews(Tracking.NameMyNews.EEdition)
    }

}
