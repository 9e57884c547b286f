/*
 * Keeps PDF bookmarks consistent across the document's bookmark provider, the in-memory
 * alldocumentsbookmark list and a CSV file, and keeps one thumbnail image file per bookmark. The
 * CSV lives under handleBookmarkUri when it is set, otherwise in the app files directory.
 * synchronizeBookMark reconciles the list with the provider and creates or removes thumbnails.
 * saveBookMarks then writes the whole list back to the CSV. The label helpers pass page indexes
 * through the reading direction before asking the document for its page labels.
 */
package com.elvavia.pdfreader.core.viewmodel.extension

import android.net.Uri
import android.util.Size
import androidx.core.net.toFile
import com.elvavia.logger.Logger
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.BookMarkFile.BOOKMARK_CVS_FILE
import com.elvavia.pdfreader.core.BookMarkFile.THUMB_EXT
import com.elvavia.pdfreader.core.BookMarkFile.THUMB_FOLDER
import com.elvavia.pdfreader.core.ReaderUtils
import com.elvavia.pdfreader.core.viewmodel.ReaderViewModel
import com.pspdfkit.bookmarks.Bookmark
import io.reactivex.rxjava3.disposables.Disposable
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

/***************************************************************************************************
 * The bookmark file (BOOKMARK_CVS_FILE) contains the bookmarks of every document opened in PDFReader
 * It's a simple csv file like this: thumbId(string),name(string),pageIndex(int)
 * Each time PDFReader opens:
 * - load the bookmark file with method loadBookMarks()
 * - import bookmarks in csv format into alldocumentsbookmark with importBookmarksCsv(file: File)
 * - copy the current document's bookmarks from alldocumentsbookmark to its bookmark provider
 *   (createBookMark does this for each line)
 ***************************************************************************************************/

fun ReaderViewModel.bookMarkUri(): Uri {
    // context must be non-null even when handleBookmarkUri is set, because this path is built
    // before that check.
    val path = "${context!!.filesDir.path}/${BOOKMARK_CVS_FILE.value}"
    val file = File(path)
    return handleBookmarkUri?.let {
        Uri.fromFile(File("${it.path}/${BOOKMARK_CVS_FILE.value}"))
    }
        ?: Uri.fromFile(file)
}

/**
 * Returns null when there is no handleBookmarkUri, no page index or no document; otherwise it
 * returns the render subscription, which the caller may dispose.
 */
fun ReaderViewModel.exportThumb(bookmark: Bookmark): Disposable? {
    val bookmarkUri = handleBookmarkUri ?: return null
    val document = readerModel.document
    val pageIndex = bookmark.pageIndex ?: return null

    document?.let { doc ->
        val size = doc.getPageSize(pageIndex)
        // The thumbnail width is 128 times the scaled density, so 256 px at density 2. The height
        // is the page height multiplied by coef divided by the page width.
        val coef = (128 * context!!.resources.displayMetrics.scaledDensity).toInt()
        val size2 = Size(coef, (size.height * (coef / size.width)).toInt())
        return Render.renderPage(pageIndex, doc, size2, false).subscribe {
            Render.exportThumbBitmapToFile(
                it,
                bookmarkUri,
                bookmark.uuid
            )
        }
    }
    return null
}

/**
 * Nothing happens when either context or handleBookmarkUri is null.
 */
fun ReaderViewModel.deleteThumb(bookmark: Bookmark) {
    context?.let {
        handleBookmarkUri?.let {
            val thumbUri =
                File(it.path + "/" + THUMB_FOLDER.value + "/" + bookmark.uuid + THUMB_EXT.value)
            if (thumbUri.exists()) {
                // The file gets a millisecond-timestamp suffix and is deleted only if the rename
                // succeeds, so a failed rename leaves the thumbnail in place.
                val renamedFile = File(thumbUri.absolutePath + System.currentTimeMillis())

                if (thumbUri.renameTo(renamedFile)) {
                    renamedFile.delete()
                }
            }
        }
    }
}

/**
 * Needs at least three tokens. Every parsed bookmark goes into alldocumentsbookmark, but only
 * those for the open document reach its provider.
 */
