// Stand-in for the PDF SDK's document listener: what a PdfFragment reports about its document.
package com.pspdfkit.listeners;

import android.graphics.PointF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.PdfDocument;

public interface DocumentListener {
    default void onDocumentLoaded(@NonNull PdfDocument document) {
    }

    default void onDocumentLoadFailed(@NonNull Throwable exception) {
    }

    default void onPageChanged(@NonNull PdfDocument document, int pageIndex) {
    }

    /** A tap on a page; [pagePosition] in PDF points. Returning true keeps the fragment from running the tapped link. */
    default boolean onPageClick(@NonNull PdfDocument document, int pageIndex, @Nullable MotionEvent event,
                                @Nullable PointF pagePosition, @Nullable Annotation clickedAnnotation) {
        return false;
    }
}
