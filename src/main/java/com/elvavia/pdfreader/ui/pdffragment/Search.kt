/*
 * Reacts to events from the PSPDFKit search view that PDFFragment.search shows in a popup.
 * Starting a search wires the clear button, and clearing removes that wiring and the fragment's
 * highlights. Selecting a result closes the popup, sends an analytics event, moves the model to
 * the result's page and later highlights it. The window must be the popup that holds the search
 * view and clear button, because both are looked up through its content view.
 */
package com.elvavia.pdfreader.ui.pdffragment

import android.os.Bundle
import android.widget.Button
import android.widget.PopupWindow
import androidx.lifecycle.lifecycleScope
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.ui.ReaderActivity
import com.pspdfkit.document.search.SearchResult
import com.pspdfkit.ui.search.PdfSearchViewModular
import com.pspdfkit.ui.search.SimpleSearchResultListener
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class Search(val fragment: PDFFragment, val window: PopupWindow) : SimpleSearchResultListener() {

    override fun onSearchCleared() {
        super.onSearchCleared()
        window.contentView.findViewById<Button>(R.id.search_clear_btn)?.setOnClickListener(null)
        fragment.highlighter?.clearSearchResults()
    }

    /**
     * A null result still dismisses the popup but changes nothing else.
     */
    override fun onSearchResultSelected(searchResult: SearchResult?) {
        super.onSearchResultSelected(searchResult)
        window.dismiss()
        searchResult?.let {
            // The label is null when no document is loaded, and the analytics "page" value is then
            // the text "null".
            val pageName = (fragment.pspdffragment?.document)?.getPageLabel(it.pageIndex, true)
            (fragment.activity as ReaderActivity).readerPdfAnalytics.get()?.run {
                onEvent("GO_SEARCH_RESULT", Bundle().apply {
                    putString("result", it.textBlock.text)
                    putString("page", pageName.toString())
                    putString("action", "click_search_result")
                })
            }
            // The page index is stored at once; only the mode switch and the highlight wait for
            // the delay.
            fragment.model.currentPageIndex = it.pageIndex
            // Runs on the main thread after 500 ms. It switches to PDF mode, returns to reading,
            // and only then highlights the result.
            // Tied to the fragment: a switch still pending when the reader is destroyed is dropped.
            fragment.lifecycleScope.launch {
                delay(500)
                fragment.model.readerModel.readingMode.value = ModeType.PDF
                (fragment.activity as ReaderActivity).readerInterface.returnToRead()
                fragment.highlightSearchResults(listOf(it))
            }
        }
    }

    /**
     * The handler is reset and then attached again on every search start, so repeated searches
     * leave only one click listener. onSearchCleared removes it.
     */
    override fun onSearchStarted(searchTerm: String) {
        window.contentView.findViewById<Button>(R.id.search_clear_btn)?.setOnClickListener(null)
        window.contentView.findViewById<Button>(R.id.search_clear_btn)?.setOnClickListener {view ->
            window.contentView.findViewById<PdfSearchViewModular>(R.id.searchModularView).run {
                clearSearch()
                setInputFieldText("", false)
            }
        }
    }

    /**
     * Does nothing when the fragment has no highlighter.
     */
    private fun PDFFragment.highlightSearchResults(searchResults: List<SearchResult>) =
        highlighter?.setSearchResults(searchResults)
}