fun ReaderViewModel.createBookMark(bookMarks: List<String>) {
    if (bookMarks.isNotEmpty()) {
        // Tokens follow the order written by saveBookMarks: uuid, name, pageIndex; a line saved
        // with a null page is skipped.
        val b = Bookmark(bookMarks[0], bookMarks[1], bookMarks[2].toIntOrNull() ?: return)
        // Duplicates are detected with Bookmark equality, so a repeated CSV line is stored once.
        if (!alldocumentsbookmark.contains(b)) alldocumentsbookmark.add(b)
        val bookmarksProvider = readerModel.bookmarksProvider
        val currentDocument = readerModel.document
        // The match is a substring test of the document uid against the stored uuid.
        if (currentDocument != null && b.uuid.contains(currentDocument.uid)) {
            bookmarksProvider?.addBookmark(b)
        }
    }
}

/**
 * pageIndexes must not be empty, because the single-page branch calls first(). For example, {3, 1}
 * when not inverted sorts to [1, 3] and gives the pages string followed by the labels of 1 and 3
 * joined by " - ".
 */
fun ReaderViewModel.formatLabel(pageIndexes: Set<Int>): String {
    val doc = readerModel.document ?: return ""
    val isInverted = readerModel.isInverted
    // Inverted reading sorts descending so the labels come out in reading order after conversion.
    val sortedPageIndexes = if (isInverted) {
        pageIndexes.sortedDescending()
    } else {
        pageIndexes.sorted()
    }
    val sequentialPageIndexes = sortedPageIndexes.map {
        formatLabelSimplePage(ReaderUtils.indexForReadingDirection(it, doc.pageCount, isInverted))
    }
    var label: String
    if (sequentialPageIndexes.size > 1) {
        label =
            "${context!!.resources.getString(R.string.READER_PAGES)} ${sequentialPageIndexes.joinToString(
                " - "
            )}"
    } else {
        label =
            "${context!!.resources.getString(R.string.READER_PAGE)} ${sequentialPageIndexes.first()}"
    }
    return label
}

/**
 * Returns an empty string when no document is open.
 */
fun ReaderViewModel.pageLabelForPage(atIndex: Int): String {
    val document = readerModel.document ?: return ""
    val pageIndex =
        ReaderUtils.indexForReadingDirection(atIndex, document.pageCount, readerModel.isInverted)
    return formatLabelSimplePage(pageIndex)
}

fun ReaderViewModel.formatLabelSimplePage(pageIndex: Int): String {
    val pdfDocument = readerModel.document ?: return ""
    return pdfDocument.getPageLabel(pageIndex, true)
}

/**
 * The displayed name uses the raw index, not the reading-direction label.
 */
fun ReaderViewModel.addBookmark(index: Int) {
    val bookmarkName = context!!.resources.getString(R.string.READER_PAGE)
    val uuid =
        "${readerModel.document?.uid}_$index"// c'est une chaine de cararactères qui permettra d'identifier de manière unique ce bookmark
    val newBookmark = Bookmark(uuid, "$bookmarkName $index", index)
    // Any bookmark already on this page blocks the add, so there is at most one bookmark per page
    // through this path.
    if (hasBookMark(index)) return
    readerModel.document?.bookmarkProvider?.addBookmark(newBookmark)
}

fun ReaderViewModel.removeBookmarks(indexes: Set<Int>) {
    for (i in indexes) {
        // Only the first bookmark found on each page is removed.
        readerModel.bookmarksProvider?.bookmarks?.find { it.pageIndex == i }?.let {
            readerModel.bookmarksProvider?.removeBookmark(it)
        }
    }
}

fun ReaderViewModel.hasBookMark(atIndex: Int): Boolean {
    val bookmarkProvider = readerModel.document?.bookmarkProvider ?: return false
    return bookmarkProvider.bookmarks?.any { it.pageIndex == atIndex } ?: false
}

/**
 * Returns an empty list when there is no document or no provider.
 */
val ReaderViewModel.bookmarksSorted: List<Bookmark> get() =
    readerModel.document?.bookmarkProvider?.bookmarks?.sortedBy { it.pageIndex } ?: arrayListOf()

/**
 * Only one direction is applied per call, and it is chosen by comparing counts. If the list holds
 * 3 entries for this document and the provider holds 2, the extra entry and its thumbnail are
 * deleted. Otherwise, provider bookmarks missing from the list are added and their thumbnails
 * rendered.
 */
