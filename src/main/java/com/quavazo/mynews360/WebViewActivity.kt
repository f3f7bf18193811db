package com.quavazo.mynews360

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import com.quavazo.mynews360.logic.GTracker
import com.quavazo.mynews360.logic.Utils

/**
 * Shows the page named by the "com.quavazo.mynews360.WebViewUrl" extra (custom links and pages).
 */
class WebViewActivity : MyNewsActivity() {
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        // Links followed from the page stay in this view instead of opening a browser.
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        setContentView(webView)

        val url = intent.getStringExtra("com.quavazo.mynews360.WebViewUrl")
        if (!Utils.isNullEmptyOrWhiteSpace(url)) {
            // A missing or blank extra leaves the view empty.
            webView.loadUrl(url!!)
        }
    }

    override fun onDestroy() {
        // Destroyed before super so the WebView's resources are released with the activity.
        webView.destroy()
        super.onDestroy()
    }

    override fun getTrackingName(): GTracker? {
        // No analytics screen name exists for web pages, so they are not tracked.
        return GTracker.doNotUseThis("WebView")
    }
}
