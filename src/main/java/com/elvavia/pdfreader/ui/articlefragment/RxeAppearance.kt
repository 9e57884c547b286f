package com.elvavia.pdfreader.ui.articlefragment

/**
 * Pushes the stored accessibility settings (font size, dyslexic font, day or night appearance)
 * into the article pages.
 */
interface RxeAppearance {
    fun fontSizeChanged()
    fun fontDysChanged()
    fun appearanceChanged()
    fun setFontDys(activate: Boolean, webView: ObserverWebView)
}