fun  ReaderViewModel.synchronizeBookMark() {
    val currentDocument = readerModel.document ?: return
    val uid = currentDocument.uid ?: return
    val currentDocumentBookmarks =
        alldocumentsbookmark.filter { it.uuid.contains(uid) }
    val pdfBookmarks = readerModel.bookmarksProvider?.bookmarks ?: emptyList()
    if (currentDocumentBookmarks.size > pdfBookmarks.size) {
        val bookmarksToDelete = currentDocumentBookmarks - pdfBookmarks.toSet()
        for (i in bookmarksToDelete) {
            alldocumentsbookmark.remove(i)
            deleteThumb(i)
        }
    } else {
        val diff = pdfBookmarks - currentDocumentBookmarks.toSet()
        for (d in diff) {
            alldocumentsbookmark.add(d)
            exportThumb(d)
        }
    }
}

fun ReaderViewModel.saveBookMarks() {
    val uri = bookMarkUri()
    val f = uri.toFile()
    // The existing file is first moved aside under a "file2Delete" suffix and deleted there, so
    // the CSV is written again from scratch at the same path.
    f.renameTo(File(uri.path + "file2Delete"))
    File(uri.path + "file2Delete").delete()
    // The path is resolved again, so it still follows handleBookmarkUri.
    val bookmarksFile = bookMarkUri().toFile()
    val writer = FileWriter(bookmarksFile)
    try {
        // strips the leading "xxx-yyy-...|" prefix from the uuid
        val regex = Regex("^([0-9a-zA-Z]+-)+[0-9a-zA-Z]+\\|")
        alldocumentsbookmark.forEach {
            writer.append(it.uuid.replace(regex, ""))
            writer.append(COMMA_DELIMITER)
            writer.append(it.name)
            writer.append(COMMA_DELIMITER)
            writer.append(it.pageIndex.toString())
            writer.append(NEW_LINE_SEPARATOR)
        }
    } catch (e: IOException) {
        // After a write error the remaining rows are skipped, but the finally block still flushes
        // and closes the file.
        Logger.log(android.util.Log.ERROR, "Writing CSV error!")
    } finally {
        try {
            writer.flush()
            writer.close()
        } catch (e: IOException) {
            Logger.log(android.util.Log.ERROR, "Flushing/closing error!")
        }
    }
}

/**
 * A CSV found in the files directory is moved to the bookMarkUri location. When handleBookmarkUri
 * is null this is the same path.
 */
fun ReaderViewModel.loadBookMarks() {
    val bookmarksFile =
        File(
            context!!.filesDir.path + "/" + BOOKMARK_CVS_FILE.value
        )
    val fileUri = bookMarkUri().toFile()
    if (bookmarksFile.exists()) {
        bookmarksFile.renameTo(fileUri)
    }

    (readerModel.document)?.let { doc ->
        runBlocking {
            // The listener is detached before the clear and the import and reattached afterwards,
            // so bookmarks added here do not reach bookmarkListener.
            doc.bookmarkProvider.removeBookmarkListener(bookmarkListener)
            doc.bookmarkProvider.bookmarks.clear()
            delay(200)
            if (fileUri.exists()) {
                importBookmarksCsv(fileUri)
            }
            doc.bookmarkProvider.addBookmarkListener(bookmarkListener)
        }
    }
}

/**
 * Shared by saveBookMarks and importBookmarksCsv, so the written format and the parsed format stay
 * the same.
 */
private const val COMMA_DELIMITER = ','
private const val NEW_LINE_SEPARATOR = '\n'

/**
 * Each line is split on commas and handed to createBookMark. An IOException stops reading and is
 * logged, and the reader is closed in finally either way.
 */
private fun ReaderViewModel.importBookmarksCsv(file: File) {
    val fileReader = BufferedReader(FileReader(file))
    try {
        var line: String?
        line = fileReader.readLine()
        while (line != null) {
            val tokens = line.split(COMMA_DELIMITER)
            createBookMark(tokens)
            line = fileReader.readLine()
        }
    } catch (e: IOException) {
        Logger.log(android.util.Log.ERROR, "Reading CSV Error!")
    } finally {
        try {
            fileReader.close()
        } catch (e: IOException) {
            Logger.log(android.util.Log.ERROR, "Closing fileReader Error!")
        }
    }
}
