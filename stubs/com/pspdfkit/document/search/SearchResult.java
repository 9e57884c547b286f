// Stand-in for the PDF SDK's search result: a page, the text found there and the text around it.
package com.pspdfkit.document.search;

import androidx.annotation.NonNull;

public class SearchResult {
    public final int pageIndex;
    @NonNull public final TextBlock textBlock;
    @NonNull public final String snippet;

    public SearchResult(int pageIndex, @NonNull TextBlock textBlock, @NonNull String snippet) {
        this.pageIndex = pageIndex;
        this.textBlock = textBlock;
        this.snippet = snippet;
    }
}
