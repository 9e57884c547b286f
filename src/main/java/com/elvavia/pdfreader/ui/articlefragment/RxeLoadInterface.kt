package com.elvavia.pdfreader.ui.articlefragment

import android.webkit.WebView
import com.elvavia.pdfreader.core.model.xml.Entity

/**
 * Loads an entity, by position or by value, into an article page, or sets the table of contents
 * a page shows once loaded.
 */
interface RxeLoadInterface {
    fun loadEntity(position: Int, webView: WebView)
    fun loadEntity(entity: Entity, webView: WebView)
    fun setToc(toc: String, templateId: String)
}
