package com.elvavia.hybridwebapp.activity

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Shows the waiting view while a page of the modal web view loads and hides it when it is loaded.
 */
open class OtherWebClient(private val waitingView: View) : WebViewClient() {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        waitingView.visibility = View.VISIBLE
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        waitingView.visibility = View.GONE
    }
}
