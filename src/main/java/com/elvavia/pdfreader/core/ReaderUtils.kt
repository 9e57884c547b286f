package com.elvavia.pdfreader.core

import android.content.Context
import android.content.SharedPreferences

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
