// Stand-in for the PDF SDK's search listener: what a PdfSearchViewModular reports.
package com.pspdfkit.ui.search;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.search.SearchResult;

public class SimpleSearchResultListener {
    public void onSearchStarted(@NonNull String searchTerm) {
    }

    public void onSearchResultSelected(@Nullable SearchResult searchResult) {
    }

    public void onSearchCleared() {
    }
}
