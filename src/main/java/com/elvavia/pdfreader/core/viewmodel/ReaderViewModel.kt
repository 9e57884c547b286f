/*
 * Opens a PDF or dly file from a Uri and exposes it as a ReaderModel for the reader screens.
 * Construction creates a pdf provider and an xml provider over shared data, opens the document,
 * builds the model, then remaps every XML entity's page indexes for the reading direction. Page
 * changes flow from currentPageIndex into the model's pageIndex LiveData, and bookmark changes are
 * synchronized and saved through the listener. destroy clears the providers, listeners, document
 * and context.
 */
package com.elvavia.pdfreader.core.viewmodel

import android.content.Context
import android.net.Uri

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.elvavia.adeliverycore.JNICore
import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.core.ReaderUtils
import com.elvavia.pdfreader.core.TocType
import com.elvavia.pdfreader.core.extension.PDFReaderLogger
import com.elvavia.pdfreader.core.model.reader.ReaderModel
import com.elvavia.pdfreader.core.model.reader.ReaderState
import com.elvavia.pdfreader.core.model.xml.Entity
import com.elvavia.pdfreader.core.provider.DLYDataProvider
import com.elvavia.pdfreader.core.provider.pdf.DlyPdfDataProvider
import com.elvavia.pdfreader.core.provider.xml.DlyXmlDataProvider
import com.elvavia.pdfreader.core.viewmodel.extension.saveBookMarks
import com.elvavia.pdfreader.core.viewmodel.extension.synchronizeBookMark
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.bookmarks.BookmarkProvider
import com.pspdfkit.document.DocumentSource
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.PdfDocumentLoader

import java.lang.ref.WeakReference
import java.util.UUID

import kotlin.properties.Delegates

class ReaderViewModel constructor(val fileUri: Uri): ViewModel() {

    lateinit var readerModel: ReaderModel
    internal var state: ReaderState? = null
    internal var handleBookmarkUri: Uri? = null
    var handleUrlAnnotation: ((String) -> Unit)? = null
    internal var xmlProvider: DlyXmlDataProvider? = null
    /**
     * Forwards every bookmark change to onBookmarksChanged; destroy detaches it from both bookmark
     * providers.
     */
    internal val bookmarkListener = BookmarkProvider.BookmarkListener { bookmarks ->
        this@ReaderViewModel.onBookmarksChanged(bookmarks)
    }

    internal var alldocumentsbookmark: ArrayList<Bookmark> = arrayListOf()
    internal var context: Context? = JNICore.globalContext
    /**
     * Before readerModel exists the new value is kept but not published; the initial 0 matches the
     * model's MutableLiveData(0).
     */
    var currentPageIndex: Int by Delegates.observable(0) { _, _, newValue ->
        if (this::readerModel.isInitialized) {
            readerModel.pageIndex.value = newValue
        }
    }

    init {
        // Without a global context nothing is opened and readerModel stays uninitialized.
        context?.let { context ->
            val (pdfProvider, xmlProvider) = fileUri.createProviders()
            // Dly data is opened through the provider with its password; otherwise the Uri is
            // handed to the loader directly. Any failure leaves the document null rather than
            // aborting construction.
            val document: PdfDocument? = try {
                if (pdfProvider.dlyData.isOpen()) {
                    PdfDocumentLoader.openDocument(context, DocumentSource(pdfProvider, pdfProvider.password))
                } else {
                    PdfDocumentLoader.openDocument(context, fileUri)
                }
            } catch (throwable: Throwable) {
                null
            }
            val type = if (pdfProvider.dlyData.isOpen()) PDFReaderLogger.FileType.DLY else PDFReaderLogger.FileType.PDF
            PDFReaderLogger.defineDlyWith(pdfProvider.uid)
            this.xmlProvider = xmlProvider
            readerModel = ReaderModel(
                UUID.randomUUID(),
                document,
                null,
                document?.bookmarkProvider,
                pdfProvider.dlyData.isRightToLeft,
                MutableLiveData(0),
                xmlProvider.checkHasXmlV3Content(),
                true,
                xmlProvider.hasToc,
                xmlProvider.bonuses.isNotEmpty(),
                type,
                bonuses = xmlProvider.bonuses
            )
        }
        // Runs after the model is built so uniformizedIndex can read the document and its inverted
        // flag; with no document every entity page becomes 0.
        uniformizedIndexForAllArticles()
    }

    fun destroy() {
        readerModel.document?.bookmarkProvider?.removeBookmarkListener(bookmarkListener)
        readerModel.bookmarksProvider?.removeBookmarkListener(bookmarkListener)
        alldocumentsbookmark.clear()
        handleBookmarkUri = null
        handleUrlAnnotation = null
        ((readerModel.document?.documentSource?.dataProvider) as DlyPdfDataProvider?)?.also {
            it.dlyData.close()
            it.release()
        }
        readerModel.document?.bookmarkProvider?.bookmarks?.clear()
        readerModel.document = null
        readerModel.bookmarksProvider = null
        readerModel.thumbs = null
        xmlProvider?.release()
        xmlProvider = null
        state = null
        context = null
    }

    fun displayIdentifier(enable: Boolean) {
        readerModel.identifierDisplayed = enable
    }

    fun pageIndex(): LiveData<Int> = readerModel.pageIndex

    fun tocType(): TocType = if (readerModel.hasToc) {
        TocType.JSON
    } else if ((readerModel.document?.documentSource?.dataProvider as DlyPdfDataProvider?)?.dlyData?.tocPage ?: 1 > 1) {
        TocType.PAGE
    } else {
        TocType.NONE
    }

    fun uniformizedCurrentIndex() = uniformizedIndex(currentPageIndex)

    /**
     * Converts a page index for the document's reading direction using its page count and
     * isInverted; returns 0 when no document is open.
     */
    fun uniformizedIndex(index: Int) = readerModel.document?.let {
        ReaderUtils.indexForReadingDirection(index, it.pageCount, readerModel.isInverted)
    } ?: 0

    fun uniformizedIndexForAllArticles() {
        xmlProvider?.entities?.forEach { entity ->
            entity.pageIndex = entity.pageIndex.map { uniformizedIndex(it) }
        }
    }

    companion object {
        /**
         * Both providers wrap the same DLYDataProvider, which holds the Uri only weakly.
         */
        private fun Uri.createProviders(): Pair<DlyPdfDataProvider, DlyXmlDataProvider> {
            val providerData = DLYDataProvider(WeakReference(this))
            return Pair(
                DlyPdfDataProvider(providerData),
                DlyXmlDataProvider(providerData)
            )
        }
    }

    /**
     * Labels pair with indexes in order; a missing document or label falls back to the number, so
     * {3, 4} without labels gives "3", "4".
     */
    internal fun updateState(pageIndexes: Set<Int>, mode: ModeType, entity: Entity?) {
        state =
            ReaderState(pageIndexes.toList(), pageIndexes.map {
                readerModel.document?.getPageLabel(it, true)
                    ?: it.toString()
            }.toList(), mode, entity)
    }

    private fun onBookmarksChanged(bookmarks: List<Bookmark>) {
        synchronizeBookMark()
        saveBookMarks()
    }
}
