package com.elvavia.pdfreader.core

import android.content.SharedPreferences
import com.pspdfkit.bookmarks.Bookmark

/**
 * Saves an Int, a Boolean or, for any other value, its text under the key. Called as
 * prefs.savePrefs(key, value) or savePrefs(prefs, key, value).
 */
val savePrefs: SharedPreferences.(String, Any) -> Unit = { key, value ->
    edit().apply {
        when (value) {
            is Int -> putInt(key, value)
            is Boolean -> putBoolean(key, value)
            else -> putString(key, value.toString())
        }
    }.apply()
}

/**
 * Bookmarks in page order.
 */
fun ascBookmarkSort(bookmarks: List<Bookmark>): List<Bookmark> = bookmarks.sortedBy { it.pageIndex }
