/*
 * A WebViewClient base that keeps a list of subscribed ObserverWebViews and reads theme,
 * dyslexia-font and font-size settings from optional preferences, falling back to defaults when
 * none are given.
 */
package com.elvavia.pdfreader.ui.articlefragment

import android.content.SharedPreferences
import android.webkit.WebViewClient

/**
 * Without preferences, defaults apply: appearance "DEFAULT", no dys font, font size 12.
 */
open class ObservableWebViewClient @JvmOverloads constructor(private val preferences: SharedPreferences? = null) : WebViewClient() {

    val observers = mutableListOf<ObserverWebView>()
    open fun clear() {
        observers.clear()
    }

    fun getAppearance(): String
    {
        return if (preferences != null) preferences.getString("THEME_MODE", "DEFAULT")!! else "DEFAULT"
    }

    fun getFontDys(): Boolean
    {
        return preferences?.getBoolean("XML_FONT_DYS", false) ?: false
    }

    fun getFontSize(): Int
    {
        return preferences?.getInt("FONT_SIZE", 12) ?: 12
    }

    /**
     * Removing before adding keeps each view in the list at most once and moves a re-subscribed
     * view to the end.
     */
    fun subscribe(webView: ObserverWebView) {
        observers.remove(webView)
        observers.add(webView)
    }
}
