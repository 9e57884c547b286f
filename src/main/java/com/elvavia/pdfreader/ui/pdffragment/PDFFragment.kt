/*
 * Hosts a PSPDFKit PdfFragment as a child fragment, built from the reader model's document or from
 * an empty Uri, and forwards this fragment's lifecycle and configuration callbacks to it. A search
 * highlighter, a barcode watermark drawable provider and one shared document listener are attached
 * to whichever child is current. On a configuration change the child is torn down and rebuilt with
 * the same document, copied state and the model's current page. The page index is written to the
 * model on stop and re-applied 300 ms after resuming visible or being unhidden. The document
 * listener keeps the model's current page, logs the view context and routes link taps to the
 * model's URL handler.
 */
package com.elvavia.pdfreader.ui.pdffragment

import android.content.Context
import android.content.res.Configuration
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.elvavia.logger.Logger
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.extension.definePDFViewContext
import com.elvavia.pdfreader.core.provider.pdf.DlyPdfDataProvider
import com.elvavia.pdfreader.core.viewmodel.ReaderViewModel
import com.elvavia.pdfreader.core.viewmodel.extension.formatLabel
import com.elvavia.pdfreader.core.viewmodel.extension.loadBookMarks
import com.elvavia.pdfreader.ui.ReaderActivity
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.listeners.DocumentListener
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.drawable.PdfDrawable
import com.pspdfkit.ui.drawable.PdfDrawableProvider
import com.pspdfkit.ui.search.SearchResultHighlighter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.math.floor

class PDFFragment(val model: ReaderViewModel) : Fragment() {

    /**
     * Current child viewer; null before onCreate and after onDestroy, and swapped for a new
     * instance by reloadDocument, so callers should read it again after any reload.
     */
    var pspdffragment: PdfFragment? = null
    /**
     * While true, each onDocumentLoaded loads bookmarks and invalidates the options menu;
     * onDestroy sets it back to true.
     */
    var firstLoad: Boolean = true
    /**
     * Reference to the most recently created highlighter, replaced on every addSearchHighlighter
     * call.
     */
    var highlighter: SearchResultHighlighter? = null
    internal var runner: Runnable? = null

    /** Last page index set or seen when stopping; negative while none is known. */
    private var savedPageIndex: Int = -1

    /**
     * Does nothing when the fragment is not attached to an activity; the previous highlighter is
     * not detached here, so reloadDocument removes it from the old child first.
     */
    private fun addSearchHighlighter() {
        activity?.let {
            val newHighlighter = SearchResultHighlighter(it)
            highlighter = newHighlighter
            pspdffragment?.removeDrawableProvider(newHighlighter)
            pspdffragment?.addDrawableProvider(newHighlighter)
        }
    }

    /**
     * Remove-then-add keeps a single registration of the shared provider on the current child,
     * even when called repeatedly.
     */
    private fun reattachWatermarkProvider() {
        pspdffragment?.removeDrawableProvider(watermarkProvider)
        pspdffragment?.addDrawableProvider(watermarkProvider)
    }

    /**
     * commitNow attaches the child synchronously, so the page-index and provider calls made right
     * after it in onCreate and reloadDocument act on an added fragment.
     */
    private fun showPdfFragment() {
        pspdffragment?.also { fragment ->
            childFragmentManager.beginTransaction()
                .replace(R.id.pdf_container, fragment)
                .disallowAddToBackStack()
                .commitNow()
        }
    }

    /** Detach and destroy [pspdffragment] if it is added, then clear the reference. */
    private fun removePdfFragment() {
        pspdffragment?.also { fragment ->
            if (fragment.isAdded) {
                childFragmentManager.beginTransaction().remove(fragment).commitNow()
                fragment.onDestroy()
            }
        }
        pspdffragment = null
    }

    @Synchronized
    private fun createPdfFragment(): PdfFragment {
        // With no document in the model the child is created for Uri.EMPTY; its document then
        // stays null, so changeConfiguration and scheduleScrollToSavedPage do nothing.
        return model.readerModel.document?.let {
            PdfFragment.newInstance(it, pdfConfiguration())
        } ?: PdfFragment.newInstance(Uri.EMPTY, pdfConfiguration())
    }

