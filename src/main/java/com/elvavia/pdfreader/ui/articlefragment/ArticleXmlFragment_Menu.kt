/*
 * Extensions behind the accessibility menu: each saves a reading setting in the reader's shared
 * preferences, then asks the web view client, cast to RxeAppearance, to reapply it.
 */
package com.elvavia.pdfreader.ui.articlefragment

import com.elvavia.logger.Logger
import com.elvavia.pdfreader.core.ReaderUtils
import com.elvavia.pdfreader.core.extension.event
import com.elvavia.pdfreader.core.savePrefs

fun ArticleXmlFragment.activeDysFonts(active: Boolean) {
    activity?.applicationContext?.let {
        ReaderUtils.prefs(it).savePrefs("XML_FONT_DYS", active)
    }

    webViewClient?.run{ (this as RxeAppearance).fontDysChanged() }

}

fun ArticleXmlFragment.appearanceMode() =
    webViewClient?.run{ (this as RxeAppearance).appearanceChanged() }

fun ArticleXmlFragment.changeFontSize(size: Int) {
    //todo count min max
    val entity = model.entityAt(model.currentEntityIndex)
    // Every requested size is logged, including ones rejected below.
    Logger.event(size.toString(), entity, "null", "font_size")
    // Only sizes 12 to 20 are saved and applied; a request for 22 is just logged.
    if (size in 12..20) {

        activity?.applicationContext?.run {
            // got reference of shared preference
            val prefs = ReaderUtils.prefs(this)

            //todo: push new preferences
            prefs.savePrefs("FONT_SIZE", size)

        }

        webViewClient?.run{ (this as RxeAppearance).fontSizeChanged() }
    }
}
