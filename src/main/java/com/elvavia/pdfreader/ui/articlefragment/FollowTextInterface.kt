package com.elvavia.pdfreader.ui.articlefragment

import android.webkit.WebView

/**
 * Highlights the article text an audio bonus is reading: timeInterval takes the playing time in
 * seconds, disableHighlight removes the highlight from every page.
 */
interface FollowTextInterface {
    fun timeInterval(seconds: Float, webView: WebView)
    fun disableHighlight()
}