    /** After a short delay, jump to the page index stored in the reader model,
     *  provided a document is loaded and a page index has been saved. */
    private fun scheduleScrollToSavedPage() {
        val fragment = pspdffragment ?: return
        if (fragment.document == null || savedPageIndex < 0) return
        // The coroutine is not tied to this fragment's lifecycle; after the delay it reads
        // pspdffragment again, so a child cleared in the meantime is skipped. savedPageIndex only
        // gates the jump, and the target comes from the model: stopping on page 7 stores 7 in
        // both, and resuming jumps to 7.
        GlobalScope.launch(Dispatchers.Main) {
            delay(300)
            model.readerModel.pageIndex.value?.let {
                pspdffragment?.setPageIndex(it, false)
            }
        }
    }

    @Synchronized
    fun changeConfiguration() {
        // Rebuilds the child only when it holds a loaded document.
        pspdffragment?.let { fragment ->
            fragment.document?.let { reloadDocument(it) }
        }
    }

    /**
     * Draws the barcode watermark only when identifierDisplayed is set, the page is index 1,
     * floor(pageCount / 2) or the last page, and the document's data provider is a
     * DlyPdfDataProvider with a barcode. For 10 pages that gives 1, 5 and 9; for a single page it
     * gives 1 and 0.
     */
    private val watermarkProvider: PdfDrawableProvider = object : PdfDrawableProvider() {
        override fun getDrawablesForPage(
            context: Context,
            document: PdfDocument,
            pageIndex: Int,
        ): List<PdfDrawable> {
            val display = model.readerModel.identifierDisplayed
            if (!display) {
                return emptyList()
            }

            val pdfDataProvider = document.documentSource.dataProvider
            if (pageIndex in listOf(
                    1,
                    floor((document.pageCount.toFloat() / 2)).toInt(),
                    lastPage()
                )
            ) {
                if (pdfDataProvider is DlyPdfDataProvider) {
                    pdfDataProvider.dlyData?.barcode?.let {
                        return listOf(WatermarkDrawable(it))
                    }
                }
            }

            return emptyList()
        }
    }

    internal fun currentPage(): List<Int> {
        // Empty when no child exists.
        return pspdffragment?.visiblePages ?: listOf()
    }

    internal fun lastPage(): Int {
        // pageCount - 1 of the child, 0 when there is no child, and -1 for a document with zero
        // pages.
        return pspdffragment?.pageCount?.minus(1) ?: 0
    }

