// Stand-in for the PDF SDK's Compose fragment: a PdfUiFragment that reports its document to a DocumentView's listeners.
package fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.PdfUiFragment;

public class ComposePdfFragment extends PdfUiFragment {
    @Nullable private DocumentListener documentListener;
    // Pages are read-only in the stand-in: no annotation is ever created or changed, so this is never called.
    @Nullable private AnnotationProvider.OnAnnotationUpdatedListener annotationListener;

    @Nullable
    public DocumentListener getDocumentListener() {
        return documentListener;
    }

    public void setDocumentListener(@Nullable DocumentListener documentListener) {
        this.documentListener = documentListener;
    }

    @Nullable
    public AnnotationProvider.OnAnnotationUpdatedListener getAnnotationListener() {
        return annotationListener;
    }

    public void setAnnotationListener(@Nullable AnnotationProvider.OnAnnotationUpdatedListener annotationListener) {
        this.annotationListener = annotationListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PdfFragment pdfFragment = getPdfFragment();
        if (pdfFragment != null && documentListener != null) pdfFragment.addDocumentListener(documentListener);
    }
}
