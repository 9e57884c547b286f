package com.elvavia.pdfreader.core.model.reader

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.core.extension.PDFReaderLogger
import com.pspdfkit.bookmarks.BookmarkProvider
import com.pspdfkit.document.PdfDocument
import java.util.UUID

/**
 * The state of one open issue, shared by the reader and its split view: the document and its
 * bookmarks, the reading direction (isInverted for right-to-left), the current page and reading
 * mode, and what the issue holds. The reading mode has no value until the reader sets one.
 */
class ReaderModel(
    val id: UUID,
    var document: PdfDocument?,
    var thumbs: List<Thumb>?,
    var bookmarksProvider: BookmarkProvider?,
    val isInverted: Boolean,
    val pageIndex: MutableLiveData<Int>,
    val hasXML: Boolean,
    var identifierDisplayed: Boolean,
    val hasToc: Boolean,
    val hasBonus: Boolean,
    val fileType: PDFReaderLogger.FileType,
    val bonuses: List<ReaderBonus> = emptyList()
) {
    val readingMode = MutableLiveData<ModeType>()
}

/**
 * The page index as it changes, for the reader to move the page view and the article with it.
 */
fun ReaderModel.pageChangedIndex(): LiveData<Int> = pageIndex
