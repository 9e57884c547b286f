/*
 * Forwards PSPDFKit analytics events to the reader's logging and state refresh. attachAnalytics
 * registers the client with PSPDFKit and dettachAnalytics removes it; between those calls, onEvent
 * routes each event by name to a local helper. A document load sets up daily-file logging once per
 * fragment load. A page change asks for a state refresh, but only in PDF mode. Search, link and
 * bookmark events go to Logger with context built from the activity's ReaderState. The activity is
 * held through a WeakReference, so this client does not keep it alive.
 */
package com.elvavia.pdfreader.ui.pdffragment

import android.os.Bundle
import com.elvavia.logger.Logger
import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.core.extension.PDFReaderLogger
import com.elvavia.pdfreader.core.extension.defineDocContext
import com.elvavia.pdfreader.core.extension.event
import com.elvavia.pdfreader.core.extension.openReader
import com.elvavia.pdfreader.core.model.reader.ReaderState
import com.elvavia.pdfreader.ui.ReaderActivity
import com.pspdfkit.PSPDFKit
import com.pspdfkit.analytics.AnalyticsClient
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PDFAnalytics(val weakActivity: WeakReference<ReaderActivity>) : AnalyticsClient{

    fun attachAnalytics() : Boolean{
        return PSPDFKit.addAnalyticsClient(this)
    }

    fun dettachAnalytics() : Boolean{
        return PSPDFKit.removeAnalyticsClient(this)
    }

    override fun onEvent(event: String, data: Bundle?) {
        fun handleDocumentLoad(activity: ReaderActivity?) {
            if (activity != null) {
                val doc = activity.readerViewModel.readerModel.document
                // Only handled when there is no fragment yet or on its first load.
                if(doc != null && activity.fragpdf?.firstLoad != false) {
                    val docUID = doc.uid
                    var type: PDFReaderLogger.FileType? = activity.readerViewModel.readerModel.fileType
                    // Only the DLY file type gets a logger context; any other type is turned into
                    // null, so the block below is skipped.
                    if (type != PDFReaderLogger.FileType.DLY) type = null
                    if (type != null) {
                        PDFReaderLogger.defineDlyWith(docUID)
                        Logger.openReader()
                        Logger.defineDocContext(type, docUID)
                    }
                    // Main.immediate runs the refresh at once when already on the main thread, and
                    // posts it there otherwise.
                    GlobalScope.launch(Dispatchers.Main.immediate) {
                        activity.readerInterface.needUpdateState()
                    }
                    // Clearing firstLoad makes later load_document events for the same fragment
                    // skip this handler; when fragpdf is null nothing is stored, so the next load
                    // is handled again.
                    activity.fragpdf?.firstLoad = false
                }
            }
        }

        fun recordLinkOpened(data: Bundle) {
            val activity = weakActivity.get()
            val state = activity!!.state
            if (state != null) {
                // Bundle.getString with a default returns the text "null" when the key is absent
                // or mapped to null, so the value passed to Logger is never null.
                val targetedLink = data.getString("url", "null")
                val context = state.infosForLogger()
                Logger.event(targetedLink!!, context, "external", "open_link")
            }
        }

        fun recordBookmark(data: Bundle) {
            val activity = weakActivity.get()
            val state = activity!!.state
            if (state != null) {
                val label = data.getString("page", "null")
                val action = data.getString("action", "null")
                Logger.event(label!!, state.infosForLogger(), "null", action!!)
            }
        }

        fun recordSearchResult(data: Bundle) {
            val activity = weakActivity.get()
            val state = activity!!.state
            if (state != null) {
                val result = data.getString("result", "null")
                val page = data.getString("page", "null")
                val action = data.getString("action", "null")
                // Builds a state that holds only the search hit's page, keeping the current mode
                // and entity, so the logged context points at the result's page rather than the
                // page in view.
                val context = ReaderState(
                    listOf(),
                    listOf(page),
                    state.mode,
                    state.entity
                ).infosForLogger()
                Logger.event(result!!, context, "null", action!!)
            }
        }

        val activity = weakActivity.get()

        when (event) {
            "load_document" -> {
                handleDocumentLoad(activity)
            }
            "change_page" -> {
                if (activity != null) {
                    GlobalScope.launch(Dispatchers.Main) {
                        // Outside PDF reading mode the coroutine returns before the 400 ms delay
                        // and requests no update.
                        if(activity.readerViewModel.readerModel.readingMode.value != ModeType.PDF) return@launch
                        delay(400L)
                        activity.readerInterface.needUpdateState()
                    }
                }
            }
            "GO_SEARCH_RESULT" -> {
                if(data != null) recordSearchResult(data)
            }
            "WEB_LINK" -> {
                if(data != null) recordLinkOpened(data)
            }
            "ADD_BOOKMARK" -> {
                if(data != null) recordBookmark(data)
            }
            else -> println(event)
        }
    }
}
