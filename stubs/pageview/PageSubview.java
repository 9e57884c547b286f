// Stand-in for the PDF SDK's internal page subview: a layer of a PdfPageView, bound to a page through its state.
package pageview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class PageSubview {
    @NonNull public final PdfPageView pageView;
    /** The page shown; null while unbound. */
    @Nullable public PdfViewController state;

    protected PageSubview(@NonNull PdfPageView pageView) {
        this.pageView = pageView;
    }

    /** Unbinds the subview from its page. */
    public void recycle() {
        state = null;
    }
}
