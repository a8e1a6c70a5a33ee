package com.galvivo.ui.common.view

import android.app.Activity
import android.view.Gravity
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import com.galvivo.ui.common.model.HiveFullscreenViewData
import com.galvivo.ui.common.model.OnClosedListener

/**
 * A WebView that fills the view and loads the page of data, with a Close button over its top end
 * corner that tells the listener.
 */
class HiveFullscreenView(activity: Activity, data: HiveFullscreenViewData, listener: OnClosedListener) : FrameLayout(activity) {
    private val webView = WebView(activity)

    init {
        // Links open inside the view rather than in a browser, and the pages' scripts run.
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        if (data.postData != null) webView.postUrl(data.url, data.postData.toByteArray())
        else webView.loadUrl(data.url)
        addView(webView, LayoutParams(-1, -1))
        val close = Button(activity).apply {
            text = "Close"
            setOnClickListener { listener.onClosed() }
        }
        addView(close, LayoutParams(-2, -2, Gravity.TOP or Gravity.END))
    }

    // A closed view stops its page, so no script or sound runs on after it.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        webView.destroy()
    }
}
