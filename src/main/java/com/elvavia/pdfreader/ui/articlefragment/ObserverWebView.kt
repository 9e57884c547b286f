/*
 * A WebView that forwards every over-scroll report, including whether the scroll was clamped at an
 * edge, to one registered callback. RxeAdapter uses the horizontal clamp flag to decide when
 * paging may take over.
 */
package com.elvavia.pdfreader.ui.articlefragment

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class ObserverWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyle: Int = 0) :
    WebView(context, attrs, defStyle) {
    interface OnScrollChangedCallback {
        fun onScroll(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean)
    }

    private var scrollChangedCallback: OnScrollChangedCallback? = null

    init {
        isInEditMode
    }

    fun addOnScrollChangedCallback(onScrollChangedCallback: OnScrollChangedCallback) {
        // There is a single slot, so registering a callback replaces any earlier one.
        scrollChangedCallback = onScrollChangedCallback
    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        // The callback runs after super.onOverScrolled, and clampedX is true once the content
        // cannot scroll further horizontally.
        scrollChangedCallback?.onScroll(scrollX, scrollY, clampedX, clampedY)
    }

    fun removeOnScrollChangedCallback() {
        scrollChangedCallback = null
    }
}
