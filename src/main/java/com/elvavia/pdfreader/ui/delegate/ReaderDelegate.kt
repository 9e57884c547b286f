/*
 * Callbacks the reader asks of its embedding app. Only fileUrl and exitReader must be implemented;
 * the rest default to no-ops, null or false.
 */
package com.elvavia.pdfreader.ui.delegate

import android.net.Uri

interface ReaderDelegate {
    fun fileUrl(): Uri?
    fun exitReader()
    fun shared(map: Map<String, String>) { }
    fun isIdentifierEnabled(): Boolean = false
    fun onTipClicked(entityId: String, tip: String) { }
    fun handleUrl(): ((String) -> Unit)? = null
    fun themeRxe(): Uri? = null
    fun openReaderWithRxe(): Boolean = false
    fun documentTitle(): String? = null
    fun handleBookmarkUrl(): Uri? = null
}
