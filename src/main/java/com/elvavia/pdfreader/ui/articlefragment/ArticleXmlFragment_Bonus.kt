/*
 * Extensions that control text following in the article web views: switching the highlight off and
 * passing a playback time on.
 */
package com.elvavia.pdfreader.ui.articlefragment

import android.webkit.WebView
import android.widget.RelativeLayout

fun ArticleXmlFragment.hideHighlight() =
    webViewClient?.run{ (this as FollowTextInterface).disableHighlight() }

fun ArticleXmlFragment.currentTimeInterval(time:Long) {
    val currentRelativeLayout: RelativeLayout =
        binding?.articleContainer?.layoutManager?.findViewByPosition(model.currentEntityIndex) as? RelativeLayout ?: return
    val wv0 = currentRelativeLayout.getChildAt(0) as WebView
    // The time is converted from milliseconds to seconds, e.g. 2500 becomes 2.5, and applies to
    // the first child WebView of the current page.
    webViewClient?.let {
        (it as WebViewClientRxe).toFollowTextInterface().timeInterval(time.toFloat()/1000, wv0)
    }
}
