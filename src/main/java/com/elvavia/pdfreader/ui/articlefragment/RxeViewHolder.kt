/*
 * Holds one page's ObserverWebView, configures its settings and scrollbars once at construction,
 * and on load() opens a fixed page under the app-assets base URL.
 */
package com.elvavia.pdfreader.ui.articlefragment

import android.graphics.Color
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.elvavia.pdfreader.R

class RxeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val baseUrl = "https://appassets.androidplatform.net/assets/"
    val url =
        "${baseUrl}@example-vendor/reader-xml-entity/dist/index-sample-android.html#current"
    var webView: ObserverWebView = itemView.findViewById(R.id.webview) as ObserverWebView

    var needLoad = true

    init {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = true
        webView.settings.allowContentAccess = true
        webView.settings.blockNetworkLoads = true
        webView.setScrollBarFadeDuration(0);
        webView.setScrollBarDefaultDelayBeforeFade(0);
        webView.setScrollBarSize(0);
        webView.isScrollbarFadingEnabled = true;
        WebView.setWebContentsDebuggingEnabled(false)
        // The web view is transparent, so the background that RxeAdapter.prepareBackground sets on
        // the item shows through unless night mode paints the web view black.
        webView.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * RxeAdapter calls this only while the web view has no URL yet; later entities are loaded
     * through the client instead.
     */
    fun load() {
        webView.loadUrl(url)
    }
}
