package com.elvavia.pdfreader.ui.pdffragment

/**
 * The reader places the page itself (first page, or last for a right-to-left issue), so the SDK
 * does not reopen the page it last showed.
 */
object Restore {
    const val restoreLastViewedPage = false
}