    @Synchronized
    override fun onConfigurationChanged(newConfig: Configuration) {
        // The child is told first, then this fragment, then the child is rebuilt for the new
        // configuration, and finally an analytics event is sent.
        pspdffragment?.onConfigurationChanged(newConfig)
        super.onConfigurationChanged(newConfig)
        changeConfiguration()
        (activity as? ReaderActivity)?.readerPdfAnalytics?.get()?.onEvent("change_page", Bundle())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Saved state is not passed on; the child is always built fresh from the model below.
        super.onCreate(null)
        pspdffragment = createPdfFragment()
        pspdffragment?.let {
            // Remove the listener first so it is never added twice.
            it.removeDocumentListener(documentListener)
            it.addDocumentListener(documentListener)
            // A null listener leaves no custom handling of the text-selection popup toolbar.
            it.setOnPreparePopupToolbarListener(null)

        }
        // The highlighter and the watermark are attached only after the child exists, because both
        // calls go through pspdffragment.
        addSearchHighlighter()
        showPdfFragment()
        // Deliver onDocumentLoaded for a document that is already loaded.
        pspdffragment?.document?.let { pspdffragment?.onDocumentLoaded(it) }
        reattachWatermarkProvider()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.pdfreader_fragment_pdf, container, false)
    }

    @Synchronized
    override fun onDestroy() {
        // Teardown order: detach listeners and both drawable providers from the child, remove the
        // child from the container, then drop references.
        firstLoad = true
        arguments?.clear()
        pspdffragment?.setOnDocumentLongPressListener(null)
        pspdffragment?.removeDocumentListener(documentListener)
        pspdffragment?.removeDrawableProvider(watermarkProvider)
        highlighter?.let { pspdffragment?.removeDrawableProvider(it) }
        removePdfFragment()
        pspdffragment?.onDestroy()
        pspdffragment = null
        highlighter = null
        super.onDestroy()
    }

    @Synchronized
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        pspdffragment?.onHiddenChanged(hidden)
        // On becoming visible the saved page is re-applied and a page analytics event is sent.
        if (!hidden) {
            scheduleScrollToSavedPage()
            (activity as? ReaderActivity)?.readerPdfAnalytics?.get()?.onEvent("change_page", Bundle())
        }
    }

    @Synchronized
    override fun onResume() {
        super.onResume()
        pspdffragment?.onResume()
        // Hidden fragments skip this; they restore the page in onHiddenChanged when shown.
        if (isVisible) scheduleScrollToSavedPage()
    }

    @Synchronized
    override fun onStart() {
        super.onStart()
        pspdffragment?.onStart()
    }

    @Synchronized
    override fun onStop() {
        pspdffragment?.let {
            // The page is captured before the child stops, so a later resume or unhide can return
            // to it.
            savedPageIndex = it.getPageIndex()
            model.readerModel.pageIndex.value = savedPageIndex

            it.onStop()
        }
        super.onStop()
    }

    @Synchronized
    fun setPageIndex(pageIndex: Int, animated: Boolean) {
        // Records the index even when no jump is needed, so the delayed scroll is enabled; the
        // jump is skipped when the child already shows that page.
        savedPageIndex = pageIndex
        if (pageIndex != pspdffragment?.pageIndex) {
            pspdffragment?.setPageIndex(pageIndex, animated)
        }
    }

    /**
     * The old child is fully detached and removed before the replacement is created for the same
     * document, which keeps one registration of each listener and provider.
     */
    private fun reloadDocument(document: PdfDocument) {
        pspdffragment?.let { fragment ->
            fragment.removeDocumentListener(documentListener)
            fragment.removeDrawableProvider(highlighter!!)
            fragment.removeDrawableProvider(watermarkProvider)

            removePdfFragment()

            val newFragment = PdfFragment.newInstance(document, pdfConfiguration())
            // The old child's state is copied after it was removed; the local fragment variable
            // still points to it although pspdffragment is already null.
            newFragment.state = fragment.state
            newFragment.setOnPreparePopupToolbarListener(null)
            newFragment.removeDocumentListener(documentListener)
            newFragment.addDocumentListener(documentListener)
            pspdffragment = newFragment

            showPdfFragment()
            // currentPageIndex is kept up to date by onPageChanged, so the rebuilt viewer opens on
            // the page last shown.
            setPageIndex(model.currentPageIndex, false)
            addSearchHighlighter()
            reattachWatermarkProvider()
        }
    }

    private val documentListener = object : DocumentListener {
        override fun onDocumentLoadFailed(exception: Throwable) {
            Logger.log(Log.ERROR, "Document load : ${exception.localizedMessage}")
        }

        override fun onDocumentLoaded(document: PdfDocument) {
            if (firstLoad) {
                model.loadBookMarks()
                activity?.invalidateOptionsMenu()
            }
            pspdffragment?.let {
               // For an inverted reader that opens on page 0 it jumps to the last page, e.g. index
               // 19 of 20.
               if (model.readerModel.isInverted && it.pageIndex == 0) setPageIndex(lastPage(), false)
               logPageViewContext(it.getPageIndex())
            }
        }

        @Synchronized
        override fun onPageChanged(document: PdfDocument, pageIndex: Int) {
            // Feeds reloadDocument, which restores this index after a rebuild.
            model.currentPageIndex = pageIndex
            logPageViewContext(pageIndex)
        }

        override fun onPageClick(
            document: PdfDocument,
            pageIndex: Int,
            event: MotionEvent?,
            pagePosition: PointF?,
            clickedAnnotation: Annotation?,
        ): Boolean {
            // A tap on a URI link is consumed only when the model supplies a handler; any other
            // tap falls through to the default handling.
            if (clickedAnnotation != null) {
                val link = clickedAnnotation.getLink()
                if (link != null) {
                    model.handleUrlAnnotation?.let { handler ->
                        handler(link)
                        return true
                    }
                }
            }
            return super.onPageClick(
                document,
                pageIndex,
                event,
                pagePosition,
                clickedAnnotation,
            )
        }
    }

    private fun logPageViewContext(pageIndex: Int) {
        // The label comes from the model for a one-page set; the zoom defaults to 1 when no child
        // exists.
        val pageLabel = model.formatLabel(setOf(pageIndex))
        val zoomScale = pspdffragment?.getZoomScale(pageIndex) ?: 1f
        Logger.definePDFViewContext(pageLabel, zoomScale)
    }
}
