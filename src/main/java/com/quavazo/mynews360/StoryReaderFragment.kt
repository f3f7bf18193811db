package com.quavazo.mynews360

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.quavazo.mynews360.api.MyNews360Story
import com.quavazo.mynews360.api.Story
import com.quavazo.mynews360.logic.Ad
import com.quavazo.mynews360.logic.AdSettings
import com.quavazo.mynews360.logic.ImageSize
import com.quavazo.mynews360.logic.SmartImageViewDl
import com.quavazo.mynews360.logic.Utils

import java.util.concurrent.atomic.AtomicBoolean

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * One page of the story reader: the story at its position in MyNewsApp's reader list, or an ad
 * where the list holds null. The body (possibly the paywall page instead) is fetched off the UI
 * thread each time the page is resumed (it is then the page the user is on), so the paywall is
 * decided on the metering of that moment, not when a neighbouring page was made ahead of time;
 * once it is shown to the user, not paywalled, the story is recorded as read.
 */
class StoryReaderFragment : Fragment() {
    private var story: Story? = null
    private var bodyLoaded = false
    /**
     * Starts true, so nothing counts as read until a body has actually loaded and getBody reported
     * no paywall.
     */
    private var payWalled = true
    /**
     * Once per fragment instance. Each resume reloads the body, but the read is recorded only the
     * first time.
     */
    private var readRecorded = false
    private var adView: PublisherAdView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Missing arguments give -1, which falls into the empty-page branch.
        val position = arguments?.getInt(ARG_POSITION, -1) ?: -1
        val list = MyNewsApp.getCurrentStoryReaderList()
        if (position < 0 || position >= list.size) {
            // The reader list no longer has this page (e.g. after the process was restarted).
            return FrameLayout(inflater.context)
        }
        // Ad pages leave story null, so onResume loads nothing and recordRead returns at once.
        val s = list[position] ?: return createAdView(inflater.context)
        story = s

        val view = inflater.inflate(R.layout.fragment_story_reader, container, false)
        view.findViewById<TextView>(R.id.readerTitle).text = s.title
        view.findViewById<WebView>(R.id.readerBody).webViewClient = object : WebViewClient() {
            @Suppress("OVERRIDE_DEPRECATION") // the form that every API level calls
            override fun shouldOverrideUrlLoading(web: WebView, url: String): Boolean {
                // The paywall's "Sign in" opens the sign-in; the page, resumed on its return, is
                // decided again. Other links open outside the reader, as without a client.
                if (url == SIGN_IN_LINK) {
                    Utils.promptToSignIn(requireActivity(), SignInActivity.OnComplete { })
                    return true
                }
                return try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    true
                } catch (e: ActivityNotFoundException) {
                    // False lets the WebView load the link itself when no app can open it.
                    false
                }
            }
        }

        val author = s.authorInfo?.name
        // The byline, date and image keep the layout's visibility unless there is something to
        // show.
        if (!Utils.isNullEmptyOrWhiteSpace(author)) {
            val byline = view.findViewById<TextView>(R.id.readerByline)
            byline.text = author
            byline.visibility = View.VISIBLE
        }

        val date = s.getPostDate("MMM d, yyyy h:mm a")
        if (!Utils.isNullEmptyOrWhiteSpace(date)) {
            val dateView = view.findViewById<TextView>(R.id.readerDate)
            dateView.text = date
            dateView.visibility = View.VISIBLE
        }

        val imageUrl = s.getMedia()?.firstOrNull()?.getBitmapPath(ImageSize.MEDIUM_96)
        // The null check is what lets Kotlin pass imageUrl as non-null to setUrl.
        if (imageUrl != null && !Utils.isNullEmptyOrWhiteSpace(imageUrl)) {
            val image = view.findViewById<SmartImageViewDl>(R.id.readerImage)
            image.visibility = View.VISIBLE
            image.setUrl(imageUrl, true)
        }

        return view
    }

    private fun loadBody(s: Story) {
        // Taken before the task starts, because requireContext throws once the fragment is
        // detached. The application context does not depend on the fragment.
        val context = requireContext().applicationContext
        doAsync {
            // getBody decides the paywall, which may need a download.
            val walled = AtomicBoolean(false)
            val body = s.getBody(context, walled)
            uiThread {
                // The view is gone if it was destroyed during the download, and then the result is
                // dropped.
                val bodyView = view?.findViewById<WebView>(R.id.readerBody) ?: return@uiThread
                bodyView.loadDataWithBaseURL(BODY_BASE_URL, body, "text/html", "UTF-8", null)
                payWalled = walled.get()
                bodyLoaded = true
                // The page may have been paused during the download, and recordRead checks that
                // again.
                recordRead()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        story?.let { loadBody(it) }
    }

    /**
     * Only the page the user is on is resumed (the pager resumes only its current page), so a
     * neighbour created ahead of time is not counted. A paywalled story is not read.
     */
    private fun recordRead() {
        val s = story ?: return
        // Every condition must hold: the page is in front, a body is shown, it is not the paywall,
        // and it was not counted before.
        if (!isResumed || !bodyLoaded || payWalled || readRecorded) {
            return
        }
        readRecorded = true
        val id = s.getIdNum()
        MyNewsApp.addReadStory(id)
        // A metered read (free reads) is counted once per story.
        if (s is MyNews360Story && s.trackMeteredRead && !MyNewsApp.isStoryTracked(id)) {
            MyNewsApp.trackStoryRead(id)
        }
    }

    private fun createAdView(context: Context): View {
        val frame = FrameLayout(context)
        // With no ad configured the page is an empty frame.
        val ad: Ad? = AdSettings.getTabletStoriesInterstitial(null)
        if (ad != null) {
            val publisherAdView = PublisherAdView(context)
            publisherAdView.setAdUnitId(ad.unitId)
            publisherAdView.setAdSizes(*ad.size)
            publisherAdView.loadAd(ad.request)
            frame.addView(publisherAdView, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            adView = publisherAdView
        }
        return frame
    }

    override fun onDestroyView() {
        // The ad is released with the view. An ad page recreated later builds a new one.
        adView?.destroy()
        adView = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_POSITION = "position"
        // Relative references in a body (and in the paywall page, an asset) resolve to the app's assets.
        private const val BODY_BASE_URL = "file:///android_asset/"
        // The paywall page's (storyViewWPromo.html) sign-in link.
        private const val SIGN_IN_LINK = "mynews360://signin"

        @JvmStatic
        fun newInstance(position: Int): StoryReaderFragment {
            val fragment = StoryReaderFragment()
            val args = Bundle()
            args.putInt(ARG_POSITION, position)
            fragment.arguments = args
            return fragment
        }
    }
}
