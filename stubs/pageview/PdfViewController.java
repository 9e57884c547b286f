// Stand-in for the PDF SDK's internal view state of a page: its document and index.
package pageview;

import androidx.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;

public class PdfViewController {
    @NonNull public final PdfDocument document;
    public final int pageIndex;

    public PdfViewController(@NonNull PdfDocument document, int pageIndex) {
        this.document = document;
        this.pageIndex = pageIndex;
    }
}
