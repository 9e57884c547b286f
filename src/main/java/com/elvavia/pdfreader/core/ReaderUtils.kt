package com.elvavia.pdfreader.core

import android.content.Context
import android.content.SharedPreferences
import com.pspdfkit.bookmarks.Bookmark

class ReaderUtils {
    companion object {
        /**
         * All reader settings share the private "READER" preferences file.
         */
        fun prefs(context: Context): SharedPreferences =
            context.getSharedPreferences("READER", Context.MODE_PRIVATE)

        /**
         * Applies the given page index, reversed if the reading direction is inverted.
         *
         * @param pageIndex the (0-based) page to modify
         * @return the index of the page to show in the reader based on the reading direction
         */
        fun indexForReadingDirection(pageIndex: Int, pageCount: Int, isInverted: Boolean): Int {
            // Mirrors the index: with 10 pages, 0 maps to 9 and 9 maps to 0. An empty document
            // yields 0.
            if (isInverted) {
                return if (pageCount > 0) {
                    pageCount - 1 - pageIndex
                } else {
                    0
                }
            }
            return pageIndex
        }
    }
}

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
