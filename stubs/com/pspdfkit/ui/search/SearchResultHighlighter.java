// Stand-in for the PDF SDK's search highlighter: marks the text of search results on their pages.
package com.pspdfkit.ui.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.search.SearchResult;
import com.pspdfkit.ui.drawable.PdfDrawable;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SearchResultHighlighter extends PdfDrawableProvider {
    private static final int HIGHLIGHT_COLOR = 0x66FFC107;

    private final List<SearchResult> results = new CopyOnWriteArrayList<>();

    /**
     * The context is ignored, so highlights always use the fixed color above, whereas the SDK's
     * highlighter takes its colors from the context's theme.
     */
    public SearchResultHighlighter(@NonNull Context context) {
    }

    public void setSearchResults(@NonNull List<SearchResult> searchResults) {
        results.clear();
        results.addAll(searchResults);
        notifyDrawablesChanged();
    }

    public void clearSearchResults() {
        results.clear();
        notifyDrawablesChanged();
    }

    @NonNull
    @Override
    public List<PdfDrawable> getDrawablesForPage(@NonNull Context context, @NonNull PdfDocument document, int pageIndex) {
        List<PdfDrawable> drawables = new ArrayList<>();
        for (SearchResult result : results) {
            if (result.pageIndex != pageIndex) continue;
            for (RectF rect : result.textBlock.pageRects) drawables.add(new Highlight(rect));
        }
        return drawables;
    }

    private static final class Highlight extends PdfDrawable {
        private final RectF pdfRect;
        private final RectF screenRect = new RectF();
        private final Paint paint = new Paint();

        Highlight(RectF pdfRect) {
            this.pdfRect = pdfRect;
            paint.setColor(HIGHLIGHT_COLOR);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            getPdfToPageTransformation().mapRect(screenRect, pdfRect);
            canvas.drawRect(screenRect, paint);
        }
    }
}
