/*
 * Callbacks a page's script can trigger. Each one has an empty default body, so implementers
 * override only the ones they handle.
 */
package com.elvavia.pdfreader.ui.delegate

import android.webkit.JavascriptInterface

interface JavascriptActionDelegate {
    fun onActionClicked() {}

    @JavascriptInterface
    fun onItemClicked(json: String) { }

    @JavascriptInterface
    fun onLinkClicked(href: String) { }

    fun onTipShow(json: String) { }

    fun onTipHide(json: String) { }

    fun onTipActionClicked(json: String) { }
}
